/*
 * Runs searches from the search page against the local YouTube server: a found word, words that
 * are too short, closing the screen mid-search, a word with no matches, and a stopped server.
 * searchFor types the word and clicks search. A started search shows a dialog, and
 * waitForSearchEnd polls until the latest dialog is hidden. That helper therefore needs a dialog
 * to have been shown first. The controller is kept so that one test can take the activity through
 * pause, stop and destroy.
 */
package com.jalretra.converter.music.mp3;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.jalretra.converter.music.mp3.Model.Song;
import com.laimiux.rxtube.RxTube;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.YouTubeStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private YouTubeStubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        server = Phone.startServer();
        Phone.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Phone.waitFor(() -> true);
        search = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void searchFor(String word) {
        ((EditText) search.getView().findViewById(R.id.search_input)).setText(word);
        search.getView().findViewById(R.id.search_btn).performClick();
    }

    private void waitForSearchEnd() throws Exception {
        // getLatestDialog must not be null here, or the condition throws.
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private List<String> listedTitles() {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = search.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles come from the Song items in adapter order, not from row views.
            titles.add(((Song) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void searchListsTheSongsWhoseTitlesHoldTheWord() throws Exception {
        List<String> expected = new ArrayList<>();
        // The expected list comes from the server's own videos, filtered case-insensitively for
        // "love" and kept in server order. The app must list the same titles in that same order.
        for (YouTubeStubServer.Video video : YouTubeStubServer.loadVideos()) {
            if (video.title.toLowerCase(Locale.US).contains("love")) {
                expected.add(video.title);
            }
        }

        searchFor("love");
        waitForSearchEnd();

        assertEquals(expected, listedTitles());
    }

    @Test
    public void aWordTooShortStartsNoSearch() {
        // Both the empty word and the one-letter word must give the too-short toast and leave no
        // dialog showing.
        for (String word : new String[]{"", "a"}) {
            searchFor(word);
            assertEquals(activity.getString(R.string.word_to_short_msg), ShadowToast.getTextOfLatestToast());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertFalse(dialog != null && dialog.isShowing());
        }
    }

    @Test
    public void closingTheScreenDuringASearchStopsItAndClosesItsDialog() throws Exception {
        searchFor("love");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Destroying the activity while the search runs must hide the search dialog.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWordNoTitleHoldsEndsInSongsNotFound() throws Exception {
        // No title holds "zzqx", so the search ends with the not-found toast and an empty list.
        searchFor("zzqx");
        waitForSearchEnd();

        assertEquals(activity.getString(R.string.songs_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listedTitles().size());
    }

    @Test
    public void aFailedSearchSaysConnectionProblemAndAsksForANewKey() throws Exception {
        RxTube before = MyApplication.getYouTube();
        // With the server stopped the request fails. The app then shows connection_problem and
        // afterwards returns a different YouTube client object.
        server.stop();

        searchFor("love");
        waitForSearchEnd();

        assertEquals(activity.getString(R.string.connection_problem), ShadowToast.getTextOfLatestToast());
        assertNotSame(before, MyApplication.getYouTube());
        assertEquals(0, listedTitles().size());
    }
}
