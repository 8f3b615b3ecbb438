/*
 * Robolectric tests of the downloads list screen, with rows already in the table before
 * MainActivity starts. setUp inserts a finished, a failed, a waiting and a running row, writes the
 * finished song's file to disk, then builds the activity, so each test sees what the app does with
 * rows left from an earlier run. Tests act through the row menu, the row buttons and broadcasts in
 * the form the download service sends, and check that the adapter and the table agree.
 */
package com.jalretra.converter.music.mp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.YouTubeStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsListTest {
    private YouTubeStubServer server;
    private MainActivity activity;
    private DatabaseHelper db;
    private List<YouTubeStubServer.Video> videos;
    private File file;
    /**
     * Row ids for statuses 2, 5, 0 and 1, in insertion order, so complete has the lowest id.
     */
    private long complete, failed, waiting, running;

    @Before
    public void setUp() throws Exception {
        server = Phone.startServer();
        Phone.setUp();
        videos = YouTubeStubServer.loadVideos();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        complete = insert(videos.get(0), 2);
        // Writes the finished song's bytes into a "Music Converter" folder in public Music; the
        // row's url is then pointed at that file.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Music Converter");
        folder.mkdirs();
        file = new File(folder, videos.get(0).title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(videos.get(0).audio());
        }
        db.updateFileUrl(complete, file.getPath());
        failed = insert(videos.get(1), 5);
        waiting = insert(videos.get(2), 0);
        running = insert(videos.get(3), 1);
        // Built only after the rows exist, so its startup handles the running row as left over
        // from an earlier run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long insert(YouTubeStubServer.Video video, int status) {
        // Same shape as a real insert: prefixed song id, bare video id as url and raw id, a blank
        // duration; insertDownload always writes status 0, so the wanted status is set after.
        long id = db.insertDownload("ytextreme-" + video.id, video.title, video.id, " ", video.id);
        db.updateStatus(id, status);
        return id;
    }

    private DownloadFragment fragment() {
        return (DownloadFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    private DownloadListAdapter adapter() {
        return (DownloadListAdapter) fragment().getListAdapter();
    }

    private List<Long> listedIds() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            ids.add(adapter().getItem(i).getDbId());
        }
        return ids;
    }

    private List<Long> storedIds() {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = db.getDownloadList();
        // getDownloadList returns null for an empty table, so an empty id list comes back then.
        if (cursor != null) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndex("id")));
            } while (cursor.moveToNext());
        }
        return ids;
    }

    /** Clicks the row, which opens its menu, and picks the item with this label. */
    private void choose(long id, int label) {
        ListView list = fragment().getListView();
        int position = adapter().getPosition(adapter().getItemById(id));
        // A fresh view is bound for the row's position and the click goes through the ListView, so
        // the fragment's item listener opens the menu.
        list.performItemClick(adapter().getView(position, null, list), position, id);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their label text; a missing label ends in an AssertionError
            // naming it.
            if (items.getItem(i).toString().equals(activity.getString(label))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(label));
    }

    private View row(long id) {
        ListView list = fragment().getListView();
        // Binds a new view on every call; it is not the view on screen.
        return adapter().getView(adapter().getPosition(adapter().getItemById(id)), null, list);
    }

    @Test
    public void aCompleteRowPlaysOpensShowsItsInfoAndIsRemoved() throws Exception {
        choose(complete, R.string.play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(file.getPath(), play.getStringExtra("link"));
        // The default is true, so false proves the extra was set to false: no download button for
        // a song already on disk.
        assertFalse(play.getBooleanExtra("dlButton", true));

        choose(complete, R.string.open_with);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());

        choose(complete, R.string.file_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(file.getAbsolutePath(), ((TextView) info.findViewById(R.id.file_info)).getText().toString());

        // Remove asks for confirmation; only the positive button deletes the listed row, the
        // stored row and the file.
        choose(complete, R.string.remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true);
        assertNull(adapter().getItemById(complete));
        assertFalse(storedIds().contains(complete));
        assertFalse(file.exists());
    }

    @Test
    public void theListPutsWaitingRowsFirstAndClearsWhatAnEarlierRunLeftRunning() {
        // Waiting first, then failed, then complete; the running row is already gone from the
        // table at startup.
        assertEquals(Arrays.asList(waiting, failed, complete), listedIds());
        assertFalse(storedIds().contains(running));

        // Clear all keeps only the waiting row, in the list and in the table.
        fragment().getView().findViewById(R.id.clearingAll).performClick();
        assertEquals(Collections.singletonList(waiting), listedIds());
        assertEquals(Collections.singletonList(waiting), storedIds());
    }

    private int storedStatus(long id) {
        Cursor cursor = db.getDownloadList();
        do {
            if (cursor.getLong(cursor.getColumnIndex("id")) == id) {
                return cursor.getInt(cursor.getColumnIndex("status"));
            }
        } while (cursor.moveToNext());
        // -1 means the id is not in the table.
        return -1;
    }

    @Test
    public void theRowButtonRemovesAWaitingRowAndCancelsARunningOne() throws Exception {
        // A waiting row goes at once, without a confirmation dialog.
        row(waiting).findViewById(R.id.cancel_icon).performClick();
        Phone.waitFor(() -> true);
        assertNull(adapter().getItemById(waiting));
        assertFalse(storedIds().contains(waiting));

        // The service reports the failed song downloading again.
        activity.sendBroadcast(new Intent("START_DOWNLOAD").putExtra("id", failed).putExtra("status", 1));
        Phone.waitFor(() -> adapter().getItemById(failed).getStatus() == 1);
        row(failed).findViewById(R.id.cancel_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true);
        // Cancelling a running download asks first and then leaves the row at status 4 instead of
        // removing it.
        assertEquals(4, adapter().getItemById(failed).getStatus());
        assertEquals(4, storedStatus(failed));

        // Taken up again, it waits for its turn (100): cancelling removes it.
        activity.sendBroadcast(new Intent("UPDATE_STATUS").putExtra("id", failed).putExtra("status", 100));
        Phone.waitFor(() -> adapter().getItemById(failed).getStatus() == 100);
        row(failed).findViewById(R.id.cancel_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true);
        // At status 100 the same cancel removes the row entirely.
        assertNull(adapter().getItemById(failed));
        assertFalse(storedIds().contains(failed));
    }

    @Test
    public void aRowBoundBeforeTheListChangedRemovesItsOwnSong() throws Exception {
        // Bound while the failed row still had its original position; removing the waiting row
        // then shifts the positions.
        View failedRow = row(failed);
        row(waiting).findViewById(R.id.cancel_icon).performClick();
        Phone.waitFor(() -> true);

        // The stale view must still act on the failed song, not on whatever now sits at its old
        // position; a failed row goes without a dialog.
        failedRow.findViewById(R.id.cancel_icon).performClick();
        Phone.waitFor(() -> true);
        assertEquals(Collections.singletonList(complete), listedIds());
        assertEquals(Collections.singletonList(complete), storedIds());
    }

    @Test
    public void downloadAgainPutsAFailedRowBackForTheService() throws Exception {
        row(failed).findViewById(R.id.redownload_button).performClick();
        // The button resets the row to waiting right away; the service then takes it up and
        // finishes it, in the table and in the list.
        assertEquals(0, adapter().getItemById(failed).getStatus());

        Phone.waitFor(() -> storedStatus(failed) == 2 && adapter().getItemById(failed).getStatus() == 2);
    }
}
