/*
 * Builds the now-playing view by binding the layout's widgets to fields inherited from
 * PlayerFragment, attaching click and seek listeners that are given this fragment, and wiring the
 * queue fragment to the bottom sheet. It registers with the hosting BaseActivity as a listener
 * when the view is created and unregisters when the view is destroyed, so the activity only calls
 * it while the widgets exist. The host must be a BaseActivity, since both calls cast
 * getActivity().
 */
package com.pd.td.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.digits.DigitView;
import com.pd.td.fragments.PlayingQueueBottomSheetFragment;
import com.pd.td.view.CoverOverlayView;
import com.pd.td.widgets.PlayPauseButton;

/**
 * The now-playing screen: PlayerFragment on the fragment_now_playing layout, with the player's
 * listeners installed and the playing queue as its bottom sheet. BaseActivity's playback
 * broadcasts reach it while its view exists.
 */
public class NowPlayingFragment extends PlayerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as onCreateView requires; the fragment manager adds the
        // returned view to container.
        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);
        // Each lookup relies on the id being present in fragment_now_playing; the clickable fields
        // below must be non-null for their listeners to be set.
        bottomSheet = (BottomSheetLayout) view.findViewById(R.id.bottomsheet);
        coverImage = (ImageView) view.findViewById(R.id.player_cover_bg);
        backArea = view.findViewById(R.id.player_back_area);
        titleText = (TextView) view.findViewById(R.id.player_title);
        artistText = (TextView) view.findViewById(R.id.player_artist);
        queueArea = view.findViewById(R.id.player_queue_area);
        controlsLayout = (LinearLayout) view.findViewById(R.id.player_controls);
        repeatButton = (ImageView) view.findViewById(R.id.player_repeat);
        prevButton = (ImageView) view.findViewById(R.id.player_previous);
        playPauseIcon = (ImageView) view.findViewById(R.id.player_playpause);
        nextButton = (ImageView) view.findViewById(R.id.player_next);
        elapsedText = (TextView) view.findViewById(R.id.player_elapsed);
        progressBar = (SeekBar) view.findViewById(R.id.player_progress);
        durationText = (TextView) view.findViewById(R.id.player_duration);
        digitsLayout = (RelativeLayout) view.findViewById(R.id.player_digits);
        digitHourTens = (DigitView) view.findViewById(R.id.digit_hour_tens);
        colonText = (TextView) view.findViewById(R.id.player_colon);
        digitHourOnes = (DigitView) view.findViewById(R.id.digit_hour_ones);
        digitMinTens = (DigitView) view.findViewById(R.id.digit_min_tens);
        digitMinOnes = (DigitView) view.findViewById(R.id.digit_min_ones);
        digitSecTens = (DigitView) view.findViewById(R.id.digit_sec_tens);
        coverFlipper = (ViewFlipper) view.findViewById(R.id.player_cover_flipper);
        coverOverlay = (CoverOverlayView) view.findViewById(R.id.player_cover_overlay);
        skipPreviousArea = view.findViewById(R.id.player_skip_prev_area);
        skipNextArea = view.findViewById(R.id.player_skip_next_area);
        playPauseButton = (PlayPauseButton) view.findViewById(R.id.player_playpause_button);

        backArea.setOnClickListener(new BackButtonListener(this));
        queueArea.setOnClickListener(new QueueButtonListener(this));
        progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // There is one instance per action; skip-next and skip-previous are each shared by a large
        // touch area and the small button, so both controls behave the same.
        SkipNextListener skipNext = new SkipNextListener(this);
        skipNextArea.setOnClickListener(skipNext);
        nextButton.setOnClickListener(skipNext);
        SkipPreviousListener skipPrevious = new SkipPreviousListener(this);
        skipPreviousArea.setOnClickListener(skipPrevious);
        prevButton.setOnClickListener(skipPrevious);
        // playPauseIconListener and playPauseButtonListener are inherited fields, so both
        // play/pause controls use PlayerFragment's handlers.
        playPauseIcon.setOnClickListener(playPauseIconListener);
        playPauseButton.setOnClickListener(playPauseButtonListener);

        // The sheet view declares the queue fragment; inflated with this fragment's inflater it
        // becomes a child fragment, which PlayerFragment finds by R.id.bottomsheet_fragment.
        queueAnchor = inflater.inflate(R.layout.playing_queue_fragment_container, null);
        PlayingQueueBottomSheetFragment queueFragment = (PlayingQueueBottomSheetFragment)
                getChildFragmentManager().findFragmentById(R.id.bottomsheet_fragment);
        // When the queue fragment is not found, the bottom sheet goes without the queue setup, but
        // the view is still returned.
        if (queueFragment != null) {
            queueFragment.setupBottomSheet(bottomSheet);
        }

        // BaseActivity refreshes its listeners on resume and when the service connects.
        ((BaseActivity) getActivity()).addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // removeListener pairs with addListener in onCreateView, so the activity stops sending
        // playback updates once the views are gone.
        super.onDestroyView();
        ((BaseActivity) getActivity()).removeListener(this);
    }
}
