/*
 * Opens NowPlayingActivity, queues the library and drives the screen's controls. These are
 * play/pause, skip, the repeat button that cycles the repeat and shuffle modes, and the queue
 * sheet. tap clicks a view, idles 1 s for playback to react and returns the shown title.
 * repeatIcon names the resource the repeat button's drawable came from. The controller is kept so
 * tearDown can end the activity after each test.
 */
package com.pd.td.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.NowPlayingActivity;
import com.pd.td.data.MusicStore;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NowPlayingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Held so tearDown can run the same activity through pause, stop and destroy.
     */
    private ActivityController<NowPlayingActivity> controller;
    private NowPlayingActivity screen;

    /** Opens now playing and plays the library (Beta, Gamma, Alpha) from its first song. */
    @Before
    public void setUp() throws Exception {
        Application app = TestHost.start(TestHost.writeLibrary(tmp.newFolder("music")));
        controller = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        screen = controller.get();
        // The screen is created and idled before anything plays, so the assertions cover updates
        // that reach an already open screen.
        TestHost.idle(1000);
        List<Song> songs = MusicStore.getAllSongs(app);
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        MusicPlayer.playSongs(app, ids, 0, -1, MusicUtils.ListType.NA, false);
        TestHost.idle(1000);
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle so it does not stay alive into the next test.
        controller.pause().stop().destroy();
    }

    private String tap(int id) {
        screen.findViewById(id).performClick();
        TestHost.idle(1000);
        return ((TextView) screen.findViewById(R.id.player_title)).getText().toString();
    }

    private String repeatIcon() {
        ImageView repeat = (ImageView) screen.findViewById(R.id.player_repeat);
        // The shadow drawable keeps the resource id it was inflated from, and the entry name turns
        // that id into a name such as repeat_all_bg.
        return screen.getResources().getResourceEntryName(shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void controlsPlayPauseSkipAndCycleRepeatShuffle() {
        assertEquals("Beta", ((TextView) screen.findViewById(R.id.player_title)).getText().toString());
        assertEquals("Zed", ((TextView) screen.findViewById(R.id.player_artist)).getText().toString());
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        tap(R.id.player_playpause);
        assertFalse(MusicPlayer.isCurrentlyPlaying());
        tap(R.id.player_playpause);
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        // Repeat-all is the starting mode, so next wraps from Alpha back to Beta, and previous
        // from Beta wraps back to Alpha.
        assertEquals("Gamma", tap(R.id.player_next));
        assertEquals("Alpha", tap(R.id.player_next));
        assertEquals("Beta", tap(R.id.player_next));
        assertEquals("Alpha", tap(R.id.player_previous));

        // The button cycles repeat-all (repeat 2) to repeat-one (repeat 1), then to shuffle with
        // repeat off (repeat 0, shuffle 1), then back to repeat-all with shuffle 0.
        assertEquals("repeat_all_bg", repeatIcon());
        tap(R.id.player_repeat);
        assertEquals("repeat_one_bg", repeatIcon());
        assertEquals(1, MusicPlayer.getRepeatMode());
        tap(R.id.player_repeat);
        assertEquals("ic_player_shuffle", repeatIcon());
        assertEquals(0, MusicPlayer.getRepeatMode());
        assertEquals(1, MusicPlayer.getShuffleMode());
        tap(R.id.player_repeat);
        assertEquals("repeat_all_bg", repeatIcon());
        assertEquals(2, MusicPlayer.getRepeatMode());
        assertEquals(0, MusicPlayer.getShuffleMode());

        // Every control in the row does something.
        android.view.ViewGroup controls = (android.view.ViewGroup) screen.findViewById(R.id.player_controls);
        for (int i = 0; i < controls.getChildCount(); i++) {
            assertTrue(controls.getChildAt(i).hasOnClickListeners());
        }
    }

    @Test
    public void queueSheetListsAndClearsTheQueue() {
        tap(R.id.player_queue_area);
        RecyclerView queue = (RecyclerView) screen.findViewById(R.id.queue_recyclerview);
        // Measuring and laying out forces the queue rows to be created and bound, so their text
        // can be read.
        queue.measure(0, 0);
        queue.layout(0, 0, 1000, 3000);
        String rows = TestHost.texts(queue);
        // The current song, Beta, must be the first row; the other two are only checked for
        // presence.
        assertTrue(rows, rows.startsWith("Beta | Zed") && rows.contains("Gamma | Amy") && rows.contains("Alpha | Amy"));
        TextView count = (TextView) screen.findViewById(R.id.queue_counts);
        // The count label shows the queue size in parentheses.
        assertEquals("(3)", count.getText().toString());
        // Clicking the Alpha row must jump playback to Alpha.
        for (int i = 0; i < queue.getChildCount(); i++) {
            if (TestHost.texts(queue.getChildAt(i)).startsWith("Alpha")) {
                queue.getChildAt(i).performClick();
            }
        }
        TestHost.idle(1000);
        assertEquals("Alpha", ((TextView) screen.findViewById(R.id.player_title)).getText().toString());

        // Clearing asks for confirmation first. Confirming empties the queue and stops playback,
        // and both the list and the count label must drop to zero.
        tap(R.id.queue_clear);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestHost.idle(1000);
        assertEquals(0, MusicPlayer.getQueueSize());
        assertFalse(MusicPlayer.isCurrentlyPlaying());
        assertEquals(0, queue.getAdapter().getItemCount());
        assertEquals("(0)", count.getText().toString());
    }
}
