/*
 * Runs the now-playing screen, copying MusicPlayer state into the title, artist, duration, seek
 * bar, animated digit clock, play/pause controls, repeat button and a three-view cover flipper
 * with a blurred background. onMetaChanged is the central refresh: it updates texts and controls,
 * rotates or reloads covers when the track id changes, and restarts the progress and digit loops,
 * which then reschedule themselves through Handlers. Click listeners here and in the sibling
 * listener classes call into MusicPlayer and read or write this fragment's package-visible fields.
 * A separate ad path starts a load in onCreate and fades the ad onto the cover overlay two seconds
 * after the latest load.
 */
package com.pd.td.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.model.AdError;
import com.fw.basemodules.ad.traffic.BydLAV;
import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.adapters.PlayingQueueAdapter;
import com.pd.td.digits.DigitView;
import com.pd.td.digits.animation.DigitEvaluator;
import com.pd.td.digits.frames.DigitFrames;
import com.pd.td.fragments.PlayingQueueBottomSheetFragment;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.util.ImageUtils;
import com.pd.td.util.MusicUtils;
import com.pd.td.view.CoverOverlayView;
import com.pd.td.widgets.PlayPauseButton;

import java.security.InvalidParameterException;

public class PlayerFragment extends Fragment implements AlbumDetailListener {

