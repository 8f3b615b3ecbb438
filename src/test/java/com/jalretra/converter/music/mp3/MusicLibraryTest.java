/*
 * Tests the library page against three songs that setUp writes to the public Music folder and adds
 * to MediaStoreProvider. Their sizes, dates and durations are picked so that every sort order
 * gives a different sequence. Tests read the list through fresh row views from the adapter. They
 * open a row's menu with an item click and pick menu entries by their label text. The tests cover
 * playing, removing, filtering by title, each sort, and a downloaded song that has no media store
 * row.
 */
package com.jalretra.converter.music.mp3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    private MainActivity activity;
    private MusicLibFragment library;
    private File amber;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        // Amber: 3000 bytes, modified at 1000 s, 5:00 long. Blue: 1000 bytes, 3000 s, 3:20. Cold:
        // 2000 bytes, 2000 s, 1:40. Sorted newest first these give Blue, Cold, Amber; largest
        // first, Amber, Cold, Blue; shortest first, Cold, Blue, Amber.
        amber = song("Amber Sky", 3000, 1000, 300000);
        song("Blue Rain", 1000, 3000, 200000);
        song("Cold River", 2000, 2000, 100000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        library = (MusicLibFragment) activity.getSupportFragmentManager().getFragments().get(2);
        // The library fills after the activity starts, so the test waits until the adapter holds
        // all three rows.
        Phone.waitFor(() -> library.getListAdapter().getCount() == 3);
    }

    /** A song on the phone: its file and its media store row. */
    private static File song(String title, int bytes, int modifiedSeconds, int durationMs) throws Exception {
        // A downloaded song is later written to this same folder through amber.getParentFile().
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Music Converter");
        folder.mkdirs();
        File file = new File(folder, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // setLastModified takes milliseconds, so the seconds are widened to long and multiplied:
        // 1000 s becomes 1000000 ms.
        file.setLastModified(modifiedSeconds * 1000L);
        MediaStoreProvider.add(file, "Artist", durationMs);
        return file;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < library.getListAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so the titles follow the adapter's current
            // filter and order.
            View row = library.getListAdapter().getView(i, null, library.getListView());
            titles.add(((TextView) row.findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    private void choose(int position, int label) {
        ListView list = library.getListView();
        // An item click opens the row menu as a list dialog. The entry is found by its label text,
        // and an AssertionError is thrown when no entry has that label.
        list.performItemClick(library.getListAdapter().getView(position, null, list), position, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(activity.getString(label))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(label));
    }

    @Test
    public void theLibraryListsThePhonesMusicAndRemovesASong() throws Exception {
        assertEquals(Arrays.asList("Amber Sky", "Blue Rain", "Cold River"), titles());
        View row = library.getListAdapter().getView(0, null, library.getListView());
        // 300000 ms shows as 05:00. 3000 bytes / 1024 = 2.9297 shows as 2.93 kB, so a kB here is
        // 1024 bytes.
        assertEquals("05:00", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("2.93 kB", ((TextView) row.findViewById(R.id.file_size)).getText().toString());

        choose(0, R.string.play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(amber.getPath(), play.getStringExtra("link"));
        // Play opens ViewSongDialog with the file path as "link" and "dlButton" false.
        assertFalse(play.getBooleanExtra("dlButton", true));
        // The song is loaded into the player once.
        AtomicInteger loads = new AtomicInteger();
        // Replaces Phone's 60 s provider with one that counts calls. Each time a source is loaded
        // into the player, the count goes up by one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            loads.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(300000, 10);
        });
        ViewSongDialog dialog = Robolectric.buildActivity(ViewSongDialog.class, play).setup().get();
        dialog.findViewById(R.id.play_button).performClick();
        // The first wait lasts until one load happens. The second idles once more so that a later
        // second load would be counted before the exact check.
        Phone.waitFor(() -> loads.get() > 0);
        Phone.waitFor(() -> true);
        assertEquals(1, loads.get());

        // Remove asks for confirmation. Only after the positive button is the file deleted and the
        // row gone from the list.
        choose(0, R.string.remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true);
        assertFalse(amber.exists());
        assertEquals(Arrays.asList("Blue Rain", "Cold River"), titles());
    }

    @Test
    public void theSearchBarFiltersByTitleAndBackClosesIt() throws Exception {
        View bar = library.getView().findViewById(R.id.search_layout);
        library.getView().findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        ((EditText) library.getView().findViewById(R.id.search_input)).setText("ri");
        assertEquals(Arrays.asList("Cold River"), titles());
        // The remove button clears the filter, and all three songs show again.
        library.getView().findViewById(R.id.remove_btn).performClick();
        assertEquals(3, titles().size());

        // With the library tab showing, back hides the search bar as INVISIBLE, not GONE.
        activity.findViewById(R.id.thirdButton).performClick();
        Phone.waitFor(() -> true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void eachSortOrderOfTheSortDialog() throws Exception {
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("Amber Sky", "Blue Rain", "Cold River"),   // name
                Arrays.asList("Blue Rain", "Cold River", "Amber Sky"),   // date, newest first
                Arrays.asList("Amber Sky", "Cold River", "Blue Rain"),   // size, largest first
                Arrays.asList("Cold River", "Blue Rain", "Amber Sky"));  // duration, shortest first
        // The sorts run from 3 down to 0, so each pick changes the order shown before it. Duration
        // first differs from the starting name order, and name last differs from date.
        for (int sort = 3; sort >= 0; sort--) {
            sortBy(sort);
            assertEquals(expected.get(sort), titles());
        }
    }

    private void sortBy(int sort) throws Exception {
        library.getView().findViewById(R.id.sort_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index picks the sort. It equals that order's position in the expected list.
        shadowOf(dialog).clickOnItem(sort);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true);
    }

    @Test
    public void aDownloadedSongWithoutADurationSortsAfterTheOthers() throws Exception {
        File bare = new File(amber.getParentFile(), "Bare Hills.mp3");
        try (FileOutputStream out = new FileOutputStream(bare)) {
            out.write(new byte[500]);
        }
        // A finished download arrives only as this broadcast with an id, a path and a name. The
        // file has no media store row, and the list grows to four.
        activity.sendBroadcast(new Intent("UPDATE_DB_AUDIO").putExtra("id", 9L)
                .putExtra("filePath", bare.getPath()).putExtra("songName", "Bare Hills"));
        Phone.waitFor(() -> library.getListAdapter().getCount() == 4);

        // Sorting by name and then by duration puts Bare Hills, which has no duration, after all
        // three songs that have one.
        sortBy(0);
        sortBy(3);
        assertEquals(Arrays.asList("Cold River", "Blue Rain", "Amber Sky", "Bare Hills"), titles());
    }
}
