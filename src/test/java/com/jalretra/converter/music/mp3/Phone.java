package com.jalretra.converter.music.mp3;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.YouTubeStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app and Robolectric leaves out: mounted storage with free space, a
 * media store, a MediaPlayer that prepares any source, and the download service running for
 * MainActivity to bind. Shared by the tests and StartApp.
 */
public class Phone {
    /**
     * 2,097,152 blocks of 4 KB make a partition of 8 GB.
     */
    public static final int BLOCKS = 2 * 1024 * 1024;

    /** Starts the stand-in YouTube server and points the app at it. */
    public static YouTubeStubServer startServer() throws Exception {
        YouTubeStubServer server = YouTubeStubServer.start();
        System.setProperty("youtube.root", server.root());
        return server;
    }

    public static DownloadService setUp() throws Exception {
        // A new phone for each test: the helper of the previous one is gone with its files.
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        AdController.lastTimeInterstitial = null;
        MyApplication.convUrl = null;
        // Without this reset, receivers registered by an earlier test's activity would still get
        // this test's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);

        // The rows are cleared before registering, so a test's songs come only from what it adds
        // after setUp.
        MediaStoreProvider.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both partitions are reported as entirely free.
        setFreeBlocks(BLOCKS, BLOCKS);
        // Every source prepares with a duration of 60 s.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 10);
            }
        });

        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Binding to DownloadService from the app gives this instance's binder, so the caller
        // holds the very service the activity uses.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class),
                service.onBind(null));
        return service;
    }

    /** Free blocks of 4 KB on the external and the data partition. */
    public static void setFreeBlocks(int external, int data) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), BLOCKS, external, external);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, data, data);
    }

    /** Runs the main looper, moving its clock on, until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 30 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Moving the looper clock 100 ms runs delayed posts. The 10 ms sleep lets background
            // threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // This runs what the last step posted, even when the condition held at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
