/*
 * Robolectric tests that drive the app end to end against a stub YouTube server: search, preview
 * playback, and downloads that finish, fail or need retrying. Each test starts the server and the
 * phone setup, builds MainActivity, then works through its fragments and the ViewSongDialog
 * activity it starts. Outcomes are checked in places that must agree: the status in the downloads
 * table, the status in the downloads list and, for finished songs, the file in the music folder.
 * Waits go through Phone.waitFor with a condition on that state.
 */
package com.jalretra.converter.music.mp3;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretra.converter.music.mp3.Model.Song;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

import stubserver.YouTubeStubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Started fresh for every test and stopped in tearDown.
     */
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
        // Fragment 0 is the search page; the helpers below use 1 as the downloads list and 2 as
        // the music library.
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ((EditText) search.getView().findViewById(R.id.search_input)).setText(video.title);
        search.getView().findViewById(R.id.search_btn).performClick();
        // The search shows a dialog while it runs; results are read only once it is gone.
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = search.getListView();
        assertEquals(video.title, ((Song) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The item click starts ViewSongDialog; its intent is replayed through Robolectric to get
        // a running instance.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private ViewSongDialog open(Intent intent) {
        return Robolectric.buildActivity(ViewSongDialog.class, intent).setup().get();
    }

    private static MediaPlayer player(ViewSongDialog dialog) throws Exception {
        // The player is private to the dialog, so it is read by reflection under the field name
        // "mp".
        Field field = ViewSongDialog.class.getDeclaredField("mp");
        field.setAccessible(true);
        return (MediaPlayer) field.get(dialog);
    }

    private Cursor row(long id) {
        // getDownloadList returns a cursor already on its first row, which is why the loop reads
        // before moving; it must not be null, so the table needs at least one row here.
        Cursor cursor = DatabaseHelper.getInstance(activity).getDownloadList();
        do {
            if (cursor.getLong(cursor.getColumnIndex("id")) == id) {
                return cursor;
            }
        } while (cursor.moveToNext());
        throw new AssertionError("no row " + id);
    }

    private int status(long id) {
        // Calls row twice, and so queries twice; both calls find the same row.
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
        // Rows come back oldest id first, so the last one is the row the click just inserted.
        newest.moveToLast();
        return newest.getLong(newest.getColumnIndex("id"));
    }

    @Test
    public void previewPlaysTheStreamTheServerGives() throws Exception {
        YouTubeStubServer.Video video = videos.get(3);
        ViewSongDialog dialog = openFromSearch(video);
        View play = dialog.findViewById(R.id.play_button);

        play.performClick();
        MediaPlayer player = player(dialog);
        // Playback starts asynchronously, so the test waits until the player reports playing
        // before checking which stream it was given.
        Phone.waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource(server.root() + "media/" + video.id + ".m4a"),
                shadowOf(player).getDataSource());

        // The same button toggles: one click pauses, the next resumes.
        play.performClick();
        assertFalse(player.isPlaying());
        play.performClick();
        assertTrue(player.isPlaying());

        // A short loss of audio focus pauses; focus back, or play, resumes.
        AudioManager audio = (AudioManager) dialog.getSystemService(Context.AUDIO_SERVICE);
        // The dialog's own focus listener is taken from the last focus request, so focus changes
        // can be delivered to it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        play.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aStreamThatFailsToLoadLeavesPlayTappable() throws Exception {
        ViewSongDialog dialog = openFromSearch(videos.get(3));
        View play = dialog.findViewById(R.id.play_button);
        play.performClick();
        // While the stream loads, play is not clickable, so a second tap can't start a second
        // load.
        assertFalse(play.isClickable());

        // An IO error fed to the error listener must give the button back, visible and clickable.
        shadowOf(player(dialog)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(play.isClickable());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void downloadWritesTheSongIntoTheMusicFolder() throws Exception {
        YouTubeStubServer.Video video = videos.get(0);
        long id = download(openFromSearch(video));
        // Pending main-thread work runs first, so the list holds the new row; it must show it as
        // waiting (0).
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listed(id).getStatus());

        Phone.waitFor(() -> status(id) == 2);

        // The finished file is named after the title, inside a folder named after the app in the
        // public Music directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                activity.getString(R.string.app_name) + "/" + video.title + ".mp3");
        assertArrayEquals(video.audio(), Files.readAllBytes(file.toPath()));
        // Once finished, the url column holds the file path instead of the video id.
        assertEquals(file.getPath(), row(id).getString(row(id).getColumnIndex("url")));
        assertEquals(2, listed(id).getStatus());
        MusicLibFragment library = (MusicLibFragment) activity.getSupportFragmentManager().getFragments().get(2);
        MusicLibListAdapter songs = (MusicLibListAdapter) library.getListAdapter();
        // The music library lists the new file first.
        assertEquals(file.getPath(), ((Song) songs.getItem(0)).getDownloadLink());
    }

    @Test
    public void downloadsThatCannotFinishEndFailed() throws Exception {
        // The extras mirror what the search list passes: id with the "ytextreme-" prefix, link
        // with the bare video id, and dlButton true so the download button shows; the stub server
        // has no such video.
        Intent unknown = new Intent(activity, ViewSongDialog.class)
                .putExtra("id", "ytextreme-Xx0Xx0Xx0Xx").putExtra("title", "Not On The Server")
                .putExtra("link", "Xx0Xx0Xx0Xx").putExtra("duration", " ").putExtra("dlButton", true);
        long failed = download(open(unknown));
        // 5 is the failed status, checked both in the table and in the list.
        Phone.waitFor(() -> status(failed) == 5);
        Phone.waitFor(() -> listed(failed).getStatus() == 5);

        // With no free blocks the download ends in status 7, and its row shows the no-space
        // message with the download-again button visible.
        Phone.setFreeBlocks(0, 0);
        long full = download(openFromSearch(videos.get(1)));
        Phone.waitFor(() -> status(full) == 7);
        Phone.waitFor(() -> listed(full).getStatus() == 7);
        DownloadListAdapter adapter = (DownloadListAdapter) downloads().getListAdapter();
        View row = adapter.getView(adapter.getPosition(listed(full)), null, downloads().getListView());
        assertEquals(activity.getString(R.string.external_starage_not_available_internal_not_free_space),
                ((TextView) row.findViewById(R.id.download_msg_details)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.redownload_button).getVisibility());
    }

    @Test
    public void aDownloadTriedAgainAfterATimeoutHoldsTheSongOnce() throws Exception {
        // The first download answer stalls halfway past the read timeout; the next ignores Range.
        byte[] audio = videos.get(0).audio();
        // Port 0 lets the system choose a free port, read back below for the youtube.root
        // property.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the retry be served while the first handler still sleeps; on a single
        // dispatcher thread the second request would wait behind it.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/watch", exchange -> {
            // A one-line page pointing at /slow.m4a on this server.
            byte[] page = "140 128 /slow.m4a\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        slow.createContext("/slow.m4a", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(audio.length));
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // HEAD answers carry the length but no body (-1), so the length can be learned without
            // a transfer.
            exchange.sendResponseHeaders(200, head ? -1 : audio.length);
            try (OutputStream body = exchange.getResponseBody()) {
                Headers request = exchange.getRequestHeaders();
                // Only a full GET carrying Cache-Control and no Range stalls halfway; any GET with
                // Range gets the whole file from byte 0.
                if (!head && request.containsKey("Cache-Control") && !request.containsKey("Range")) {
                    body.write(audio, 0, audio.length / 2);
                    body.flush();
                    Thread.sleep(11000);
                } else if (!head) {
                    body.write(audio);
                }
            } catch (InterruptedException | IOException e) {
                // Reached when the client gives up and the connection breaks mid-write, or the
                // sleep is interrupted.
                exchange.close();
            }
        });
        slow.start();
        System.setProperty("youtube.root", "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        try {
            Intent slowSong = new Intent(activity, ViewSongDialog.class)
                    .putExtra("id", "ytextreme-Sl0wSl0wSl0").putExtra("title", "Slow Song")
                    .putExtra("link", "Sl0wSl0wSl0").putExtra("duration", " ").putExtra("dlButton", true);
            long id = download(open(slowSong));
            Phone.waitFor(() -> status(id) == 2);
            String path = row(id).getString(row(id).getColumnIndex("url"));
            // The file must match the audio exactly, so the half written before the timeout can't
            // remain in front of the full body sent again.
            assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void twoQueuedDownloadsBothFinish() throws Exception {
        long first = download(openFromSearch(videos.get(2)));
        long second = download(openFromSearch(videos.get(4)));

        // Both must finish, whichever order the service takes them in.
        Phone.waitFor(() -> status(first) == 2 && status(second) == 2);
    }
}
