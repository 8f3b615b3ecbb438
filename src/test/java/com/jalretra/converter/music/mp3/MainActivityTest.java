package com.jalretra.converter.music.mp3;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.YouTubeStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private YouTubeStubServer server;
    private DownloadService service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Phone.startServer();
        service = Phone.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
