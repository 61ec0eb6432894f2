/*
 * Sends the screen-off broadcast in three states and expects only the last to open
 * LockScreenAdActivity: nothing playing, playing during an off-hook call, and playing with the
 * phone idle. It then checks that the opened screen's controls and clock work. TestHost.start
 * loads a written library, and MainActivity is set up so the music components are running before
 * any broadcast. Each broadcast is followed by TestHost.idle so its asynchronous handling has time
 * to start an activity.
 */
package com.pd.td.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.TestHost;
import com.pd.td.activities.LockScreenAdActivity;
import com.pd.td.activities.MainActivity;
import com.pd.td.data.MusicStore;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Screen off while a song plays: the music service's receiver opens the lock-screen player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockscreenIntentReceiverTest {
    /**
     * Each test gets a fresh directory for the song files TestHost.writeLibrary creates, and JUnit
     * removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenPlayer() throws Exception {
        Application app = TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle(500);
        // Drains every activity started during setup until the queue returns null, so later
        // getNextStartedActivity calls see only launches caused by the screen-off broadcasts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.idle(2000);
        // Nothing has been queued yet, so the broadcast must start no activity.
        assertNull("not playing: no lock screen", shadowOf(app).getNextStartedActivity());

        // Queues the whole library in MusicStore order from index 0, so songs.get(0) plays first
        // and "next" leads to songs.get(1).
        List<Song> songs = MusicStore.getAllSongs(app);
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        MusicPlayer.playSongs(app, ids, 0, -1, MusicUtils.ListType.NA, false);
        TestHost.idle(500);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call state must hold the lock screen back even while music plays; it is set
        // back to idle before the next broadcast.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.idle(2000);
        assertNull("in a call: no lock screen", shadowOf(app).getNextStartedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.idle(2000);
        // The started intent must target LockScreenAdActivity and carry the screen-off action as
        // its own action.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenAdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_SCREEN_OFF, open.getAction());

        // Builds the screen from the intent that was actually started, so it receives that action.
        LockScreenAdActivity lock = Robolectric.buildActivity(LockScreenAdActivity.class, open).setup().get();
        TestHost.idle(500);
        TextView title = (TextView) lock.findViewById(R.id.song_title);
        assertEquals(songs.get(0).title, title.getText().toString());
        // Play/pause toggles: the first click pauses and the second resumes.
        lock.findViewById(R.id.playpause).performClick();
        TestHost.idle(500);
        assertFalse(MusicPlayer.isCurrentlyPlaying());
        lock.findViewById(R.id.playpause).performClick();
        TestHost.idle(500);
        assertTrue(MusicPlayer.isCurrentlyPlaying());
        // Next and then previous must move the title label to the second song and back, so the
        // label follows track changes made on this screen.
        lock.findViewById(R.id.next).performClick();
        TestHost.idle(500);
        assertEquals(songs.get(1).title, title.getText().toString());
        lock.findViewById(R.id.previous).performClick();
        TestHost.idle(500);
        assertEquals(songs.get(0).title, title.getText().toString());
    }

    @Test
    public void lockScreenClockFollowsTheTwelveHourSetting() throws Exception {
        Application app = TestHost.start(TestHost.writeLibrary(tmp.getRoot()));
        // Forces the 12-hour setting before the activity exists, so the first display uses it. The
        // pattern needs an hour from 01 to 12, minutes from 00 to 59 and an AM/PM suffix.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
        LockScreenAdActivity lock = Robolectric.buildActivity(LockScreenAdActivity.class).setup().get();
        String time = ((TextView) lock.findViewById(R.id.time)).getText().toString();
        assertTrue(time, time.matches("(0[1-9]|1[0-2]):[0-5][0-9] (AM|PM)"));
    }
}
