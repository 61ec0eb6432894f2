/*
 * Tests SearchActivity's video tab and typed search against VideoApiServer, a local stub server.
 * setUp starts the app on a temporary library, starts the server and writes its settings, then
 * builds the screen and picks out the YouTubeSearchFragment tab. Queries reach the tab through the
 * screen's private listener list, read by reflection, so tab behavior is tested apart from
 * SearchActivity.search. The server's delayMs holds back its replies, so tests can overlap loads
 * or leave the tab waiting. Lists are measured and laid out before their texts are read.
 */
package com.pd.td.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.fragments.YouTubeSearchFragment;
import com.pd.td.settings.AppSettings;
import com.pd.td.toplist.browser.BrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import servers.stub.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The server's base URL, used to build the watch URLs the tests expect.
     */
    private String base;
    private SearchActivity activity;
    /**
     * Stays null if no YouTubeSearchFragment is attached after setup.
     */
    private YouTubeSearchFragment tab;

    @Before
    public void setUp() throws Exception {
        Application app = TestHost.start(TestHost.writeLibrary(tmp.newFolder("music")));
        // commit writes the preference synchronously, before the screen is built.
        app.getSharedPreferences("settings", 0).edit().putString("channel", "1").commit();
        base = VideoApiServer.start();
        VideoApiServer.writeSettings(app);
        // The server instance is shared and kept between tests, so a delay left by an earlier test
        // is cleared here and again in tearDown.
        VideoApiServer.instance.delayMs = 0;
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Lets the screen's fragments attach before they are scanned.
        TestHost.idle(300);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof YouTubeSearchFragment) {
                tab = (YouTubeSearchFragment) fragment;
            }
        }
    }

    @After
    public void tearDown() {
        VideoApiServer.instance.delayMs = 0;
    }

    /** Hands the query to the screen's listeners as SearchActivity.search does for a query it keeps. */
    @SuppressWarnings("unchecked")
    private void handQuery(String query) throws Exception {
        Field field = SearchActivity.class.getDeclaredField("listeners");
        field.setAccessible(true);
        // Iterates over a copy, so a listener that changes the list during its callback cannot
        // break the loop.
        for (SearchActivity.SearchListener listener : new ArrayList<>((List<SearchActivity.SearchListener>) field.get(activity))) {
            listener.onQueryChanged(query);
        }
    }

    private static int items(ListView list) {
        // Footer views are not results: an adapter count of 4 with one footer gives 3, and no
        // adapter gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The texts of the whole list, laid out as scrolling through it shows it. */
    private static String shown(ListView list) {
        // Without an exact measure and layout the ListView makes no child views, and the text dump
        // would be empty; 4000 px is tall enough for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return TestHost.texts(list);
    }

    @Test
    public void videoTabListsMatchingVideosAndTapOpensTheBrowserOnOne() throws Exception {
        handQuery("blue lanterns");
        ListView list = tab.getListView();
        assertTrue(TestHost.await(() -> items(list) > 0, 10000));
        String texts = shown(list);
        assertEquals(3, items(list));
        assertTrue(texts, texts.contains("Blue Lanterns - Harbor Lights (Official Video) | BlueLanternsMusic | 1,000 views"));
        assertTrue(texts, texts.contains("Paper Moon Parade") && texts.contains("Northern Rail"));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.loading_layout).getVisibility());

        // The second row is the vid02 video, so the browser must open its watch URL on the stub
        // server.
        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/watch?v=vid02", next.getStringExtra("url"));

        handQuery("mira solano");
        assertTrue(TestHost.await(() -> items(list) > 0, 10000));
        texts = shown(list);
        assertEquals(3, items(list));
        // The second query replaces the first one's results instead of adding to them.
        assertTrue(texts, texts.contains("Copper Skies") && texts.contains("Salt and Cedar") && !texts.contains("Blue Lanterns"));
    }

    @Test
    public void aLoadOfAnEarlierQueryLeavesTheNewQuerysPagesAlone() throws Exception {
        // Clearing the log means only this test's requests are counted.
        VideoApiServer.instance.requests.clear();
        // A 1 s delay keeps the "e" load in flight while the next query is handed over.
        VideoApiServer.instance.delayMs = 1000;
        handQuery("e");
        // Waits until the "e" request has been sent; "q=e&" matches that query only.
        assertTrue(TestHost.await(() -> VideoApiServer.instance.requests.toString().contains("q=e&"), 5000));
        VideoApiServer.instance.delayMs = 0;
        handQuery("mira solano");
        // The load of "e" (24 videos, two pages) ends after the new query's single page.
        assertTrue(TestHost.await(() -> VideoApiServer.instance.requests.stream().filter(r -> r.startsWith("GET /videos")).count() == 2, 10000));
        // Leaves time for the late "e" reply to arrive and be handled.
        TestHost.idle(2000);
        ListView list = tab.getListView();
        String texts = shown(list);
        assertTrue(texts, texts.contains("Copper Skies"));
        // The late "e" reply must not lead to a fetch of its second page; await returning false
        // means no such request came within 2 s.
        assertFalse(TestHost.await(() -> VideoApiServer.instance.requests.toString().contains("pageToken=p20"), 2000));
        assertEquals(3, items(list));
    }

    /**
     * Types text and fires the keyboard's search action, checks that the browser screen was asked
     * for, then builds that screen and returns its BrowserFragment, found by class-name tag.
     */
    private BrowserFragment typed(String text) {
        TextView field = (TextView) activity.findViewById(R.id.search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserFragmentActivity.class.getName(), next.getComponent().getClassName());
        BrowserFragmentActivity browser = Robolectric.buildActivity(BrowserFragmentActivity.class, next).setup().get();
        return (BrowserFragment) browser.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
    }

    @Test
    public void typedQueryOpensTheBrowserAsSearchDecides() {
        // every query starts with StringUtils.getPrefix(""), so SearchActivity.search sends each to the browser
        BrowserFragment page = typed("blue lanterns");
        // The text is appended to the search URL with its space encoded as %20.
        assertEquals(AppSettings.getSearchUrl() + "blue%20lanterns", shadowOf(page.currentTab).getLastLoadedUrl());
        page = typed(base + "/watch?v=vid05");
        assertEquals(base + "/watch?v=vid05", shadowOf(page.currentTab).getLastLoadedUrl());
        // A typed URL is loaded as is, and the browser's home view is hidden.
        assertEquals(View.GONE, page.homeView.getVisibility());
        // The typed search never reached the video tab, whose query stays null.
        assertNull(tab.query);
    }

    @Test
    public void silentServerEndsInTheEmptyView() throws Exception {
        // Holds the reply for 8 s, so the tab is still loading when the first check runs.
        VideoApiServer.instance.delayMs = 8000;
        handQuery("mira solano");
        View root = tab.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.loading_layout).getVisibility());
        TestHost.idle(40000);
        // The form-encoded query sends the space as '+'.
        assertTrue(VideoApiServer.instance.requests.toString().contains("q=mira+solano"));
        assertEquals(0, items(tab.getListView()));
        assertEquals(View.GONE, root.findViewById(R.id.loading_layout).getVisibility());
        // Once the wait is over with no results, the loading view is hidden and the empty view
        // shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.music_empty_layout).getVisibility());
    }
}
