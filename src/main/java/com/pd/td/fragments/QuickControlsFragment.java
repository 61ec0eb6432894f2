/*
 * Runs a compact player bar from MusicPlayer's static state. onMetaChanged is the single refresh
 * path. It runs when the view is created, after a play/pause tap, and whenever BaseActivity passes
 * on a change. It updates the text, icon and progress maximum, restarts the progress poller, and
 * reloads the art only when the album changes. The poller posts itself again every 500 ms while
 * playback runs. onDestroyView removes the poller and unregisters the listener.
 */
package com.pd.td.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.activities.MainActivity;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.util.MusicUtils;

/**
 * The mini player under the screens: art, title, artist, play/pause and progress of the current
 * track. BaseActivity makes topContainer open Now Playing, handing over the art in transition.
 */
public class QuickControlsFragment extends Fragment implements AlbumDetailListener {
    /**
     * Static, so it holds the view of the bar created most recently, whichever instance made it.
     */
    public static View topContainer;
    /**
     * Null while the current album's art is loading or after a failed load; set to the bitmap when
     * the load succeeds.
     */
    public Bitmap transition;
    private ImageView art, playPause;
    private TextView title, artist;
    private ProgressBar progress;
    /**
     * -1 makes the first onMetaChanged load art, unless the current album id is also -1.
     */
    private long shownAlbumId = -1;

    /**
     * Each run shows the current position and schedules itself 500 ms later only while playing, so
     * a pause leaves the last position on screen.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progress.setProgress((int) MusicPlayer.getPositionMillis());
            if (MusicPlayer.isCurrentlyPlaying()) {
                progress.postDelayed(this, 500);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_controls, container, false);
        topContainer = view.findViewById(R.id.quick_controls_top);
        art = (ImageView) view.findViewById(R.id.quick_controls_art);
        title = (TextView) view.findViewById(R.id.quick_controls_title);
        artist = (TextView) view.findViewById(R.id.quick_controls_artist);
        progress = (ProgressBar) view.findViewById(R.id.quick_controls_progress);
        playPause = (ImageView) view.findViewById(R.id.quick_controls_playpause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.togglePlayback();
                // Refreshes at once instead of waiting for BaseActivity to pass the change on.
                onMetaChanged();
            }
        });
        // The playing-queue sheet is MainActivity's; elsewhere the bar has no queue button.
        View queue = view.findViewById(R.id.quick_controls_queue);
        if (getActivity() instanceof MainActivity) {
            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity main = (MainActivity) getActivity();
                    main.bottomSheet.showWithSheetView(main.queueContainer);
                }
            });
        } else {
            queue.setVisibility(View.GONE);
        }
        ((BaseActivity) getActivity()).addListener(this);
        // Fills the bar right away; the views are bound by now, so the null guard in onMetaChanged
        // lets the call through.
        onMetaChanged();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the poller before the views go away.
        progress.removeCallbacks(progressUpdater);
        ((BaseActivity) getActivity()).removeListener(this);
    }

    @Override
    public void onMetaChanged() {
        // Returns early when called before onCreateView has bound the views.
        if (title == null) {
            return;
        }
        title.setText(MusicPlayer.getCurrentTrackName());
        artist.setText(MusicPlayer.getCurrentArtistName());
        playPause.setImageResource(MusicPlayer.isCurrentlyPlaying() ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        progress.setMax((int) MusicPlayer.getDurationMs());
        // Removing the old callback first keeps a single poller chain; without it, each call would
        // start another 500 ms loop.
        progress.removeCallbacks(progressUpdater);
        progressUpdater.run();
        long albumId = MusicPlayer.getCurrentAlbumId();
        // Art reloads only on an album change. E.g. moving between two tracks of one album keeps
        // the current image and transition.
        if (albumId != shownAlbumId) {
            shownAlbumId = albumId;
            transition = null;
            // A failed load shows the default song icon, and the old art is cleared while the new
            // art loads.
            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(albumId).toString(), art,
                    new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_song_default)
                            .resetViewBeforeLoading(true).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                            transition = loadedImage;
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPlaylistChanged() {
    }
}
