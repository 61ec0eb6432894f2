/*
 * Plays a written three-song library through MusicPlayer's static API on Robolectric. The playback
 * service is bound the same way BaseActivity binds it, and each broadcast is recorded by its
 * action suffix. Songs are loaded sorted by title, so ids lines up with the queue positions the
 * assertions use. Time moves only when idle advances the main looper, which also drives
 * ShadowMediaPlayer playback, so track ends and scheduled errors happen at known points. The tests
 * cover skipping under repeat and shuffle, end-of-queue behaviour, queue insertion and track
 * errors.
 */
package com.pd.td;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.pd.td.data.MusicStore;
import com.pd.td.models.Song;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.util.MusicUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playback through MusicPlayer as the screens call it, the service bound as BaseActivity binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private final List<String> sent = new ArrayList<>();
    private List<Song> songs;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(TestHost.writeLibrary(tmp.newFolder("music")));
        // playerService is static and outlives a test, so it is cleared before binding again.
        MusicPlayer.playerService = null;
        MusicPlayer.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder becomes MusicPlayer's static service handle here and is cleared again
                // on disconnect.
                MusicPlayer.playerService = ITimberService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MusicPlayer.playerService = null;
            }
        });
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"metachanged", "playstatechanged", "playlistchanged", "trackerror"}) {
            filter.addAction("com.naman14.timber." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the common action prefix, so entries read as, for example, "metachanged".
                sent.add(intent.getAction().substring("com.naman14.timber.".length()));
            }
        }, filter);
        // Title order fixes the list order, so ids[1] is the song titled "Beta".
        DefaultPreferences.getInstance(app).putPreference("song_sort_order", "title");
        songs = MusicStore.getAllSongs(app);
        ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        // Runs queued main-looper work, such as the service connection callback, before any test
        // calls MusicPlayer.
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due, including
        // simulated playback progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the current track run to its end. */
    private static void finishTrack() {
        // Seeks to 100 ms before the end; the following 500 ms of looper time lets the track
        // complete and the next-track handling run.
        MusicPlayer.seekTo(MusicPlayer.getDurationMs() - 100);
        idle(500);
    }

    private static void skip(boolean forward) {
        // Reads the announced neighbour before skipping, so every skip also checks that
        // getNextTrackId or getPreviousTrackId matched where playback went.
        long announced = forward ? MusicPlayer.getNextTrackId() : MusicPlayer.getPreviousTrackId();
        if (forward) {
            MusicPlayer.skipNext();
        } else {
            MusicPlayer.skipPrevious();
        }
        assertEquals(announced, MusicPlayer.getCurrentTrackId());
    }

    @Test
    public void listPlaysFromTappedRowAndSkipsFollowRepeatAndShuffle() {
        // Repeat is off (0) and the list starts at row 1.
        MusicPlayer.setRepeatMode(0);
        MusicPlayer.playSongs(app, ids, 1, -1, MusicUtils.ListType.NA, false);
        idle(100);
        assertEquals("Beta", MusicPlayer.getCurrentTrackName());
        assertEquals(ids[1], MusicPlayer.getCurrentTrackId());
        assertEquals(songs.get(1).albumId, MusicPlayer.getCurrentAlbumId());
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        assertEquals(65000, MusicPlayer.getDurationMs());
        assertTrue(MusicPlayer.getPositionMillis() > 0);
        assertEquals("metachanged", sent.get(sent.size() - 1));

        assertEquals(ids[0], MusicPlayer.getPreviousTrackId());
        skip(true);
        assertEquals(ids[2], MusicPlayer.getCurrentTrackId());
        // At the last song with repeat off there is no next track, reported as -1, and skipNext
        // leaves playback where it is.
        assertEquals(-1, MusicPlayer.getNextTrackId());
        MusicPlayer.skipNext();
        assertEquals(ids[2], MusicPlayer.getCurrentTrackId());
        // Repeat all (2) wraps both ways: next from the last song gives the first, and previous
        // from the first gives the last.
        MusicPlayer.setRepeatMode(2);
        skip(true);
        assertEquals(ids[0], MusicPlayer.getCurrentTrackId());
        skip(false);
        assertEquals(ids[2], MusicPlayer.getCurrentTrackId());

        MusicPlayer.setShuffleMode(1);
        // Turning shuffle on keeps the current track.
        assertEquals(ids[2], MusicPlayer.getCurrentTrackId());
        boolean reordered = false;
        // A random order can match the plain one, where the next song after ids[2] under repeat
        // all is ids[0]; reshuffling up to 30 times keeps the test from failing on that chance.
        for (int i = 0; i < 30 && !reordered; i++) {
            MusicPlayer.setShuffleMode(0);
            MusicPlayer.setShuffleMode(1);
            reordered = MusicPlayer.getNextTrackId() != ids[0];
        }
        assertTrue("shuffle never changed the order", reordered);
        List<Long> round = new ArrayList<>();
        // Each round nets one step forward, with a back and forth in between; three distinct ids
        // and a final return to ids[2] show that the shuffled pass visits every song once.
        for (int i = 0; i < 3; i++) {
            skip(true);
            round.add(MusicPlayer.getCurrentTrackId());
            skip(false);
            skip(true);
            assertTrue(MusicPlayer.isCurrentlyPlaying());
        }
        assertEquals(3, new java.util.HashSet<>(round).size());
        assertEquals(ids[2], MusicPlayer.getCurrentTrackId());
    }

    @Test
    public void endOfQueueStopsWithRepeatOffAndWrapsWithRepeatAll() {
        MusicPlayer.setRepeatMode(0);
        MusicPlayer.playSongs(app, ids, 1, -1, MusicUtils.ListType.NA, false);
        // Finishing Beta moves on to ids[2] and keeps playing.
        finishTrack();
        assertEquals(ids[2], MusicPlayer.getCurrentTrackId());
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        finishTrack();
        // With repeat off, the end of the last song stops playback and stays on that song.
        assertFalse(MusicPlayer.isCurrentlyPlaying());
        assertEquals(ids[2], MusicPlayer.getCurrentTrackId());

        MusicPlayer.setRepeatMode(2);
        // Resumes the stopped last song so that its end can test wrapping.
        MusicPlayer.togglePlayback();
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        finishTrack();
        assertEquals(ids[0], MusicPlayer.getCurrentTrackId());
        assertTrue(MusicPlayer.isCurrentlyPlaying());

        // Repeat mode 1 replays the same song; a position under 1000 ms shows that it restarted
        // rather than stopping at its end.
        MusicPlayer.setRepeatMode(1);
        finishTrack();
        assertEquals(ids[0], MusicPlayer.getCurrentTrackId());
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        assertTrue(MusicPlayer.getPositionMillis() < 1000);
    }

    @Test
    public void playNextAndAddToQueueLandWhereTheyShould() {
        MusicPlayer.playSongs(app, ids, 0, -1, MusicUtils.ListType.NA, false);
        sent.clear();
        // playNext inserts right after the current song and enqueueSongs appends, so in ids
        // indices [0,1,2] becomes [0,2,1,2] and then [0,2,1,2,1].
        MusicPlayer.playNext(app, new long[]{ids[2]}, MusicUtils.ListType.NA);
        MusicPlayer.enqueueSongs(app, new long[]{ids[1]}, MusicUtils.ListType.NA);
        idle(0);
        assertTrue(sent.contains("playlistchanged"));
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1], ids[2], ids[1]}, MusicPlayer.getQueue());
        assertEquals(ids[0], MusicPlayer.getCurrentTrackId());
        assertEquals(ids[2], MusicPlayer.getNextTrackId());
        skip(true);
        assertEquals(1, MusicPlayer.getQueuePosition());

        MusicPlayer.setShuffleMode(1);
        // Even with shuffle on, playNext puts the song right after position 1, at index 2, and the
        // next skip lands on it.
        MusicPlayer.playNext(app, new long[]{ids[0]}, MusicUtils.ListType.NA);
        assertEquals(6, MusicPlayer.getQueueSize());
        assertEquals(ids[0], MusicPlayer.getQueue()[2]);
        skip(true);
        assertEquals(2, MusicPlayer.getQueuePosition());
    }

    @Test
    public void trackThatCannotPlaySendsTrackError() {
        // ShadowMediaPlayer makes setting this song's data source throw, so starting it fails at
        // once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(2).path), new IOException("unreadable"));
        MusicPlayer.playSongs(app, ids, 2, -1, MusicUtils.ListType.NA, false);
        idle(0);
        // The received actions serve as the failure message.
        assertTrue(sent.toString(), sent.contains("trackerror"));
        assertFalse(MusicPlayer.isCurrentlyPlaying());

        // A 65000 ms track that plays normally until scheduleErrorAtOffset raises a player error
        // at 1000 ms.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(65000, 0);
        broken.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.get(0).path), broken);
        sent.clear();
        MusicPlayer.playSongs(app, ids, 0, -1, MusicUtils.ListType.NA, false);
        // At 100 ms in, before the scheduled error, the track plays and no trackerror has been
        // sent.
        idle(100);
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        assertFalse(sent.contains("trackerror"));
        // Another 1500 ms passes the 1000 ms mark, so the error has fired and playback has
        // stopped.
        idle(1500);
        assertTrue(sent.toString(), sent.contains("trackerror"));
        assertFalse(MusicPlayer.isCurrentlyPlaying());
    }
}
