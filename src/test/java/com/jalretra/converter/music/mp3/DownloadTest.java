package com.jalretra.converter.music.mp3;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretra.converter.music.mp3.Model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import stubserver.YouTubeStubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private YouTubeStubServer server;
    private MainActivity activity;
    private List<YouTubeStubServer.Video> videos;

    @Before
    public void setUp() throws Exception {
        server = Phone.startServer();
        Phone.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.waitFor(() -> true);
        videos = YouTubeStubServer.loadVideos();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Searches the song's title and clicks the first result, as a user would. */
    private ViewSongDialog openFromSearch(YouTubeStubServer.Video video) throws Exception {
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ((EditText) search.getView().findViewById(R.id.search_input)).setText(video.title);
        search.getView().findViewById(R.id.search_btn).performClick();
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = search.getListView();
        assertEquals(video.title, ((Song) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(list.getChildAt(0), 0, 0);
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private ViewSongDialog open(Intent intent) {
        return Robolectric.buildActivity(ViewSongDialog.class, intent).setup().get();
    }

    private Cursor row(long id) {
        Cursor cursor = DatabaseHelper.getInstance(activity).getDownloadList();
        do {
            if (cursor.getLong(cursor.getColumnIndex("id")) == id) {
                return cursor;
            }
        } while (cursor.moveToNext());
        throw new AssertionError("no row " + id);
    }

    private int status(long id) {
        return row(id).getInt(row(id).getColumnIndex("status"));
    }

    private DownloadFragment downloads() {
        return (DownloadFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    private Song listed(long id) {
        return ((DownloadListAdapter) downloads().getListAdapter()).getItemById(id);
    }

    private long download(ViewSongDialog dialog) {
        dialog.findViewById(R.id.download_button).performClick();
        Cursor newest = DatabaseHelper.getInstance(activity).getDownloadList();
        newest.moveToLast();
        return newest.getLong(newest.getColumnIndex("id"));
    }

    @Test
    public void previewPlaysTheStreamTheServerGives() throws Exception {
        YouTubeStubServer.Video video = videos.get(3);
        ViewSongDialog dialog = openFromSearch(video);
        View play = dialog.findViewById(R.id.play_button);

        play.performClick();
        Field field = ViewSongDialog.class.getDeclaredField("mp");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(dialog);
        Phone.waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource(server.root() + "media/" + video.id + ".m4a"),
                shadowOf(player).getDataSource());

        play.performClick();
        assertFalse(player.isPlaying());
        play.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void downloadWritesTheSongIntoTheMusicFolder() throws Exception {
        YouTubeStubServer.Video video = videos.get(0);
        long id = download(openFromSearch(video));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listed(id).getStatus());

        Phone.waitFor(() -> status(id) == 2);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                activity.getString(R.string.app_name) + "/" + video.title + ".mp3");
        assertArrayEquals(video.audio(), Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), row(id).getString(row(id).getColumnIndex("url")));
        assertEquals(2, listed(id).getStatus());
        MusicLibFragment library = (MusicLibFragment) activity.getSupportFragmentManager().getFragments().get(2);
        MusicLibListAdapter songs = (MusicLibListAdapter) library.getListAdapter();
        assertEquals(file.getPath(), ((Song) songs.getItem(0)).getDownloadLink());
    }

    @Test
    public void downloadsThatCannotFinishEndFailed() throws Exception {
        Intent unknown = new Intent(activity, ViewSongDialog.class)
                .putExtra("id", "ytextreme-Xx0Xx0Xx0Xx").putExtra("title", "Not On The Server")
                .putExtra("link", "Xx0Xx0Xx0Xx").putExtra("duration", " ").putExtra("dlButton", true);
        long failed = download(open(unknown));
        Phone.waitFor(() -> status(failed) == 5);
        Phone.waitFor(() -> listed(failed).getStatus() == 5);

        Phone.setFreeBlocks(0, Phone.BLOCKS);
        long full = download(openFromSearch(videos.get(1)));
        Phone.waitFor(() -> status(full) == 3);
        Phone.waitFor(() -> listed(full).getStatus() == 3);
        DownloadListAdapter adapter = (DownloadListAdapter) downloads().getListAdapter();
        View row = adapter.getView(adapter.getPosition(listed(full)), null, downloads().getListView());
        assertEquals(activity.getString(R.string.download_no_left_space),
                ((TextView) row.findViewById(R.id.download_msg_details)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.redownload_button).getVisibility());
    }

    @Test
    public void twoQueuedDownloadsBothFinish() throws Exception {
        long first = download(openFromSearch(videos.get(2)));
        long second = download(openFromSearch(videos.get(4)));

        Phone.waitFor(() -> status(first) == 2 && status(second) == 2);
    }
}
