/*
 * Checks what MainActivity does at start, on the back key, on rating, on full-screen ads and when
 * its own hosts fail, each on a fresh phone from Phone.setUp. setUp starts the YouTube server on
 * localhost and resets the app's shared state. It binds DownloadService, then builds the activity
 * through create, start and resume. Tests then drive the activity with clicks, key events and
 * broadcasts. Each test waits through Phone.waitFor, which runs the main looper, before it reads
 * the outcome from Robolectric's shadows.
 */
package com.jalretra.converter.music.mp3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;

import java.util.List;

import stubserver.YouTubeStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started in each setUp and stopped in tearDown, so no test can reach a server left over from
     * another.
     */
    private YouTubeStubServer server;
    /**
     * The DownloadService instance that Phone.setUp binds for the activity, kept so a test can ask
     * it directly whether a download is running.
     */
    private DownloadService service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Phone.startServer();
        service = Phone.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition already holds, so this only idles the main looper once and runs every task
        // the activity posted while starting.
        Phone.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsTheTabBarOverTheThreePages() {
        assertNotNull(activity.findViewById(R.id.firstButton));
        assertNotNull(activity.findViewById(R.id.fourthButton));
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Three pages in tab order: search, download, library. The other tests fetch pages by
        // these indexes.
        assertEquals(3, fragments.size());
        assertTrue(fragments.get(0) instanceof SearchFragment);
        assertTrue(fragments.get(1) instanceof DownloadFragment);
        assertTrue(fragments.get(2) instanceof MusicLibFragment);
        assertNotNull(fragments.get(0).getView().findViewById(R.id.search_input));
        assertNotNull(fragments.get(1).getView().findViewById(R.id.free_space));
        assertNotNull(fragments.get(2).getView().findViewById(R.id.sort_button));
        for (Fragment fragment : fragments) {
            assertTrue(fragment.getView().findViewById(android.R.id.list) instanceof ListView);
        }
    }

    /**
     * Robolectric keeps the last AlertDialog shown, or null if none has been shown since the last
     * reset.
     */
    private AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Idles so that the handlers the click posts have run before the caller asserts.
        Phone.waitFor(() -> true);
    }

    @Test
    public void rateOpensTheStorePageAndTheWebPageWhenNoStoreAppAnswers() throws Exception {
        activity.findViewById(R.id.fourthButton).performClick();
        // Without activity checking, any intent counts as started, so the first click records the
        // store intent.
        assertEquals(Config.marketIntentRate, shadowOf(activity).getNextStartedActivity());

        // With checking on, starting an intent that no activity resolves fails. The store intent
        // has no handler, so only the web intent, given a browser below, can be the one started.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(Config.wwwIntentRate, browser);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(Config.wwwIntentRate, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = latestAlert();
        assertEquals(activity.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
        // The neutral button is hidden while no download runs.
        assertFalse(exit.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        press(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whileADownloadRunsBackOffersToKeepDownloading() throws Exception {
        // A YouTube that takes the connection and never answers keeps the download running.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Accepts connections on a free port but never reads or answers them, so any request
            // to this root hangs until its timeout. The next setUp sets youtube.root again through
            // startServer.
            System.setProperty("youtube.root", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            // Queues a download row. The wait then polls the service until it reports a running
            // download.
            long id = db.insertDownload("ytextreme-Qm3pLx7aK2d", "Summer Love Song", "Qm3pLx7aK2d", " ", "Qm3pLx7aK2d");
            Phone.waitFor(() -> service.checkIfDownload());

            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog exit = latestAlert();
            assertEquals(activity.getString(R.string.exit_message_download), shadowOf(exit).getMessage().toString());
            // Only while a download runs does the exit dialog change its message and show a
            // neutral keep_downloading button.
            assertEquals(activity.getString(R.string.keep_downloading), exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            press(exit, DialogInterface.BUTTON_NEUTRAL);
            // The neutral button sends the task to the back instead of finishing, so the running
            // download is left alone.
            assertTrue(shadowOf(activity).isTaskMovedToBack());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void theRatePromptComesFromTheSecondLaunchUntilRatedOrRefusedThreeTimes() throws Exception {
        // setUp was the first launch.
        assertNull(latestAlert());
        // Each Runable.run counts as one more launch. Launches 2, 3 and 4 show the prompt, and
        // each is refused with the negative button. After the reset, launch 5 shows nothing, so
        // the null means the prompt stopped.
        for (int refusal = 1; refusal <= 3; refusal++) {
            Runable.run(activity);
            AlertDialog prompt = latestAlert();
            assertEquals(activity.getString(R.string.rate_msg), shadowOf(prompt).getMessage().toString());
            press(prompt, DialogInterface.BUTTON_NEGATIVE);
        }
        ShadowAlertDialog.reset();
        Runable.run(activity);
        assertNull(latestAlert());

        // Clearing the "apprater" preferences starts the count again. The first run is a first
        // launch, and the second shows the prompt, which is accepted here. After that, a later
        // launch shows no prompt.
        activity.getSharedPreferences("apprater", 0).edit().clear().commit();
        Runable.run(activity);
        Runable.run(activity);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        ShadowAlertDialog.reset();
        Runable.run(activity);
        assertNull(latestAlert());
    }

    @Test
    public void fullScreenAdsComeAtMostEvery55Seconds() throws Exception {
        // 54 s ago is inside the 55 s gap, so no ad is tried. assertSame then proves the field
        // still holds the same object.
        Date recent = new Date(System.currentTimeMillis() - 54000);
        AdController.lastTimeInterstitial = recent;
        activity.sendBroadcast(new Intent("DISPLAY_AD"));
        Phone.waitFor(() -> true);
        assertSame(recent, AdController.lastTimeInterstitial);

        // No AppLovin ad is ready, so Airpush is asked; its answer, no ad, restarts the wait.
        Date old = new Date(System.currentTimeMillis() - 55000);
        // 55 s ago reaches the gap, so an ad is tried. The wait lasts until the field is replaced,
        // and the new time must be later than the old one.
        AdController.lastTimeInterstitial = old;
        activity.sendBroadcast(new Intent("DISPLAY_AD"));
        Phone.waitFor(() -> AdController.lastTimeInterstitial != old);
        assertTrue(AdController.lastTimeInterstitial.getTime() > old.getTime());
    }

    @Test
    public void theStartLeavesNoDialogWhenTheProductsOwnHostsFail() throws Exception {
        // Phone.setUp sets convUrl to null, so a non-null value means the start's lookup has
        // finished. An empty value, no dialog and a running activity are the expected outcome when
        // those hosts fail.
        Phone.waitFor(() -> MyApplication.convUrl != null);
        assertTrue(MyApplication.convUrl.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
