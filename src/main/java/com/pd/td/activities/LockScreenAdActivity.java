/*
 * Shows a full-screen page over the lock screen with the current track, blurred album art, a
 * clock, play/pause/previous/next controls and a swipeable native ad. onCreate sets up the window,
 * measures the screen, builds the ad tag bitmap, binds to the music service and asks AdManager for
 * an ad under key 1. The listener passes each loaded NativeAd to showAd, which builds an
 * AdContainerView inside adContent. Playback broadcasts (registered from onStart to onStop) and
 * the service connection both lead to updateNowPlaying, which refreshes the text, the cover and
 * the play/pause icon. A time-tick receiver on the application context keeps the clock current
 * until onDestroy releases everything.
 */
package com.pd.td.activities;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.facebook.ads.NativeAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fw.basemodules.AppConfig;
import com.fw.basemodules.ad.model.AdError;
import com.fw.basemodules.ad.base.AdUtils;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.report.model.TrackingEvent;
import com.fw.basemodules.tracking.Tracker;
import com.pd.analytics.Analytics;
import com.pd.td.ITimberService;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.util.DeviceUtils;
import com.pd.td.util.ImageUtils;
import com.pd.td.util.MusicUtils;
import com.pd.td.view.AdContainerView;
import com.pd.td.view.LoadingView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LockScreenAdActivity extends SwipeBackActivity implements ServiceConnection, View.OnClickListener, AlbumDetailListener {

    /**
     * Created while the activity is constructed on the main thread, so the button actions posted
     * to it run on the UI thread.
     */
    private Handler handler = new Handler();
    private ObjectAnimator slideAnimator;
    private ImageView backgroundCover;
    private TextView timeText, dateText, songTitle, artistText, durationText, openHintText;
    private ImageView playPauseButton, previousButton, nextButton;
    private SwipeBackLayout swipeLayout;
    private PlaybackStateReceiver playbackReceiver;
    /**
     * Set just before togglePlayback so the refresh that follows keeps the shown title;
     * updateNowPlaying clears it again at its end.
     */
    private boolean suppressTitleUpdate = false;
    private boolean unusedFlag = false;

    /**
     * Follows the last screen-off or screen-on action passed to updateNowPlaying.
     */
    private boolean screenOn = true;
    private BroadcastReceiver timeTickReceiver;
    /**
     * Application context used both to register and to unregister the time-tick receiver; the two
     * calls must use the same context.
     */
    private Context appContext;
    /**
     * Smaller display dimension in pixels, so it is the same in either orientation; used for the
     * ad cover height and for scaling in sampleBackgroundPixel.
     */
    private int screenShortSide;
    PowerManager powerManager;
    private LoadingView loadingView;
    AdManager adLoader;
    Ad currentAdData;
    private NativeAd currentAd;
    AdContainerView adView;
    View adForeground;

    private MusicPlayer.ServiceBinding playerBinding;
    /**
     * When true, the delayed previous and next actions return without skipping or logging.
     */
    private boolean actionsBlocked = false;
    /**
     * Bottom-right quarter of a filled circle, set as the background of each ad's tag.
     */
    private Bitmap adTagBitmap;
    private RelativeLayout adContent;
    private int screenLongSide;
    /**
     * Ad cover height in pixels, keeping a 1024:500 ratio to the ad width between the margins.
     */
    private int coverHeight;
    private int horizontalMargin;
    /**
     * Playback position in milliseconds, read in onCreate and on each updateNowPlaying.
     */
    long trackPosition = 0;

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMetaChanged() {
        // A null action leaves screenOn unchanged and refreshes only the track details.
        this.updateNowPlaying(null);
    }

    @Override
    public void onPlaylistChanged() {

    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the service interface in the shared static field so MusicPlayer calls reach the
        // service, then refreshes now that track data can be read.
        MusicPlayer.playerService = ITimberService.Stub.asInterface(service);
        updateNowPlaying(null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so later MusicPlayer calls find no service.
        MusicPlayer.playerService = null;
    }

    /**
     * Holds the activity weakly so the registered receiver does not keep it alive; broadcasts
     * arriving after the activity is collected are ignored. Meta and play-state changes both
     * refresh the page, refresh and playlist actions do nothing, and a track error shows a short
     * toast.
     */
    private static final class PlaybackStateReceiver extends BroadcastReceiver {

        private final WeakReference<LockScreenAdActivity> activityRef;

        public PlaybackStateReceiver(final LockScreenAdActivity activity) {

            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            LockScreenAdActivity activity = activityRef.get();
            if (activity != null) {
                if (action.equals("com.naman14.timber.metachanged")) {
                    activity.onMetaChanged();
                } else if (action.equals("com.naman14.timber.playstatechanged")) {
                    activity.onMetaChanged();
                } else if (action.equals("com.naman14.timber.refresh")) {

                } else if (action.equals("com.naman14.timber.playlistchanged")) {

                } else if (action.equals("com.naman14.timber.trackerror")) {
                    Toast.makeText(activity, context.getString(R.string.error_playing_track), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView: a keyguard-dialog window that shows over
        // the lock screen, asks to dismiss the keyguard and lets content draw under translucent
        // status and navigation bars.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Sticky immersive mode hides the navigation bar; a swipe from the edge brings it back for
        // a moment and it hides again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        horizontalMargin = getResources().getDimensionPixelSize(R.dimen.ad_margin_left);

        appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        // The image loader must be initialised before loadCoverArt and showAd call
        // ImageLoader.getInstance().
        ImageUtils.initImageLoader(this);

        setContentView(R.layout.activity_lockscreen_ad);
        trackPosition = MusicPlayer.getPositionMillis();

        swipeLayout = getSwipeBackLayout();
        // SwipeBackActivity finishes the page when it is dragged off; here the drag is tracked
        // from the left edge.
        swipeLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        swipeLayout.setWholeDragable(true);

        backgroundCover = (ImageView) findViewById(R.id.background_cover);
        timeText = (TextView) findViewById(R.id.time);
        dateText = (TextView) findViewById(R.id.date);
        songTitle = (TextView) findViewById(R.id.song_title);
        artistText = (TextView) findViewById(R.id.artist);
        playPauseButton = (ImageView) findViewById(R.id.playpause);
        previousButton = (ImageView) findViewById(R.id.previous);
        nextButton = (ImageView) findViewById(R.id.next);
        adContent = (RelativeLayout) findViewById(R.id.ad_content);
        openHintText = (TextView) findViewById(R.id.open_hint);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);
        // Worked example: a 1080x1920 display with a 48 px margin gives (1080 - 96) / 1024 * 500 =
        // 480.47, truncated to 480.
        coverHeight = (int) ((screenShortSide - horizontalMargin * 2) / 1024.0 * 500.0);

        int[] location = new int[2];
        // Falls back to a fixed colour inside the helper when the cover drawable is not a
        // BitmapDrawable.
        int bgColor = sampleBackgroundPixel(backgroundCover.getDrawable(), location[1]);

        int tagSize = getResources().getDimensionPixelSize(R.dimen.ad_tag_size);

        // A rounded rect whose corner radius is half its side is a circle, so the canvas holds a
        // circle of diameter 2 * tagSize; with tagSize 20 the bitmap is 40x40 and the crop below
        // keeps pixels 20..39 on both axes.
        Bitmap tagTempBitmap = Bitmap.createBitmap(tagSize * 2, tagSize * 2, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tagTempBitmap);

        // As an int, any colour with alpha of 0x80 or more is negative, so an opaque sample such
        // as 0xFF0D1926 becomes 0xCC000000; colours with lower alpha are kept.
        bgColor = bgColor <  0 ? 0xCC000000 : bgColor;
        Paint mPaint = new Paint();
        mPaint.setColor(bgColor);
        Rect rect =  new Rect(0, 0, tagSize * 2, tagSize * 2);
        RectF rectf = new RectF(rect);
        mPaint.setAntiAlias(true);
        float radius = tagSize;
        tempCanvas.drawRoundRect(rectf, radius, radius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tempCanvas.drawBitmap(tagTempBitmap, rect, rect, mPaint);

        adTagBitmap = Bitmap.createBitmap(tagTempBitmap, tagSize, tagSize, tagSize, tagSize);

        ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.slide_to_unlock);
        // The slide-to-unlock hint shimmers in 2000 ms cycles.
        shimmerFrameLayout.setDuration(2000);
        shimmerFrameLayout.startShimmerAnimation();

        // Each control is null-checked before a listener is attached.
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(this);
		}
		if (previousButton != null) {
            previousButton.setOnClickListener(this);
		}
		if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        loadCoverArt();
        // Let the swipe layout hand touches on the ad over to the ad itself
        getSwipeBackLayout().setTouchInterceptListener(new SwipeBackLayout.TouchInterceptListener() {

            @Override
            public boolean keepTouch(MotionEvent event) {
                // While the ad container is in touchAdMode the swipe layout keeps no touch;
                // otherwise it keeps only touches whose raw screen point lies inside adView, and
                // with no ad shown the answer is false.
                if (adView != null && adView.touchAdMode) {
                    return false;
                }
                return isPointInView(event.getRawX(), event.getRawY(), adView);
            }
        });

        // ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in code;
        // onDestroy unregisters this one.
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    updateClock();
                }
            }
        };
        appContext.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Set the clock at once, since the first tick can be up to a minute away.
        updateClock();
        // Track details fill in when onServiceConnected runs; the binding is kept so onDestroy can
        // unbind.
        playerBinding = MusicPlayer.bindToService(this, this);
        // Created here but registered only in onStart.
        playbackReceiver = new PlaybackStateReceiver(this);

        adLoader = AdManager.getInstance(this);
        // The key 1 has to match the one passed to loadAd, release and removeListener.
        adLoader.addListener(1, adListener);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (adLoader != null) {
            // The ad arrives later through adListener.onAdLoaded under the same key.
            adLoader.loadAd(1);
        }

        // During a call the page finishes and the refresh is skipped.
        if (!finishIfNotAllowed()) {
            updateNowPlaying(getIntent().getAction());
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Errors are ignored, so no ad appears; a loaded ad's object is cast to NativeAd, and any
     * other type would throw ClassCastException.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdError(AdError errorCode) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            currentAdData = ad;
            currentAd = (NativeAd) ad.getAdObject();
            showAd(currentAd, ad.getPlacement());
        }
    };

    /**
     * Writes the date as full weekday, full month and two-digit day in the default locale, then
     * the time. Any exception in the time part leaves the time text unchanged, though the date has
     * already been set.
     */
    public void updateClock() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM dd");
        String formattedDate = df.format(c.getTime());
        dateText.setText(formattedDate);

        try {
            int currentMinute = c.get(Calendar.MINUTE);
            String strTimeFormat = android.provider.Settings.System.getString(
                    appContext.getContentResolver(),
                    android.provider.Settings.System.TIME_12_24);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            String amPm = "";
            // Any value other than "12", including null when the user never chose, gives 24-hour
            // time. 12-hour time runs 12, 1 to 11 with the AM/PM marker: 14:05 shows as "02:05 PM",
            // and 00:30 as "12:30 AM".
            if (!TextUtils.isEmpty(strTimeFormat) && strTimeFormat.equals("12")) {
                hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
                amPm = " " + new java.text.DateFormatSymbols().getAmPmStrings()[c.get(Calendar.AM_PM)];
            }

            // Both fields are zero-padded to two digits: 7:05 in 24-hour time shows as "07:05".
            String minute = String.format("%02d", currentMinute);
            String hourStr = String.format("%02d", hour);

            timeText.setText(hourStr + ":" + minute + amPm);

        } catch (Exception e) {

        }
    }

    /**
     * Builds the album art URI from the current album id and loads it with memory and disk
     * caching, decoded as RGB_565 (no alpha, two bytes per pixel). A failure paints the background
     * with a colour resource; a success sets a blurred cover. Called from onCreate and from every
     * updateNowPlaying, so repeated refreshes of one album can be served from the cache.
     */
    private void loadCoverArt() {
        String albumArt = MusicUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.color.lock_playing_color);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions options = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().loadImage(albumArt, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        backgroundCover.setImageResource(R.color.lock_playing_color);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageUtils.setBlurredCover(LockScreenAdActivity.this, backgroundCover, loadedImage);
                    }
                });
    }

    /**
     * A fresh launch while the page is running arrives here, and its action is passed on so screen
     * on/off actions update screenOn.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!finishIfNotAllowed()) {
            updateNowPlaying(intent.getAction());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        // These five actions are what PlaybackStateReceiver distinguishes.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.naman14.timber.playstatechanged");
        filter.addAction("com.naman14.timber.metachanged");
        filter.addAction("com.naman14.timber.refresh");
        filter.addAction("com.naman14.timber.playlistchanged");
        filter.addAction("com.naman14.timber.trackerror");
        // Registered on every onStart and removed on every onStop.
        registerReceiver(playbackReceiver, filter);
        // Resume the image loader engine
        ImageLoader.getInstance().resume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Matches the registration in onStart.
        unregisterReceiver(playbackReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Tears down in turn: the service binding, the playback receiver, the native ad, the
        // time-tick receiver, the loader's key 1 and listener, the animator and the ad's view
        // registration.
        super.onDestroy();

        if (playerBinding != null) {
            MusicPlayer.unbindFromService(playerBinding);
            playerBinding = null;
        }
        // The receiver was already removed in onStop, so this second unregister throws
        // IllegalArgumentException, which is caught here.
        try {
            unregisterReceiver(playbackReceiver);
        } catch (final Throwable e) {
        }
        if (currentAd != null) {
            try {
                currentAd.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uses the same application context the receiver was registered on.
        if (appContext != null && timeTickReceiver != null) {
            appContext.unregisterReceiver(timeTickReceiver);
        }
        if (adLoader != null) {
            // Released and removed under key 1, matching addListener and loadAd in onCreate, so a
            // later load does not call back into a finished activity.
            adLoader.release(1);
            adLoader.removeListener(1, adListener);
        }
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        // Skipped when a tap on a type 1 ad finished the page.
        if (registeredAd != null && !adClosed) {
            registeredAd.unregisterView();
        }
    }

    /**
     * action is an intent action or null. Besides refreshing the title, artist, duration,
     * position, cover and play/pause icon, a screen-off or screen-on action updates screenOn;
     * other actions leave it alone.
     */
    private void updateNowPlaying(String action) {

        if (songTitle != null && !suppressTitleUpdate) {
            songTitle.setText(MusicPlayer.getCurrentTrackName());
            // A TextView marquee scrolls only while the view is selected, so long titles start
            // scrolling here.
            if (!songTitle.isSelected()) {
                songTitle.setSelected(true);
            }
        }
        artistText.setText(MusicPlayer.getCurrentArtistName());
        if (durationText != null) {
            // Converts milliseconds to whole seconds before formatting: 215000 ms becomes 215 s.
            durationText.setText(MusicUtils.formatDuration(this, MusicPlayer.getDurationMs() / 1000));
        }

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn = true;
        } else {
            MusicPlayer.getPositionMillis();
        }
        trackPosition = MusicPlayer.getPositionMillis();

        loadCoverArt();

        // The icon shows the action a tap would take: pause while playing, play while paused.
        if (MusicPlayer.isCurrentlyPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_lockscreen_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_lockscreen_play);
        }
        // Cleared after one refresh, so only the refresh right after a toggle keeps the old title.
        suppressTitleUpdate = false;
    }

    // Handle click events for the various buttons
    public void onClick(View view) {
        // Each button posts its action to run 200 ms later on the main-thread handler.
        switch (view.getId()) {
            case R.id.playpause:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Logs the state about to be entered: while playing the status is "pause".
                        String status = !MusicPlayer.isCurrentlyPlaying() ? "play" : "pause";
                        Analytics.logEvent(LockScreenAdActivity.this, "playerLocker", status);

                        // Set before toggling so the refresh started by the play-state broadcast
                        // keeps the title.
                        suppressTitleUpdate = true;
                        MusicPlayer.togglePlayback();
                    }

                }, 200);
                break;

            case R.id.previous:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (actionsBlocked) {
                            return;
                        }
                        // Reads the track details before skipping, so the log describes the track
                        // being left; positions and durations are converted to seconds first.
                        String title = MusicPlayer.getCurrentTrackName();
                        String track = Analytics.formatPlaybackInfo(
                                MusicUtils.formatDurationLocale(LockScreenAdActivity.this, MusicPlayer.getPositionMillis() / 1000),
                                MusicUtils.formatDurationLocale(LockScreenAdActivity.this, MusicPlayer.getDurationMs() / 1000),
                                MusicPlayer.getCurrentTrackPath(),
                                TextUtils.isEmpty(title) ? "EMPTY" : title);
                        MusicPlayer.skipPrevious();
                        String info = "skipPrevious(" + track + ")";

                        Analytics.logEvent(LockScreenAdActivity.this, "playerLocker", info);
                    }

                }, 200);
                break;

            case R.id.next:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (actionsBlocked) {
                            return;
                        }
                        // Skips first and reads afterwards, so the logged details are those of the
                        // new track.
                        MusicPlayer.skipNext();
                        String title = MusicPlayer.getCurrentTrackName();
                        String track = Analytics.formatPlaybackInfo(
                                MusicUtils.formatDurationLocale(LockScreenAdActivity.this, MusicPlayer.getPositionMillis() / 1000),
                                MusicUtils.formatDurationLocale(LockScreenAdActivity.this, MusicPlayer.getDurationMs() / 1000),
                                MusicPlayer.getCurrentTrackPath(),
                                TextUtils.isEmpty(title) ? "EMPTY" : title);

                        String info = "skipNext(" + track + ")";
                        Analytics.logEvent(LockScreenAdActivity.this, "playerLocker", info);
                        DefaultPreferences pref = DefaultPreferences.getInstance(LockScreenAdActivity.this);
                        // Reads the counter, adds one and stores it under "historySongWasPlaySum";
                        // apply writes to disk asynchronously.
                        int prevWasPlay = pref.getHistorySongPlaySum();
                        prevWasPlay++;

                        pref.preferences.edit().putInt("historySongWasPlaySum", prevWasPlay).apply();
                    }

                }, 200);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true after finishing the page when DeviceUtils reports a call; callers then skip the
     * refresh.
     */
    private boolean finishIfNotAllowed() {
        if (DeviceUtils.isInCall(this)) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Set when a tap on a type 1 ad finishes the page; onDestroy then skips unregisterView.
     */
    boolean adClosed;
    /**
     * The ad last registered for interaction on adContent, unregistered in onDestroy unless
     * adClosed.
     */
    private NativeAd registeredAd;

    /**
     * A null ad is ignored. adContent's child at index 1 is the previous ad container: if it is
     * still visible the new ad is dropped, and if it is hidden it is removed and replaced. Type 1
     * ads differ throughout: sliding out keeps the view registration, a tap finishes the page, and
     * a clickable overlay covers the ad after one second.
     */
    public void showAd(final NativeAd ad, final String placement) {
        if (ad != null) {
            View view = adContent.getChildCount() > 1 ? adContent.getChildAt(1) : null;
            if (view != null) {
                if (view.getVisibility() == View.VISIBLE) {
                    return;
                }
                adContent.removeView(view);
            }

            final int adType = AdUtils.getAdType(ad);

            final AdContainerView adContainer = new AdContainerView(appContext);
            adView = adContainer;
            adForeground = adView.findViewById(R.id.adview_foreground);
            adContainer.setAdType(adType);
            adContainer.setOpenHintView(openHintText);
            // Sliding the ad out hides adContent and removes the container; only ads of a type
            // other than 1 are unregistered here.
            adContainer.setOnAdSlideListener(new AdContainerView.OnAdSlideListener() {
                @Override
                public void onAdSlideOut() {
                    if (adType != 1) {
                        ad.unregisterView();
                    }
                    adContent.setVisibility(View.GONE);
                    adContent.removeView(adContainer);
                }
            });
            ImageView cover = adContainer.getCover();
            ImageView icon = adContainer.getIcon();
            TextView name = adContainer.getName();
            TextView summary = adContainer.getSummary();
            TextView openBtn = adContainer.getOpenBtn();
            adContainer.getAdTagIcon();
            ((ImageView) adContainer.getAdTagBg()).setImageBitmap(adTagBitmap);

            // Fixes the cover height so its ratio to width follows coverHeight from onCreate.
            ViewGroup.LayoutParams coverParams = cover.getLayoutParams();
            coverParams.height = coverHeight;
            cover.setLayoutParams(coverParams);

            com.facebook.ads.NativeAd.Image adCover = ad.getAdCoverImage();
            // The cover image is loaded only when a URL is present; the icon is null-checked but
            // its URL is passed on as given.
            if (adCover != null && adCover.getUrl() != null) {
                ImageLoader.getInstance().displayImage(adCover.getUrl(), cover);
            }
            com.facebook.ads.NativeAd.Image adIcon = ad.getAdIcon();
            if (adIcon != null) {
                ImageLoader.getInstance().displayImage(adIcon.getUrl(), icon);
            }
            name.setText(ad.getAdTitle());
            summary.setText(ad.getAdSocialContext());
            openBtn.setVisibility(View.VISIBLE);
            openBtn.setText(ad.getAdCallToAction());
            // The container wraps its content with horizontalMargin on both sides.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(horizontalMargin, params.topMargin, horizontalMargin, params.bottomMargin);
            adContent.setVisibility(View.VISIBLE);
            adContent.addView(adContainer, params);
            registeredAd = ad;
            // Clears any earlier registration, then makes the whole adContent area the ad's
            // interaction target.
            ad.unregisterView();
            ad.registerViewForInteraction(adContent);
            Tracker tracker = AppConfig.getInstance(appContext).getTracker();
            // The tracking event carries the placement and ad type; it is skipped when no tracker
            // is configured.
            if (tracker != null) {
                TrackingEvent event = new TrackingEvent();
                event.eventType = 1;
                event.category = 1;
                event.placement = placement;
                event.adType = adType;
                tracker.track(event);
            }

            if (adContainer.touchAdMode) {
                ad.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On finger-up a type 1 ad finishes the page; returning false lets the ad
                        // still handle the touch.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (AdUtils.getAdType(ad) == 1) {
                                adClosed = true;
                                LockScreenAdActivity.this.finish();
                            }
                        }
                        return false;
                    }
                });
            } else {
                adContainer.setOnAdClickListener(new AdContainerView.OnAdClickListener() {
                    @Override
                    public void onAdClicked() {
                        if (AdUtils.getAdType(ad) == 1) {
                            adClosed = true;
                            LockScreenAdActivity.this.finish();
                        }
                    }
                });
            }
            if (adType == 1) {
                // After 1000 ms a type 1 ad is unregistered from adContent and an overlay sized to
                // the container is shown; tapping that overlay finishes the page.
                adForeground.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ad.unregisterView();
                        adForeground.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = adForeground.getLayoutParams();
                        layoutParams.width = adContainer.getWidth();
                        layoutParams.height = adContainer.getHeight();
                        adForeground.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AdUtils.getAdType(ad) == 1) {
                                    adClosed = true;
                                    LockScreenAdActivity.this.finish();
                                }
                            }
                        });

                    }
                }, 1000);
            } else {
                // Other ad types never show the overlay.
                adForeground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scales a screen point into bitmap coordinates, clamps it to the bitmap's bounds and returns
     * that pixel's ARGB value; x is fixed at 0. Example: a 540x960 bitmap on a 1080x1920 screen
     * maps y = 960 to 960 * 960 / 1920 = 480, and any y past the bottom becomes 959. A null or
     * non-bitmap drawable throws inside the try and yields the fixed colour 0xFF0D1926.
     */
    private int sampleBackgroundPixel(Drawable bg, int y) {
        int bgColor;
        try {
            Drawable drawable = bg;
            Bitmap bmapImg = ((BitmapDrawable) drawable).getBitmap();
            int xScale = bmapImg.getWidth();
            int yScale = bmapImg.getHeight();
            int x = 0;
            x = x * xScale / screenShortSide;
            y = y * yScale / screenLongSide;
            if (x < 0) {
                x = 0;
            } else if (x > bmapImg.getWidth() - 1) {
                x = bmapImg.getWidth() - 1;
            }
            if (y < 0) {
                y = 0;
            } else if (y > bmapImg.getHeight() - 1) {
                y = bmapImg.getHeight() - 1;
            }
            bgColor = bmapImg.getPixel(x, y);
        } catch (Exception e) {
            e.printStackTrace();
            bgColor = 0xFF0D1926;
        }
        return bgColor;
    }

    /**
     * Uses the view's on-screen position with strict bounds, so edge points count as outside: for
     * a 1000x500 view at (40, 300), x = 40 is outside and x = 41 inside. A null view gives false.
     */
    public static boolean isPointInView(float x, float y, View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            if (x > left && x < left + view.getWidth()
                    && y > top && y < top + view.getHeight()) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }
}