	Bitmap backgroundCover;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them backgroundCover stays null.
		Bundle args = getArguments();
		if (args != null) {
			backgroundCover = (Bitmap) args.getParcelable("BACKGROUND_COVER");
		}
		// Seeds currentId before the first onMetaChanged call.
		currentId = MusicPlayer.getCurrentTrackId();
		//初始化播放界面广告
		if (adsEnabled) {
			// Registers adListener under id 11 before calling loadAd(11), so the load result
			// reaches onAdLoaded; onDestroy unregisters from the same id.
			adLoader = AdManager.getInstance(getContext());
			adLoader.addListener(11, adListener);
			adLoader.loadAd(11);
		}
	}

	private boolean adsEnabled = true;
	ObjectAnimator fadeAnimator;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	private boolean paused = true;
	public BydLAV trafficTracker;


	private long currentId;
	/**
	 * Track id whose covers were last handled; onMetaChanged redoes cover work only when the
	 * current id differs from it.
	 */
	long lastTrackId;
	/**
	 * Whether the next update should be ignored or not.
	 */
	private boolean ignoreNextUpdate = false;

	final View.OnClickListener playPauseButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Makes the next onMetaChanged skip the title and cover work. onMetaChanged clears the flag
			// again, so one tap suppresses at most one such update.
			ignoreNextUpdate = true;
			// Flips the button's played flag and animates at once; the playback toggle and queue
			// refresh follow 200 ms later through a Handler created on the clicking thread.
			if (!playPauseButton.played) {
				playPauseButton.setPlayed(true);
				playPauseButton.startPlayPauseAnimation();
			} else {
				playPauseButton.setPlayed(false);
				playPauseButton.startPlayPauseAnimation();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MusicPlayer.togglePlayback();
					notifyQueueChanged();
				}
			}, 200);
		}
	};

	/**
	 * Unlike the button listener, this one does not change the icon itself; updatePlayPauseIcon,
	 * called from onMetaChanged, sets the image.
	 */
	final View.OnClickListener playPauseIconListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ignoreNextUpdate = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						// Logs the action about to happen, read before togglePlayback runs: "play"
						// when nothing is playing, "pause" otherwise.
						Analytics.logEvent(getActivity(), "player", !MusicPlayer.isCurrentlyPlaying() ? "play" : "pause");
					}
					MusicPlayer.togglePlayback();
					notifyQueueChanged();
				}
			}, 250);
		}
	};

	/**
	 * Refreshes the queue list shown in the bottom sheet.
	 */
	private void notifyQueueChanged() {
		// Looks up the queue sheet by its container id in the child fragment manager; nothing
		// happens if it is absent or has no adapter yet.
		PlayingQueueBottomSheetFragment queueFragment = (PlayingQueueBottomSheetFragment) this.getChildFragmentManager().findFragmentById(R.id.bottomsheet_fragment);
		if (queueFragment != null && queueFragment.queueAdapter != null) {
			queueFragment.queueAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onRefresh() {
		// Don't do anything
	}

	@Override
	public final void onPlaylistChanged() {
		// Do nothing
	}

	@Override
	public final void onMetaChanged() {
		// currentId is refreshed even when ignoreNextUpdate skips the title and cover block.
		currentId = MusicPlayer.getCurrentTrackId();
		if (!ignoreNextUpdate) {
			if (titleText != null) {
				titleText.setText(MusicPlayer.getCurrentTrackName());
				if (!titleText.isSelected()) {
					titleText.setSelected(true);
				}
			}
			//获取当前歌曲ID
			long trackId = MusicPlayer.getCurrentTrackId();

			// Cover work runs only when the flipper is bound and the track id changed since the
			// last handled one.
			if (coverFlipper != null && lastTrackId != trackId) {
				lastTrackId = trackId;

				// The new track is matched against the neighbour ids stored by the previous cover
				// update: equal to the old previous id means a step back, equal to the old next id
				// a step forward. The neighbour ids are then refreshed for the new track.
				int switchPrevAction = 0;
				if (previousTrackId == trackId) {
					switchPrevAction = 1;
				}
				int switchNextAction = 0;
				if (nextTrackId == trackId) {
					switchNextAction = 1;
				}
				nextTrackId = MusicPlayer.getNextTrackId();
				previousTrackId = MusicPlayer.getPreviousTrackId();

				// If neither matched, for example on the first update or after a jump past the
				// neighbours, updateCoverArt reloads all three covers instead.
				if (switchNextAction != 0 || switchPrevAction != 0) {

					// When both flags are set because the old previous and next ids were equal,
					// the backward direction wins here and in the swap below.
					ImageUtils.slideFlipper(coverFlipper, switchPrevAction != 0);

					// Rotates the cached bitmaps so the one already loaded for the neighbour
					// becomes current; the vacated slot stays null until the loader below fills
					// it.
					if (switchPrevAction != 0) {
						Bitmap temp = currentCover;
						currentCover = previousCover;
						nextCover = temp;
						previousCover = null;
					} else {
						Bitmap temp = currentCover;
						currentCover = nextCover;
						previousCover = temp;
						nextCover = null;
					}
					// Uses the cached bitmap for the blurred background when it exists; otherwise
					// ImageUtils loads the cover itself.
					if (currentCover != null) {
						ImageUtils.setBlurredCover(getActivity(), coverImage, currentCover);
					} else {
						ImageUtils.loadBlurredCover(getActivity(), coverImage);
					}

					// Picks the child one step past the shown one in the direction of travel for
					// the new neighbour's art. With 3 children and child 1 shown, forward gives
					// (1+1)%3=2 and backward (1-1+3)%3=0; adding numChildren keeps the backward
					// index non-negative.
					int targetChild = 0;
					int shownChild = coverFlipper.getDisplayedChild();
					int numChildren = coverFlipper.getChildCount();
					long albumId;
					if (switchPrevAction == 0) {
						targetChild = (shownChild + 1) % numChildren;
						albumId = MusicPlayer.getAlbumIdForTrack(MusicPlayer.getNextTrackId());
					} else {
						targetChild = (shownChild - 1 + numChildren) % numChildren;
						albumId = MusicPlayer.getAlbumIdForTrack(MusicPlayer.getPreviousTrackId());
					}
					String uri = MusicUtils.getAlbumArtUri(albumId).toString();
					// Captured so the shared callbacks fill previousCover or nextCover, whichever
					// slot the rotation emptied.
					final boolean prevImage = switchPrevAction != 0;
					final ImageView imageView = (ImageView) coverFlipper.getChildAt(targetChild);
					DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
					options.cacheInMemory(true);
					options.cacheOnDisk(true);
					options.showImageOnFail(R.drawable.ic_lockscreen_album_default);
					options.imageScaleType(ImageScaleType.EXACTLY);
					ImageLoader.getInstance().displayImage(
							uri,
							imageView,
							options.bitmapConfig(Bitmap.Config.RGB_565).build(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String s, View view, FailReason failReason) {
									// On failure the slot is cleared and the view shows the
									// default album drawable.
									if (prevImage) {
										previousCover = null;
									} else {
										nextCover = null;
									}
									imageView.setImageResource(R.drawable.ic_lockscreen_album_default);
								}
								@Override
								public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
									if (prevImage) {
										previousCover = loadedImage;
									} else {
										nextCover = loadedImage;
									}
								}
							}
					);
				} else {
					updateCoverArt();
				}
			}
		}
		ignoreNextUpdate = false;
		// The button animates only when its played flag disagrees with the player, so repeated
		// updates do not replay the animation.
		if (playPauseButton != null) {
			if (MusicPlayer.isCurrentlyPlaying()) {
				if (!playPauseButton.played) {
					playPauseButton.setPlayed(true);
					playPauseButton.startPlayPauseAnimation();

				}
			} else {
				if (playPauseButton.played) {
					playPauseButton.setPlayed(false);
					playPauseButton.startPlayPauseAnimation();
				}
			}
		}

		if (playPauseIcon != null) {
			updatePlayPauseIcon();
		}

		// Set the artist name
		if (artistText != null) {
			artistText.setText(MusicPlayer.getCurrentArtistName());
		}
		// Set the total time
		if (durationText != null && getActivity() != null) {
			// The millisecond duration is divided by 1000 because formatDuration is given whole
			// seconds here, as in the progress loop.
			durationText.setText(MusicUtils.formatDuration(getActivity(),
					MusicPlayer.getDurationMs() / 1000));
		}

		// Set the progress bar
		if (progressBar != null) {
			// The seek bar works in milliseconds: max is the duration and progressUpdater sets
			// progress to the position, both cast to int.
			progressBar.setMax((int) MusicPlayer.getDurationMs());
			if (progressUpdater != null) {
				// Removing pending posts first keeps one progress loop running; its first tick
				// comes 10 ms later.
				progressBar.removeCallbacks(progressUpdater);
			}
			progressBar.postDelayed(progressUpdater, 10);
		}
		if (digitHourTens != null) {
			// Each call makes a new Handler and posts the digit loop 600 ms later; the loop then
			// reposts itself through digitHandler.
			digitHandler = new Handler();
			digitHandler.postDelayed(digitUpdater, 600);
		}

		updateRepeatButton(false);

		// Reloads the queue sheet's contents when that child fragment exists.
		PlayingQueueBottomSheetFragment queueFragment = (PlayingQueueBottomSheetFragment) this.getChildFragmentManager().findFragmentById(R.id.bottomsheet_fragment);
		if (queueFragment != null) {
			queueFragment.loadQueue();
		}
	}

	/**
	 * 更新进度条
	 */
	public Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Position and max are both milliseconds, so the position maps straight to progress;
			// the elapsed text shows whole seconds.
			if (progressBar != null) {
				long currentPosition = MusicPlayer.getPositionMillis();
				progressBar.setProgress((int) currentPosition);

				if (elapsedText != null && getActivity() != null) {
					elapsedText.setText(MusicUtils.formatDuration(
							getActivity(), currentPosition / 1000));
				}
			}
			// Reschedules every 50 ms only while playing and not dragging. Otherwise the loop
			// stops until onMetaChanged or the seek bar listener posts it again.
			if (MusicPlayer.isCurrentlyPlaying() && !seeking) {
				progressBar.postDelayed(progressUpdater, 50);
			}
		}
	};

	/**
	 * Updates the digits on the player screen of the elapsed time.
	 */
	int[] digitValues = {0, 0, 0, 0, 0};
	/**
	 * digitValues holds the last value shown on each digit view, index 0 hour tens through 4
	 * second tens; the setters compare against it and animate only changes.
	 */
	public Runnable digitUpdater = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null) {
				// Subtracting 48, the char code of '0', turns each digit character into its
				// number; the layout below is chosen by the string's length.
				String durationStr = MusicUtils.formatDuration(getActivity(), MusicPlayer.getPositionMillis() / 1000);
				// Set digit based on the current song position.
				if (durationStr.length() < 5) {
					digitHourTens.setVisibility(View.GONE);
					digitHourOnes.setVisibility(View.GONE);
					colonText.setVisibility(View.GONE);
					setMinTens(durationStr.charAt(0) - 48);
					setMinOnes(durationStr.charAt(2) - 48);
					setSecTens(durationStr.charAt(3) - 48);
				} else if (durationStr.length() == 5) {
					digitHourTens.setVisibility(View.GONE);
					colonText.setVisibility(View.GONE);
					digitHourOnes.setVisibility(View.VISIBLE);
					setHourOnes(durationStr.charAt(0) - 48);
					setMinTens(durationStr.charAt(1) - 48);
					setMinOnes(durationStr.charAt(3) - 48);
					setSecTens(durationStr.charAt(4) - 48);
				} else {
					digitHourTens.setVisibility(View.VISIBLE);
					colonText.setVisibility(View.VISIBLE);
					int hourTens = durationStr.charAt(0) - 48;
					if (hourTens != digitValues[0]) {
						animateDigitChange(digitHourTens, digitValues[0], hourTens);
						digitValues[0] = hourTens;
					}
					setHourOnes(durationStr.charAt(2) - 48);
					setMinTens(durationStr.charAt(3) - 48);
					setMinOnes(durationStr.charAt(5) - 48);
					setSecTens(durationStr.charAt(6) - 48);
				}
				// Reposts itself every 600 ms; the loop ends once getActivity returns null.
				digitHandler.postDelayed(this, 600);
			}
		}
	};

	/**
	 * Returns the timestamp of the offset when you start dragging the Progress
	 * Bar.
	 */
	String dragStartTime;

	ImageView repeatButton;

	ImageView shuffleButton;

	/**
	 * 更新播放模式按钮
	 * @param logToAnalytics true to log analytics when the repeat state changed,
	 *            false otherwise.
	 */
	public final void updateRepeatButton(boolean logToAnalytics) {
		// Does nothing until the button is bound or while the fragment has no activity.
		if (repeatButton != null && getActivity() != null) {
			final int repeatMode = MusicPlayer.getRepeatMode();
			final int shuffleMode = MusicPlayer.getShuffleMode();
			// repeat_all_bg is the fallback: it stays for mode 2 and for any other mode whose
			// shuffle mode is neither 1 nor 2.
			int drawableId = R.drawable.repeat_all_bg;
			switch (repeatMode) {
				case 2:
					// Only click-driven calls log, so onMetaChanged's calls never send analytics.
					if (logToAnalytics) {
						if (isAdded()) {
							Analytics.logEvent(getActivity(), "player",
									"repeat");
						}
					}
					break;
				case 1:
					drawableId = R.drawable.repeat_one_bg;
					if (logToAnalytics) {
						if (isAdded()) {
							Analytics.logEvent(getActivity(), "player",
									"repeatOne");
						}
					}
					break;
				default:
					switch (shuffleMode) {
						case 1:
						case 2:
							drawableId = R.drawable.ic_player_shuffle;
							if (logToAnalytics) {
								if (isAdded()) {
									Analytics.logEvent(getActivity(), "player",
											"shuffle");
								}
							}
							break;
					}
					break;
			}
			repeatButton.setImageResource(drawableId);
			// The click listener is replaced on every call; each click cycles the mode in
			// MusicPlayer and redraws with logging on.
			repeatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicPlayer.cycleRepeatMode();
					updateRepeatButton(true);
				}
			});
		}
	}
	ImageView playPauseIcon;
	/**
	 * 播放/暂停按钮
	 */
	PlayPauseButton playPauseButton;
	/**
	 * 更新播放/暂停按钮
	 */
	public final void updatePlayPauseIcon() {
		// Requires playPauseIcon to be set. onMetaChanged checks this before calling.
		if (MusicPlayer.isCurrentlyPlaying()) {
			playPauseIcon.setImageResource(R.drawable.ic_player_pause);
		} else {
			playPauseIcon.setImageResource(R.drawable.ic_player_play);
		}
	}

	/**
	 * Copies the current track id into PlayingQueueAdapter's static currentSongId; both skip
	 * listeners call this right after skipping.
	 */
	public static void syncQueueState() {
		PlayingQueueAdapter.currentSongId = MusicPlayer.getCurrentTrackId();
	}

	ImageView nextButton;
	ImageView prevButton;

	/**
	 * 跳转按钮
	 */
	View skipPreviousArea;
	View skipNextArea;
	View backArea;
	View queueArea;

	/**
	 * Unlike animateDigitChange, an InvalidParameterException from getFrames is not caught here
	 * and reaches the caller.
	 */
	public static void animateDigit(final DigitView digit, final int value) {
		// Animates from the frames for -1 to digit value over 400 ms.
		float[][] frames1 = DigitFrames.getFrames(-1);
		float[][] frames2 = DigitFrames.getFrames(value);
		ObjectAnimator animator = ObjectAnimator.ofObject(digit, DigitView.digitProperty, new DigitEvaluator(), frames1, frames2);
		animator.setDuration(400);
		animator.start();
	}

	/**
	 * Morphs the digit from fromValue to toValue over 400 ms. If getFrames throws
	 * InvalidParameterException, the digit is left as it was, yet the callers still record toValue.
	 */
	public static void animateDigitChange(final DigitView digit, final int fromValue, final int toValue) {
		try {
			float[][] frames1 = DigitFrames.getFrames(fromValue);
			float[][] frames2 = DigitFrames.getFrames(toValue);
			ObjectAnimator animator = ObjectAnimator.ofObject(digit, DigitView.digitProperty, new DigitEvaluator(), frames1, frames2);
			animator.setDuration(400);
			animator.start();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The four setters share one pattern: animate from the cached value in digitValues to the new
	 * one, then record it, skipping equal values; this one uses index 1.
	 */
	public final void setHourOnes(final int value) {
		if (value != digitValues[1]) {
			animateDigitChange(digitHourOnes, digitValues[1], value);
			digitValues[1] = value;
		}
	}

	public final void setMinTens(final int value) {
		if (value != digitValues[2]) {
			animateDigitChange(digitMinTens, digitValues[2], value);
			digitValues[2] = value;
		}
	}

	public final void setMinOnes(final int value) {
		if (value != digitValues[3]) {
			animateDigitChange(digitMinOnes, digitValues[3], value);
			digitValues[3] = value;
		}
	}

	public final void setSecTens(final int value) {
		if (value != digitValues[4]) {
			animateDigitChange(digitSecTens, digitValues[4], value);
			digitValues[4] = value;
		}
	}

	/**
	 * Queue Fragment Bar
	 */
	BottomSheetLayout bottomSheet;
	//进度条
	SeekBar progressBar;
	LinearLayout controlsLayout;
	/**
	 * 歌名
	 */
	TextView titleText;
	/**
	 * 歌手
	 */
	TextView artistText;
	/**
	 * 歌曲持续时间
	 */
	TextView durationText;
	/**
	 * 歌曲已播放时间
	 */
	TextView elapsedText;
	DigitView digitHourTens;
	DigitView digitHourOnes;
	DigitView digitMinTens;
	DigitView digitMinOnes;
	DigitView digitSecTens;
	/**
	 * 冒号
	 */
	TextView colonText;
	RelativeLayout digitsLayout;

	// true while the progress bar is being dragged
	boolean seeking = false;

	View queueAnchor;

	/**
	 * 背景图
	 */
	ImageView coverImage;

	ViewFlipper coverFlipper;

	/**
	 * Bitmaps for the shown cover and its two flipper neighbours, set by loader callbacks and
	 * rotated by onMetaChanged so a one-step move can reuse them for the background.
	 */
	private Bitmap currentCover = null;
	Bitmap nextCover = null;
	Bitmap previousCover = null;
	/**
	 * Neighbour track ids written by updateCoverArt and onMetaChanged and compared with the new
	 * track id on each change.
	 */
	private long nextTrackId = -2;
	private long previousTrackId = -3;

	/**
	 * Loads the current, previous and next album art into the shown flipper child and the children
	 * before and after it, and stores the neighbour ids onMetaChanged compares against. Each
	 * callback fills its matching bitmap field; only the current cover sets the blurred
	 * background. numChildren is a divisor, so the flipper needs at least one child; with exactly
	 * one, all three loads target the same view.
	 */
	final void updateCoverArt() {
		if (coverFlipper != null) {
			nextTrackId = MusicPlayer.getNextTrackId();
			previousTrackId = MusicPlayer.getPreviousTrackId();
			int numChildren = coverFlipper.getChildCount();
			String uri = MusicUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString();
			int shownChild = coverFlipper.getDisplayedChild();
			final ImageView imageView = (ImageView) coverFlipper.getChildAt(shownChild);
			DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
			options.cacheInMemory(true);
			options.cacheOnDisk(true);
			options.showImageOnFail(R.drawable.ic_lockscreen_album_default);
			options.imageScaleType(ImageScaleType.EXACTLY);
			ImageLoader.getInstance().displayImage(
					uri,
					imageView,
					options.bitmapConfig(Bitmap.Config.RGB_565).build(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							currentCover = null;
							imageView.setImageResource(R.drawable.ic_lockscreen_album_default);
							// On failure the background gets the default blurred image instead of
							// a blur of the fallback icon.
							coverImage.setImageResource(R.drawable.img_cover_default_blur);
						}
						@Override
						public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
							currentCover = loadedImage;
							ImageUtils.setBlurredCover(getActivity(), coverImage, loadedImage);
						}
					}
			);
			// Child before the shown one, wrapping: with 3 children and child 0 shown,
			// (0-1+3)%3=2.
			int targetChild = (shownChild - 1 + numChildren) % numChildren;
			final ImageView previousImageView = (ImageView) coverFlipper.getChildAt(targetChild);
			// nextUri holds the previous track's art here and is reassigned to the next track's
			// below.
			String nextUri = MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumIdForTrack(previousTrackId)).toString();
			DisplayImageOptions.Builder previousOptions = new DisplayImageOptions.Builder();
			previousOptions.cacheInMemory(true);
			previousOptions.cacheOnDisk(true);
			previousOptions.showImageOnFail(R.drawable.ic_lockscreen_album_default);
			previousOptions.imageScaleType(ImageScaleType.EXACTLY);
			ImageLoader.getInstance().displayImage(
					nextUri,
					previousImageView,
					previousOptions.bitmapConfig(Bitmap.Config.RGB_565).build(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							previousCover = null;
							previousImageView.setImageResource(R.drawable.ic_lockscreen_album_default);
						}
						@Override
						public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
							previousCover = loadedImage;
						}
					}
			);
			targetChild = (shownChild + 1) % numChildren;
			final ImageView nextImageView = (ImageView) coverFlipper.getChildAt(targetChild);
			nextUri = MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumIdForTrack(nextTrackId)).toString();
			DisplayImageOptions.Builder nextOptions = new DisplayImageOptions.Builder();
			nextOptions.cacheInMemory(true);
			nextOptions.cacheOnDisk(true);
			nextOptions.showImageOnFail(R.drawable.ic_lockscreen_album_default);
			nextOptions.imageScaleType(ImageScaleType.EXACTLY);
			ImageLoader.getInstance().displayImage(
					nextUri,
					nextImageView,
					nextOptions.bitmapConfig(Bitmap.Config.RGB_565).build(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							nextCover = null;
							nextImageView.setImageResource(R.drawable.ic_lockscreen_album_default);
						}
						@Override
						public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
							nextCover = loadedImage;
						}
					}
			);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; it carries the ad fade so
	 * onDestroy can cancel it.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Replaced by each onMetaChanged call; digitUpdater reposts through whichever handler the
	 * field holds at that moment.
	 */
	Handler digitHandler;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (trafficTracker != null) {
			trafficTracker.stop();
		}
		// Unregisters from the same id 11 used in onCreate and drops any fade still waiting on
		// uiHandler.
		if (adLoader != null) {
			adLoader.removeListener(11, adListener);
			uiHandler.removeCallbacks(adFadeRunnable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
	}

	CoverOverlayView coverOverlay;
	NativeAd cachedAd;
	AdManager adLoader;
	Ad currentAd;
	boolean fadingAd;

	AdListener adListener = new AdListener() {
		@Override
		public void onAdError(AdError errorCode) {

		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Each load replaces currentAd, but cachedAd keeps the first native ad object until a
			// finished fade clears it.
			currentAd = ad;
			// Removing the pending fade first means a burst of loads yields one fade, 2 seconds
			// after the last one.
			uiHandler.removeCallbacks(adFadeRunnable);
			if (cachedAd == null) {
				cachedAd = (NativeAd) currentAd.getAdObject();
			}
			uiHandler.postDelayed(adFadeRunnable, 2000); // wait 2 seconds
		}

		@Override
		public void onAdClicked(Ad ad) { }

		@Override
		public void onAdClosed(Ad ad) { }
	};

	private Runnable adFadeRunnable = new Runnable() {
		@Override
		public void run() {
			// Shows the ad, then fades coverOverlay's alpha from 0 to 1 over 500 ms with
			// deceleration.
			if (currentAd != null) {
				currentAd.show();
				fadeAnimator = ObjectAnimator.ofFloat(coverOverlay, "alpha", 0, 1);
				fadeAnimator.setInterpolator(new DecelerateInterpolator());
				fadeAnimator.setDuration(500);
				fadeAnimator.addListener(
						new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								// The overlay is bound to cachedAd with the first tracker's click
								// id only when a native ad is cached; fadingAd stays true while
								// the fade runs.
								if (cachedAd != null) {
									coverOverlay.showAd(cachedAd, 11, currentAd.getAdInfo().trackers.get(0).clickId);
								}
								coverOverlay.setVisibility(View.VISIBLE);
								fadingAd = true;
							}
							@Override
							public void onAnimationEnd(Animator animation) {
								coverOverlay.setVisibility(View.VISIBLE);
								// Clearing cachedAd lets the next onAdLoaded cache a fresh ad
								// object.
								cachedAd = null;
								fadingAd = false;
							}
							@Override
							public void onAnimationCancel(Animator animation) {
								fadingAd = false;
							}
							@Override
							public void onAnimationRepeat(Animator animation) { }
						});
				fadeAnimator.start();
			}
		}
	};
}
