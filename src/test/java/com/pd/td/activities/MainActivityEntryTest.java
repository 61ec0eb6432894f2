/*
 * Tests how MainActivity is entered other than by a plain launch, and how it and
 * LockScreenAdActivity react to playback broadcasts. Before each test, setUp writes a song library
 * into a temporary folder and starts the app on it through TestHost. Each test then builds a
 * screen with Robolectric, which runs its create, start and resume steps. It idles TestHost so
 * queued background work finishes, then checks the shared static MusicPlayer state, the fragment
 * in the container, the toasts shown or the intents the screen started.
 */
package com.pd.td.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.data.MusicStore;
import com.pd.td.fragments.AlbumDetailFragment;
import com.pd.td.fragments.ArtistDetailFragment;
import com.pd.td.fragments.LibraryFragment;
import com.pd.td.models.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The main screen's other entries: a file opened from another app, an album or artist to show, the equalizer
 * item, and the playback broadcasts that its screens and the lock screen take while started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityEntryTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the library is rewritten
     * for every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The playback test relies on this layout: it opens music/jazz/c.wav and expects the
        // library title "Gamma" for it.
        app = TestHost.start(TestHost.writeLibrary(tmp.newFolder("music")));
    }

    @Test
    public void manifestTakesFileAudioIntoTheOneMainScreen() throws Exception {
        android.content.pm.PackageManager pm = app.getPackageManager();
        Intent file = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.mp3"), "audio/mpeg");
        Intent content = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/audio/media/1"), "audio/mpeg");
        // Only the file-scheme audio URI resolves to an activity; the content-scheme one resolves
        // to none, so the manifest filter matches file URIs only.
        assertEquals(1, pm.queryIntentActivities(file, 0).size());
        assertEquals(0, pm.queryIntentActivities(content, 0).size());
        for (Class<?> screen : new Class<?>[]{MainActivity.class, LockScreenAdActivity.class}) {
            // With singleTask launch mode, a running instance gets later intents through
            // onNewIntent instead of a second copy being made, which the second half of the
            // playback test imitates with newIntent.
            assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, pm.getActivityInfo(new ComponentName(app, screen), 0).launchMode);
        }
    }

    @Test
    public void audioFileFromAnotherAppPlays() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(tmp.getRoot(), "music/jazz/c.wav")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view).setup();
        // Gives the player time to prepare and start before its state is read.
        TestHost.idle(1000);
        assertEquals("Gamma", MusicPlayer.getCurrentTrackName());
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        // The queue holds just the opened file, not the rest of the library.
        assertEquals(1, MusicPlayer.getQueueSize());
        // Opening a file also sends the user on to NowPlayingActivity.
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // One outside the library, handed to the open screen: played under its file name.
        File other = new File(tmp.newFolder("download"), "d.wav");
        TestHost.writeSong(other, "Delta", "Dee", "Other", 1, 4000000000L);
        // ShadowMediaPlayer can only prepare a data source it has MediaInfo for; this one lasts
        // 65000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)));
        TestHost.idle(1000);
        // The file lies outside the library, so its tag title "Delta" is not used and the track is
        // named after its file name.
        assertEquals("d.wav", MusicPlayer.getCurrentTrackName());
        assertEquals(other.getPath(), MusicPlayer.getCurrentTrackPath());
        assertTrue(MusicPlayer.isCurrentlyPlaying());
    }

    @Test
    public void albumOrArtistActionOnAFreshStartShowsItsDetail() {
        Song song = MusicStore.getAllSongs(app).get(0);
        MainActivity album = Robolectric.buildActivity(MainActivity.class,
                new Intent("navigate_album").putExtra("album_id", song.albumId)).setup().get();
        TestHost.idle(500);
        assertTrue(album.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlbumDetailFragment);
        // Back from the detail returns to LibraryFragment, which shows the detail was placed on
        // top of the library rather than replacing it.
        album.onBackPressed();
        TestHost.idle(500);
        assertTrue(album.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LibraryFragment);
        MainActivity artist = Robolectric.buildActivity(MainActivity.class,
                new Intent("navigate_artist").putExtra("artist_id", song.artistId)).setup().get();
        TestHost.idle(500);
        assertTrue(artist.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArtistDetailFragment);
    }

    @Test
    public void aStartedScreenTakesEachPlaybackBroadcastOnceAndAStoppedOneNone() {
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(MainActivity.class, LockScreenAdActivity.class)) {
            ActivityController<?> screen = Robolectric.buildActivity(type).setup();
            TestHost.idle(500);
            // Two full stop and restart cycles: if each start registered the receiver again
            // without a matching unregister, one broadcast would raise several toasts instead of
            // exactly one.
            screen.pause().stop().restart().resume();
            screen.pause().stop().restart().resume();
            // The toast count is global and grows across the loop's two screens, so each check is
            // taken against this baseline.
            int toasts = ShadowToast.shownToastCount();
            app.sendBroadcast(new Intent("com.naman14.timber.trackerror"));
            TestHost.idle(100);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            screen.pause().stop();
            // Once the screen is stopped, the same broadcast must add no toast.
            app.sendBroadcast(new Intent("com.naman14.timber.trackerror"));
            TestHost.idle(100);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void equalizerOpensThePanelOrSaysNoneIsFound() {
        ComponentName panel = new ComponentName("fx.panel", "fx.panel.Effects");
        IntentFilter filter = new IntentFilter("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(panel);
        // Registers a package-manager activity for the audio-effect panel action in the default
        // category, so the equalizer intent resolves.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(panel, filter);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(500);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_equalizer, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(filter.getAction(0), started.getAction());
        // getIntExtra returns -1 when the extra is missing, so the check also shows that the
        // session id was passed at all.
        assertEquals(MusicPlayer.getAudioSessionId(), started.getIntExtra("android.media.extra.AUDIO_SESSION", -1));

        shadowOf(app.getPackageManager()).removeActivity(panel);
        // With checkActivities on, starting an intent that nothing resolves is no longer just
        // recorded, so the screen's not-found path runs and shows its toast.
        shadowOf(app).checkActivities(true);
        menu.performIdentifierAction(R.id.action_equalizer, 0);
        assertEquals("Equalizer not found", ShadowToast.getTextOfLatestToast());
        // After the menu is rebuilt with no panel installed, the equalizer item is dropped and
        // search is kept.
        main.invalidateOptionsMenu();
        TestHost.idle(500);
        assertNotNull(menu.findItem(R.id.action_search));
        assertNull(menu.findItem(R.id.action_equalizer));
    }
}
