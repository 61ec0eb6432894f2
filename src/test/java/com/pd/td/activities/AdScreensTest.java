/*
 * Builds each screen that carries an ad directly with Robolectric and checks when it moves on,
 * what ad card it shows and which tracking requests reach ApiServer. NativeAd.noFill is a static
 * switch that makes ads fail to load. It is reset before and after every test, so one test's
 * setting cannot carry into the next. Tracking is checked by scanning only the requests logged
 * after the test's starting index. The exit tests count RestartEvent posts through EventBus; they
 * register only once the exit screen is up and unregister in finally.
 */
package com.pd.td.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.data.MusicStore;
import com.pd.td.events.RestartEvent;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import de.greenrobot.event.EventBus;
import servers.stub.ApiServer;

/** The screens' ad paths (welcome, exit, lock screen, finish ad), each started as the program starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Counts RestartEvent posts received by onEvent; JUnit makes a new instance for each test, so
     * each test starts at zero.
     */
    private int restarts;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(TestHost.writeLibrary(tmp.newFolder("music")));
        ApiServer.writeSettings(app);
        NativeAd.noFill = false;
    }

    @After
    public void tearDown() {
        NativeAd.noFill = false;
    }

    /**
     * greenrobot EventBus delivers a posted event to a registered method named onEvent that takes
     * its type, so this method needs no annotation.
     */
    public void onEvent(RestartEvent event) {
        restarts++;
    }

    /**
     * Pops the oldest started intent not yet read, or gives null; each intent comes out only once.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void welcomeMovesOnWhenTheAdLoads() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        TestHost.idle(200);
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen must cancel its five-second fallback, so nothing more may be
        // started after another 5000 ms of clock time.
        TestHost.idle(5000);
        assertNull("the timeout opened MainActivity again", next(welcome));
    }

    @Test
    public void welcomeMovesOnAfterFiveSecondsWithoutAnAd() {
        NativeAd.noFill = true;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 4800 ms is just short of the five-second fallback; the next 300 ms cross it at 5100 ms.
        TestHost.idle(4800);
        assertNull(next(welcome));
        assertFalse(welcome.isFinishing());
        TestHost.idle(300);
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void lockScreenShowsItsPlacementOneCardAndTracksTheImpression() {
        // Requests logged before this index come from earlier work, so only the later ones are
        // searched.
        int before = ApiServer.instance.requests.size();
        LockScreenAdActivity lock = Robolectric.buildActivity(LockScreenAdActivity.class,
                new Intent(app, LockScreenAdActivity.class).setAction(Intent.ACTION_SCREEN_OFF)).setup().get();
        TestHost.idle(300);
        String card = TestHost.texts(lock.findViewById(R.id.ad_content));
        assertTrue(card, card.contains("Test ad 1 | Placement 1") && card.contains("Open"));
        // The impression is a track POST whose JSON body has type 1 and placement 1; await allows
        // up to 3000 ms of real time for it.
        assertTrue(TestHost.await(() -> ApiServer.instance.requests.subList(before, ApiServer.instance.requests.size()).stream().anyMatch(
                r -> r.startsWith("POST /stat/track ") && r.contains("\"type\":\"1\"") && r.contains("\"placement\":\"1\"")), 3000));
    }

    @Test
    public void nowPlayingShowsItsPlacementElevenAdOnTheCoverAndReportsATap() {
        NowPlayingActivity now = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        // The 3000 ms let the cover ad load and show before the overlay is read.
        TestHost.idle(3000);
        android.view.ViewGroup overlay = (android.view.ViewGroup) now.findViewById(R.id.player_cover_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        String card = TestHost.texts(overlay);
        assertTrue(card, card.contains("Test ad 11") && card.contains("Open"));
        int before = ApiServer.instance.requests.size();
        View tapped = overlay.getChildAt(0);
        // A down and an up at the same point make a tap on the card's first child; it must be
        // reported as a track POST with type 2 and placement 11.
        tapped.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        tapped.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(TestHost.await(() -> ApiServer.instance.requests.subList(before, ApiServer.instance.requests.size()).stream().anyMatch(
                r -> r.startsWith("POST /stat/track ") && r.contains("\"type\":\"2\"") && r.contains("\"placement\":\"11\"")), 3000));
    }

    /** Deletes a song as the song lists do, then shows the finish ad as they do. */
    private Intent deleteAndShowFinishAd(MainActivity main, Song song) {
        MusicStore.deleteSong(main, song);
        MusicUtils.showFinishAd(main, song.title);
        // The intent is read before idling, so it holds only what showFinishAd started at once.
        // The idle then lets a pending ad load, and anything that load started would come out of
        // the next call instead.
        Intent started = next(main);
        TestHost.idle(300);
        return started;
    }

    @Test
    public void aDeleteOpensTheFinishAdOnceItIsLoaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(1000);
        // The songs come newest first: Beta, Gamma, Alpha.
        List<Song> songs = MusicStore.getAllSongs(app);
        // The first delete finds no ad loaded and starts nothing. The second shows the ad with the
        // deleted title quoted, and the third starts nothing again.
        assertNull(deleteAndShowFinishAd(main, songs.get(0)));
        Intent shown = deleteAndShowFinishAd(main, songs.get(1));
        assertEquals(AdFinishActivity.class.getName(), shown.getComponent().getClassName());
        AdFinishActivity finish = Robolectric.buildActivity(AdFinishActivity.class, shown).setup().get();
        String texts = TestHost.texts(finish.getWindow().getDecorView());
        assertTrue(texts, texts.contains("\"" + songs.get(1).title + "\" is deleted") && texts.contains("Test ad 10"));
        assertNull("a shown finish ad came again", deleteAndShowFinishAd(main, songs.get(2)));
    }

    /** Plays a song on MainActivity, presses back twice and opens the exit screen it starts. */
    private ExitAppActivity exitFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(1000);
        List<Song> songs = MusicStore.getAllSongs(app);
        MusicPlayer.playSongs(app, new long[]{songs.get(0).id}, 0, -1, MusicUtils.ListType.NA, false);
        TestHost.idle(500);
        Intent exit = null;
        // Presses back up to four times, 300 ms apart, and stops at the first press that starts a
        // screen, because one press alone need not leave.
        for (int i = 0; i < 4 && exit == null; i++) {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TestHost.idle(300);
            exit = next(main);
        }
        assertEquals(ExitAppActivity.class.getName(), exit.getComponent().getClassName());
        ExitAppActivity activity = Robolectric.buildActivity(ExitAppActivity.class, exit).setup().get();
        // The 4000 ms let the exit screen's ad arrive before the test looks at it.
        TestHost.idle(4000);
        // Registering only now makes restarts count just the RestartEvent from the tap that closes
        // the screen.
        EventBus.getDefault().register(this);
        return activity;
    }

    @Test
    public void exitShowsThePreloadedAdOfPlacementNine() {
        ExitAppActivity exit = exitFromMain();
        try {
            View ad = exit.findViewById(R.id.ad_layout);
            assertEquals(View.VISIBLE, ad.getVisibility());
            assertTrue(TestHost.texts(ad), TestHost.texts(ad).startsWith("Test ad 9 | A test ad for placement 9"));
            // While an ad is shown the OK button stays hidden; closing the ad posts one restart
            // and finishes the screen.
            assertEquals(View.GONE, exit.findViewById(R.id.ok_btn).getVisibility());
            exit.findViewById(R.id.ad_close).performClick();
            assertEquals(1, restarts);
            assertTrue(exit.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void exitShowsItsOkButtonWhenNoAdCame() {
        NativeAd.noFill = true;
        ExitAppActivity exit = exitFromMain();
        try {
            // With noFill set, the ad area is gone and the OK button takes its place; tapping it
            // gives the same single restart and finish.
            assertEquals(View.GONE, exit.findViewById(R.id.ad_layout).getVisibility());
            View ok = exit.findViewById(R.id.ok_btn);
            assertEquals(View.VISIBLE, ok.getVisibility());
            ok.performClick();
            assertEquals(1, restarts);
            assertTrue(exit.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
