/*
 * Drives BrowserFragmentActivity against VideoApiServer, whose base URL setUp keeps. It checks the
 * popular list on the home screen, the URL that each tap or typed address loads in the current
 * tab, the timeout path when the server stalls, and a link shared to MainActivity. The server's
 * delayMs is shared static state and is zeroed before and after every test. Helpers reach the list
 * through nested child fragment managers: BrowserFragment, then its TopListFragment, then
 * PopularMusicFragment.
 */
package com.pd.td.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.toplist.PopularMusicFragment;
import com.pd.td.toplist.TopListFragment;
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
import java.util.Map;

import me.onemobile.cache.CacheManager;
import servers.stub.VideoApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserFragmentActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(TestHost.writeLibrary(tmp.newFolder("music")));
        app.getSharedPreferences("settings", 0).edit().putString("channel", "1").commit();
        base = VideoApiServer.start();
        VideoApiServer.writeSettings(app);
        VideoApiServer.instance.delayMs = 0;
    }

    @After
    public void tearDown() {
        VideoApiServer.instance.delayMs = 0;
    }

    private static BrowserFragment open(Intent intent) {
        BrowserFragmentActivity activity = Robolectric.buildActivity(BrowserFragmentActivity.class, intent).setup().get();
        // The idle lets the activity's startup work run; the fragment is found by a tag equal to
        // its class name.
        TestHost.idle(300);
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
    }

    private static PopularMusicFragment popular(BrowserFragment browser) {
        TopListFragment home = (TopListFragment) browser.getChildFragmentManager().findFragmentById(R.id.browser_home_frame);
        return (PopularMusicFragment) home.getChildFragmentManager().findFragmentById(R.id.toplist_list_container);
    }

    private static int items(ListView list) {
        // Footer rows are not items, so 12 songs plus a footer count as 12, and a list with no
        // adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Lays the whole list out, as scrolling to its end does. */
    private static void showAll(ListView list) {
        // An exact 480×8000 px is tall enough for every row, so all rows exist as children and the
        // list counts as scrolled to its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    @Test
    public void homeListsThePopularPlaylistAndATapOpensIt() {
        BrowserFragment browser = open(new Intent());
        assertNull(browser.currentTab);
        assertEquals(View.VISIBLE, browser.homeView.getVisibility());
        ListView list = popular(browser).getListView();
        // The first page gives at least 10 items; laying out the whole list reaches its end, which
        // must bring the list to exactly 12.
        assertTrue(TestHost.await(() -> items(list) >= 10, 10000));
        showAll(list);
        assertTrue(TestHost.await(() -> items(list) == 12, 10000));
        // The list is laid out again so the rows that just arrived exist as children.
        showAll(list);
        String texts = TestHost.texts(list);
        assertTrue(texts, texts.contains("Mira Solano - Copper Skies (Official Video) | MiraSolanoMusic"));
        // Both pairs of titles must appear in the server's order.
        assertTrue(texts, texts.indexOf("Copper Skies") < texts.indexOf("Glass Orchard") && texts.indexOf("Midnight Ferry") < texts.indexOf("Winter Radio"));

        // A tap on a row's more area loads the playlist page and hides home, while a tap on the
        // row itself loads its video.
        list.getChildAt(0).findViewById(R.id.more_layout).performClick();
        assertEquals(base + "/playlist?list=PLTOP", shadowOf(browser.currentTab).getLastLoadedUrl());
        assertEquals(View.GONE, browser.homeView.getVisibility());
        // Child 11 is the twelfth row, which exists only after showAll.
        list.getChildAt(11).findViewById(R.id.item_layout).performClick();
        assertEquals(base + "/watch?v=vid11", shadowOf(browser.currentTab).getLastLoadedUrl());

        // A typed address loads on the keyboard's Go and on Enter.
        browser.searchField.setText(base + "/watch?v=vid12");
        browser.searchField.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertEquals(base + "/watch?v=vid12", shadowOf(browser.currentTab).getLastLoadedUrl());
        browser.searchField.setText(base + "/watch?v=vid13");
        browser.searchField.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals(base + "/watch?v=vid13", shadowOf(browser.currentTab).getLastLoadedUrl());
    }

    @Test
    public void silentServerEndsInTheTimeoutViewAndRetryLoads() throws Exception {
        // The cache's entries are private; clearing them makes the list request go to the slow
        // server instead of reusing an earlier answer.
        Field entries = CacheManager.class.getDeclaredField("entries");
        entries.setAccessible(true);
        ((Map<?, ?>) entries.get(CacheManager.getInstance())).clear();
        VideoApiServer.instance.delayMs = 8000;
        PopularMusicFragment popular = popular(open(new Intent()));
        View root = popular.getView();
        // 40000 ms of looper time in 400 steps takes about 8 s of real time, so the request times
        // out on the clock.
        TestHost.idle(40000);
        assertEquals(0, items(popular.getListView()));
        assertEquals(View.GONE, root.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.music_empty_layout).getVisibility());
        assertTrue(TestHost.texts(root).contains(app.getString(R.string.request_timeout)));

        VideoApiServer.instance.delayMs = 0;
        // With the delay gone, the empty view's button retries and the list fills.
        root.findViewById(R.id.music_empty_button).performClick();
        assertTrue(TestHost.await(() -> items(popular.getListView()) >= 10, 10000));
        assertEquals(View.GONE, root.findViewById(R.id.music_empty_layout).getVisibility());
    }

    @Test
    public void sharedLinkOpensInTheBrowser() {
        String link = base + "/watch?v=vid13";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // MainActivity may start other screens first; they are skipped until the browser's intent
        // comes up.
        while (next != null && !BrowserFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        BrowserFragment browser = open(next);
        assertEquals(link, shadowOf(browser.currentTab).getLastLoadedUrl());
        assertEquals(View.GONE, browser.homeView.getVisibility());
    }
}
