/*
 * Skips to the next track 200 ms after a click, then syncs the queue adapter and logs an analytics
 * event describing the track that was left.
 */
package com.pd.td.player;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.util.MusicUtils;

final
class SkipNextListener implements View.OnClickListener {
    final PlayerFragment fragment;

    SkipNextListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Position, duration, queue position and name are read before skipNext, so the
                // event describes the outgoing track; an empty name is logged as "EMPTY".
                String trackName = MusicPlayer.getCurrentTrackName();
                String skipData = Analytics.formatPlaybackInfo(
                        MusicUtils.formatDurationLocale(fragment.getActivity(), MusicPlayer.getPositionMillis() / 1000),
                        MusicUtils.formatDurationLocale(fragment.getActivity(), MusicPlayer.getDurationMs() / 1000),
                        MusicPlayer.getQueuePosition(), TextUtils.isEmpty(trackName) ? "EMPTY" : trackName);
                MusicPlayer.skipNext();
                // syncQueueState copies the new current track id into the queue adapter's static
                // field.
                PlayerFragment.syncQueueState();
                Analytics.logEvent(fragment.getActivity(), "player", "skipNext(" + skipData + ")");
            }
        }, 200);
    }
}
