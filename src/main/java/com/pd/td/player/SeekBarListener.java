/*
 * Handles seek bar drags for PlayerFragment: touch start records the position text and pauses the
 * progress loop, and release seeks, restarts the loop and logs the dragged range.
 */
package com.pd.td.player;

import android.widget.SeekBar;

import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.util.MusicUtils;

final
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerFragment fragment;

    SeekBarListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Kept on the fragment so onStopTrackingTouch can pair it with the end time in the
        // analytics event.
        fragment.dragStartTime = MusicUtils.formatDuration(fragment.getActivity(), MusicPlayer.getPositionMillis() / 1000);
        fragment.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.seeking = false;
        // seeking is cleared before posting, or progressUpdater would stop rescheduling after its
        // first run.
        fragment.progressBar.postDelayed(fragment.progressUpdater, 50);
        MusicPlayer.seekTo(seekBar.getProgress());
        if (fragment.isAdded()) {
            String dragEndTime = MusicUtils.formatDuration(fragment.getActivity(), MusicPlayer.getPositionMillis() / 1000);
            Analytics.logEvent(fragment.getActivity(), "player",
                    "drag(" + Analytics.formatRange(fragment.dragStartTime, dragEndTime) + ")");
        }
    }

}
