/*
 * Runs the app's main music-library screen. onCreate reads the launching intent, sizes a
 * full-width launch ad and fills it from a cached native ad, then routes to the first screen. On
 * API 23 and later, routing waits for a storage and phone-state permission request. A map from
 * intent action strings to navigation runnables picks what opens first, and onNewIntent refreshes
 * the shared action, type and currentIntent before running the same routing again. The skip
 * button, the back key or a 4-second timer all end the launch ad through animateAdDismiss, which
 * moves and shrinks its icon, while onCreateOptionsMenu, onStop and onResume keep the "egg" menu
 * item in step with the ad. onCreate registers with the event bus and starts background tasks;
 * onDestroy undoes each of these.
 */
package com.pd.td.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.facebook.ads.NativeAd;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.model.AdResponse;
import com.fw.basemodules.ad.track.AdClickTracker;
import com.fw.basemodules.referrer.ReferrerStore;
import com.fw.basemodules.update.SelfUpdater;
import com.fw.basemodules.utils.BackgroundTask;
import com.fw.basemodules.utils.EggHelper;
import com.fw.basemodules.utils.PrefsStore;
import com.fw.basemodules.view.AudiBlV;
import com.pd.analytics.Analytics;
import com.pd.base.StorageScanner;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.components.SyncService;
import com.pd.td.events.RestartEvent;
import com.pd.td.events.TrackListEvent;
import com.pd.td.fragments.LibraryFragment;
import com.pd.td.fragments.PlaylistsFragment;
import com.pd.td.fragments.PlayingQueueBottomSheetFragment;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.models.Song;
import com.pd.td.permission.PermissionCallback;
import com.pd.td.permission.PermissionHelper;
import com.pd.td.referrer.ReferralChecker;
import com.pd.td.util.Dialogs;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseActivity {

    /**
     * Intent action that keys navigationActions and selects the ACTION_VIEW or ACTION_SEND
     * handling; onNewIntent overwrites it.
     */
    private String action;
    private String type;
    public DrawerLayout drawerLayout;
    /**
     * navigateToStartScreen looks the current action up here and falls back to the library when
     * there is no entry, including when the action is null.
     */
    private Map<String, Runnable> navigationActions = new HashMap<>();
    private SdCardScanTask sdCardScanTask;
    private SelfUpdater selfUpdater;
    /**
     * onDestroy sets this to null, and the album and artist runnables do nothing while it is null.
     */
    private Intent currentIntent;
    private boolean pendingEggRestore = false; // Set in onStop when the egg menu item was showing, so onResume can restore it
    private boolean darkTheme;
    /**
     * Receives track lists from onEvent(TrackListEvent); while it is null those events are
     * dropped.
     */
    public TrackListListener trackListener;
    /**
     * Placement id of the launch ad: read from the ad cache in onCreate, passed to click tracking
     * and released in onDestroy.
     */
    int adPlacement = 8;
    /**
     * Set when the launch ad gets an ACTION_UP touch; onCreateOptionsMenu then hides the egg item.
     * onDestroy resets it.
     */
    boolean eggTouched = false;

    private AlbumDetailState albumDetailState;

    NativeAd nativeAd;
    /**
     * Main-thread handler that holds the launch ad's 4-second hide timer; animateAdDismiss and
     * onDestroy remove that timer from it.
     */
    private Handler handler = new Handler();
    private EggHelper.Callback eggCallback = new EggHelper.Callback() {
    };

    private int screenWidth;
    /**
     * Height of the launch ad cover: the screen width scaled by 500/1024, set in onCreate.
     */
    private int adHeight;

    /**
     * Set through the public trackListener field to receive each non-empty list carried by a
     * TrackListEvent.
     */
    public interface TrackListListener {
        void onTracksLoaded(List<Song> tracks);
    }

    //Egg animation
    public BottomSheetLayout bottomSheet;
    private AudiBlV balloonView;
    public View queueContainer;
    EggHelper eggHelper;
    Menu optionsMenu;
    MenuItem eggMenuItem;
    /**
     * Inflated once in onCreate and used as the egg menu item's action view. It also shows the ad
     * icon bitmap and is registered as a clickable part of the native ad.
     */
    View eggView;
    private AdManager adManager;

    //Launch Ad
    public View adRootContainer;
    public View adTopContainer;
    public View adImageContainer;
    public View adTextContainer;
    public ImageView adCoverImage;
    public ImageView adIcon;
    public TextView adTitle;
    public TextView adSummary;
    public TextView adAction;
    public TextView adSkip;


    /**
     * Horizontal and vertical distance and the end scale of the ad icon's dismiss animation,
     * computed once in onCreate.
     */
    private int iconTravelX;
    private int iconTravelY;
    private float iconScale;
    /**
     * True from the moment the launch ad is shown until its icon animation ends; while it is true,
     * the back key dismisses the ad.
     */
    private boolean adVisible;
    /**
     * Kept between calls so animateAdDismiss can return early while a dismiss animation is already
     * started or running.
     */
    private AnimatorSet iconAnimator;
    /**
     * Time of the back press that last showed the exit hint; a second press within 2000 ms exits.
     */
    private long lastBackPressTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Get the intent's action and type
        action = getIntent().getAction();
        type = getIntent().getType();
        currentIntent = getIntent();

        // Read before super.onCreate; it is false when the preference was never set.
        darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        int width = getResources().getDisplayMetrics().widthPixels;
        screenWidth = width;
        // Integer division keeps the 1024:500 aspect. For example, a 1080 px screen gives 1080 *
        // 500 / 1024 = 527 px.
        adHeight = (width * 500) / 1024;

        // Ad-eligible installs count one icon fewer, which increases iconTravelX by one
        // horizontalMargin.
        int numIcons = 4;
        if(MusicUtils.isAdEligible(this)){
            numIcons = 3;
        }

        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.margin_48);
        int coverOriginalHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.margin_72);
        // Horizontal offset for the ad icon. For example, with a width of 1080 and pixel sizes
        // margin_48 = 144, margin_72 = 216, margin_16 = 48 and 4 icons: 1080 − 576 − (1080 − 216)
        // / 2 − 48 = 24.
        iconTravelX = screenWidth - numIcons * horizontalMargin - (screenWidth - coverOriginalHorizontalMargin) / 2 - getResources().getDimensionPixelSize(R.dimen.margin_16);

        int verticalMargin = getResources().getDimensionPixelSize(R.dimen.margin_72);
        // animateAdDismiss negates this value, so a positive result moves the icon upward by that
        // many pixels.
        iconTravelY = adHeight - getResources().getDimensionPixelSize(R.dimen.margin_36) - getResources().getDimensionPixelSize(R.dimen.margin_16)  + (verticalMargin - getResources().getDimensionPixelSize(R.dimen.margin_24)) / 2;

        // Ratio of the two dimension sizes. For example, 72 px over 216 px gives about 0.333, the
        // icon's final scale.
        iconScale = (float)getResources().getDimensionPixelSize(R.dimen.margin_24) / (float)getResources().getDimensionPixelSize(R.dimen.margin_72);

        // The keys are the action strings that intents use to request a starting screen; actions
        // not listed here open the library.
        navigationActions.put("navigate_library", showLibraryRunnable);
        navigationActions.put("navigate_playlist", showPlaylistRunnable);
        navigationActions.put("navigate_nowplaying", navigateNowPlayingRunnable);

        navigationActions.put("navigate_album", openAlbumRunnable);
        navigationActions.put("navigate_artist", openArtistRunnable);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        balloonView = (AudiBlV)findViewById(R.id.balloon_view);
        // The helper is given the balloon view that onKeyDown later checks and dismisses.
        eggHelper = new EggHelper(this, balloonView, eggCallback);

        eggView = View.inflate(this, R.layout.egg_custom_layout, null);

        //Launch Ad
        adRootContainer = findViewById(R.id.launch_ad_root_container);
        adTopContainer = findViewById(R.id.launch_ad_top_container);
        adImageContainer = findViewById(R.id.launch_ad_img_container);
        adTextContainer = findViewById(R.id.ad_txt_container);
        adCoverImage = (ImageView) findViewById(R.id.launch_ad_img);


        // The cover takes the full screen width and adHeight, so it matches the animation
        // distances derived from adHeight.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adCoverImage.getLayoutParams();
        params.width = screenWidth;
        params.height = adHeight;
        adCoverImage.setLayoutParams(params);


        adIcon = (ImageView) findViewById(R.id.launch_ad_icon);
        adTitle = (TextView) findViewById(R.id.launch_ad_title);
        adSummary = (TextView) findViewById(R.id.launch_ad_summary);
        adAction = (TextView) findViewById(R.id.launch_ad_action);
        // View.setBackground exists only from API 16; older devices use setBackgroundResource with
        // the same drawable.
        if (Build.VERSION.SDK_INT >= 16)
            adAction.setBackground(getResources().getDrawable(R.drawable.song_shuffle_play_btn_background));
        else
            adAction.setBackgroundResource(R.drawable.song_shuffle_play_btn_background);
        adSkip = (TextView) findViewById(R.id.launch_ad_skip);
        adSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateAdDismiss();
            }
        });

        //bottom sheet
        bottomSheet = (BottomSheetLayout)findViewById(R.id.bottomsheet);
        queueContainer = getLayoutInflater().inflate(R.layout.playing_queue_fragment_container, null);
        // The queue container declares bottomsheet_fragment, so inflating it above adds the
        // fragment; a null result would throw on the next line.
        PlayingQueueBottomSheetFragment fragment = (PlayingQueueBottomSheetFragment)getSupportFragmentManager().findFragmentById(R.id.bottomsheet_fragment);
        fragment.setupBottomSheet(bottomSheet);

        adManager = AdManager.getInstance(this);

        // Only an ad already cached for adPlacement is shown here; with nothing cached, the ad
        // container is never made visible in this method.
        Ad ad = adManager.getCachedAd(adPlacement);
        if (ad != null) {
            AdResponse.Info adInfo = ad.getAdInfo();
            // Uses the first tracker's clickId, or an empty string when there is no info or no
            // tracker; click tracking below uses this value.
            final String clickId = adInfo != null && adInfo.trackers != null && adInfo.trackers.size() > 0 ? adInfo.trackers.get(0).clickId : "";

            // The cached object is cast to NativeAd, so any other type throws ClassCastException
            // here.
            nativeAd = (NativeAd) ad.getAdObject();

            if (nativeAd != null) {
                // This acts only if the options menu already exists; otherwise onCreateOptionsMenu
                // attaches eggView itself, because nativeAd is set by then.
                if (eggMenuItem != null) {
                    eggMenuItem.setVisible(true);
                    if (eggMenuItem.getActionView() == null) {
                        eggMenuItem.setActionView(eggView);
                        eggMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                }

                adRootContainer.setVisibility(View.VISIBLE);
                adVisible = true;

                // Applies again the same width and height as the sizing above before the ad
                // content loads.
                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) adCoverImage.getLayoutParams();
                coverParams.width = screenWidth;
                coverParams.height = adHeight;
                adCoverImage.setLayoutParams(coverParams);

                if (nativeAd.getAdCoverImage() != null) {
                    ImageLoader.getInstance().displayImage(nativeAd.getAdCoverImage().getUrl(), adCoverImage);
                }
                if (nativeAd.getAdIcon() != null) {
                    // The icon bitmap is loaded once and set on both the ad icon and the egg view.
                    // A failed load leaves both empty, since onLoadingFailed does nothing.
                    ImageLoader.getInstance().loadImage(nativeAd.getAdIcon().getUrl(), (DisplayImageOptions) null, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                            adIcon.setImageBitmap(loadedImage);
                            ImageView egg = (ImageView) eggView.findViewById(R.id.egg_ad_icon);
                            egg.setImageBitmap(loadedImage);
                        }
                    });
                }

                adTitle.setText(nativeAd.getAdTitle());
                adSummary.setText(nativeAd.getAdSocialContext());
                adAction.setText(nativeAd.getAdCallToAction());

                // The root container and the egg view are both registered, so a tap on either one
                // counts as an ad interaction.
                ArrayList<View> adClickableList = new ArrayList<>();
                adClickableList.add(adRootContainer);
                if (eggView != null) {
                    adClickableList.add(eggView);
                }
                // Unregistering first releases any view the ad was bound to earlier, before
                // binding it to this screen's views.
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(adRootContainer, adClickableList);

                // On ACTION_UP, records the click with clickId and the placement, marks eggTouched
                // and hides the egg item. Returning false lets the touch continue to the ad's own
                // handling.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            AdClickTracker.trackClick(MainActivity.this, nativeAd, clickId, adPlacement);
                            eggTouched = true;
                            hideEggMenu();
                        }
                        return false;
                    }
                });

                // Dismisses the ad after 4 s on its own; animateAdDismiss removes this callback,
                // so an earlier skip or back press stops the timer from firing.
                handler.postDelayed(hideAdRunnable, 4000);
            }
        }

        // On API 23 and later, navigation runs only after both permissions are granted, either now
        // or in permissionCallback.onAllow.
        if (MusicUtils.isApi23OrLater()) {
            checkPermissionsThenNavigate();
        }else {
            navigateToStartScreen();
        }
        // When the back stack changes, the fragment now in fragment_container has onResume called
        // directly so it can refresh.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                getSupportFragmentManager().findFragmentById(R.id.fragment_container).onResume();
            }
        });

        // Opening a file: after 350 ms, clears the queue, plays the file at the intent data's
        // path, then puts the library under the now-playing screen.
        if (Intent.ACTION_VIEW.equals(action)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.clearQueue();
                    MusicPlayer.openFile(MainActivity.this.getIntent().getData().getPath());
                    MusicPlayer.play();
                    navigateNowPlayingRunnable.run();
                }
            }, 350);
        } else if(Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (text != null && MusicUtils.shouldShowBanner(this)) {
                Intent intent = new Intent(MainActivity.this, BrowserFragmentActivity.class);
                intent.putExtra("url", text);
                startActivity(intent);
            }
        }

        // Registration lets the event bus deliver to the onEvent methods below; onDestroy
        // unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // Count app launches
        if (this != null) {
            // Each onCreate adds one to login_count, which starts from 0, so the first launch
            // stores 1.
            SharedPreferences tracker = getSharedPreferences("track_user_behavior", Context.MODE_MULTI_PROCESS);
            long last = tracker.getLong("login_count", 0);

            SharedPreferences.Editor editor = tracker.edit();

            editor.putLong("login_count", last + 1);

            editor.apply();
        }

        albumDetailState = new AlbumDetailState();

        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.a();
        AppsFlyerLib.sendTracking(this);

        PrefsStore prefStore = PrefsStore.getInstance(this);
        String referrer = prefStore.getReferrer();
        // The conversion listener is registered only while no referrer is stored yet.
        if (TextUtils.isEmpty(referrer)) {
            AppsFlyerLib.registerConversionListener(new ReferralChecker.ConversionDataSaver(this));
        }

        // Detect sd card.
        sdCardScanTask = new SdCardScanTask();
        sdCardScanTask.execute();

        // Starts the update check for this intent; onNewIntent starts another one.
        processIntent(getIntent());

        MusicUtils.resetAppOpenCount(this);

        if (adManager == null) {
            adManager = AdManager.getInstance(this);
        }
        // Requests placement 9, which this class does not read anywhere.
        adManager.loadAd(9);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the intent handling from onCreate for an intent delivered to the running
        // activity.
        action = intent.getAction();
        type = intent.getType();
        // The album and artist navigation entries read their ids from the latest intent.
        currentIntent = intent;

        if (Intent.ACTION_VIEW.equals(action)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.clearQueue();
                    // Reads the new intent's data, whereas onCreate reads getIntent().
                    MusicPlayer.openFile(intent.getData().getPath());
                    MusicPlayer.play();
                    navigateNowPlayingRunnable.run();
                }
            }, 350);
        } else if(Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (text != null && MusicUtils.shouldShowBanner(this)) {
                Intent browserIntent = new Intent(MainActivity.this, BrowserFragmentActivity.class);
                browserIntent.putExtra("url", text);
                startActivity(browserIntent);
            }
        }

        // Routing runs again, so the new action's screen opens on top of whatever is showing.
        if (MusicUtils.isApi23OrLater()) {
            checkPermissionsThenNavigate();
        }else {
            navigateToStartScreen();
        }

        processIntent(intent);
    }

    /**
     * Each call creates a new SelfUpdater and starts its UpdateCheckTask. Only the latest one is
     * kept, so onDestroy cancels only that task.
     */
    private void processIntent(Intent intent) {
        selfUpdater = new SelfUpdater(this, intent);
        selfUpdater.updateTask = selfUpdater.new UpdateCheckTask();
        selfUpdater.updateTask.execute();
    }

    /**
     * For example, "navigate_album" with an empty container first commits the library, then opens
     * the album above it. A null or unknown action opens only the library. Both paths then start
     * the quick-controls task and sync the referrer store.
     */
    private void navigateToStartScreen() {
        Runnable navigationAction = navigationActions.get(action);
        if (navigationAction != null) {
            // On a fresh start the library goes in first, under the screen that the action opens.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                showLibraryRunnable.run();
                // Applies the library commit at once, so the action's screen is added after it and
                // not in the same pending batch.
                getSupportFragmentManager().executePendingTransactions();
            }
            navigationAction.run();
        } else
            showLibraryRunnable.run();
        new QuickControlsTask().execute("");
        ReferrerStore.sync(this);
    }

    /**
     * If either permission is missing, both are requested and the answer arrives in
     * permissionCallback; with both granted, navigation happens now.
     */
    private void checkPermissionsThenNavigate() {
        if(!PermissionHelper.isGranted("android.permission.READ_EXTERNAL_STORAGE") || !PermissionHelper.isGranted("android.permission.READ_PHONE_STATE")) {
            PermissionHelper.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, permissionCallback);
        } else {
            navigateToStartScreen();
        }
    }

    /**
     * Keeps the menu for hideEggMenu, onStop and onResume. With no ad, the egg item is hidden and
     * the helper's item is added if no item has id 1. With an ad, eggView is attached once. If the
     * ad was already touched, the egg item is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;

        // The browser item is shown only on installs that are not ad-eligible.
        if (!MusicUtils.isAdEligible(this)) {
            MenuItem item = menu.findItem(R.id.action_browser_ty);
            if (item != null) {
                item.setVisible(true);
            }
        }

        eggMenuItem = menu.findItem(R.id.action_egg);

        if (nativeAd == null) {
            eggMenuItem.setVisible(false);

            if(menu.findItem(1) == null) {
                eggHelper.addEggItem(menu);
            }
        } else if (eggMenuItem.getActionView() == null) {
            eggMenuItem.setVisible(true);
            eggMenuItem.setActionView(eggView);
            eggMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (eggTouched) {
            if (optionsMenu.findItem(1) == null) {
                hideEggMenu();
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            // At a root screen (library or playlists), the home button opens the drawer; anywhere
            // else it acts as back.
            case android.R.id.home:
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                boolean atRootLevel = currentFragment instanceof LibraryFragment || currentFragment instanceof PlaylistsFragment;
                if (atRootLevel)
                    drawerLayout.openDrawer(GravityCompat.START);
                else
                    super.onBackPressed();
                handled = true;
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
    /**
     * Closes the drawer, then after 350 ms removes any existing "dialog_about" fragment in the
     * same transaction that shows a new one, so only one about dialog is present.
     */
    public final void showAboutDialog() {
        drawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment prev = fragmentManager.findFragmentByTag("dialog_about");
                if (prev != null)
                    ft.remove(prev);
                ft.addToBackStack(null);

                Dialogs.AboutDialogFragment aboutDialog = new Dialogs.AboutDialogFragment();
                aboutDialog.show(ft, "dialog_about");
            }
        }, 350);
    }

    public final void openSettings() {
        drawerLayout.closeDrawers();
        Intent intent = new Intent(this, SettingsActivity.class);
        // The settings screen receives the "navigate_settings" action.
        intent.setAction("navigate_settings");
        startActivity(intent);
    }

    public final void openMediaLibrary() {
        drawerLayout.closeDrawers();
        // Closes the drawer, then opens the now-playing screen through Navigator with a null
        // argument.
        Navigator.openNowPlaying(this, null);
    }

    /**
     * Replaces the container with a new LibraryFragment. commitAllowingStateLoss lets this also
     * run from delayed or callback code after the state has been saved.
     */
    Runnable showLibraryRunnable = new Runnable() {
        @Override
        public void run() {
            LibraryFragment libraryFragment = new LibraryFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, libraryFragment).commitAllowingStateLoss();
        }
    };

    /**
     * Puts the library underneath first, so leaving NowPlayingActivity returns to the library.
     */
    Runnable navigateNowPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            showLibraryRunnable.run();
            Intent intent = new Intent(MainActivity.this, NowPlayingActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Denying either permission closes the activity; allowing them syncs the online log and then
     * navigates.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onAllow() {
            SyncService.syncOnlineLog(MainActivity.this, true);
            navigateToStartScreen();
        }

        @Override
        public void onDeny() {
            finish();
        }
    };

    /**
     * Hides the container's current fragment and replaces it with playlists. Unlike the album and
     * artist entries, it does not add the library underneath first.
     */
    Runnable showPlaylistRunnable = new Runnable() {
        @Override
        public void run() {
            PlaylistsFragment newFragment = new PlaylistsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.hide(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            transaction.replace(R.id.fragment_container, newFragment).commit();
        }
    };

    /**
     * Reads album_id from the extras. Bundle.getLong gives 0 when the key is missing, and nothing
     * opens when the intent has no extras.
     */
    Runnable openAlbumRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentIntent != null) {
                long albumId = 0;

                Bundle values = currentIntent.getExtras();
                if (values != null) {
                    albumId = values.getLong("album_id");
                    Navigator.showFragmentWithTransition(MainActivity.this, albumId, null);
                }
            }

        }
    };

    /**
     * Same flow as the album entry, using artist_id and Navigator.showOtherFragmentWithTransition.
     */
    Runnable openArtistRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentIntent != null) {
                long artistId = 0;

                Bundle values = currentIntent.getExtras();
                if (values != null) {
                    artistId = values.getLong("artist_id");
                    Navigator.showOtherFragmentWithTransition(MainActivity.this, artistId, null);
                }
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper matches the request and calls permissionCallback.onAllow or onDeny.
        PermissionHelper.handleResult(requestCode, grantResults);
    }

    @Override
    public final void onMetaChanged() {
        super.onMetaChanged();
        // Reloads the playing queue in the bottom sheet each time the track metadata changes.
        PlayingQueueBottomSheetFragment fragment = (PlayingQueueBottomSheetFragment)getSupportFragmentManager().findFragmentById(R.id.bottomsheet_fragment);
        fragment.loadQueue();
    }

    /**
     * Finds storage paths in the background and saves one under "sd_card_path" in the "sdcard"
     * preferences.
     */
    private final class SdCardScanTask extends BackgroundTask {
        @Override
        protected Object doInBackground(Object[] arg0) {
            return loadSdCardPaths();
        }

        @Override
        protected void onPostExecute(Object res) {
            Set<String> sdCardPathSet = (Set<String>) res;
            android.content.SharedPreferences.Editor editor = getSharedPreferences("sdcard", 0).edit();
            // Cleared first, so a path stored earlier does not remain when none is found now.
            editor.putString("sd_card_path", "");
            if(sdCardPathSet != null && sdCardPathSet.size() > 0)
                for(String item: sdCardPathSet) {
                    if(!TextUtils.isEmpty(item)) {
                        editor.putString("sd_card_path", item);
                        break;
                    }
                }
            // commit writes to disk synchronously before returning.
            editor.commit();
        }

        private Set<String> loadSdCardPaths() {
            Set<String> sdCardPathSet = null;
            try {
                // Any exception returns null, which onPostExecute treats the same as finding no
                // paths.
                sdCardPathSet = StorageScanner.getStoragePaths(MainActivity.this);
            } catch (Exception e) {
                //do nothing.
            }
            return sdCardPathSet;
        }
    }

    public void onEvent(TrackListEvent event) {
        // Only a non-empty track list is forwarded, and only when a listener is set.
        if (event != null && event.tracks != null && !event.tracks.isEmpty()) {
            if (trackListener != null) {
                trackListener.onTracksLoaded(event.tracks);
            }
        }
    }

    /**
     * After this event, AlbumDetailState.notifyChanged runs on the main thread one second later,
     * but only while albumDetailState is set.
     */
    public void onEventMainThread(com.c.a_2 event) {
        if (event != null && albumDetailState != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlbumDetailState.notifyChanged();
                }
            }, 1000);
        }
    }

    /** Restart App **/
    public void onEventMainThread(RestartEvent event) {
        // Finishes without a transition animation and resets the app-open count that the back-key
        // exit path checks.
        if (event != null) {
            finish();
            overridePendingTransition(0, 0);
            MusicUtils.resetAppOpenCount(this);
        }
    }

    /**
     * Hides the ad-backed egg item and adds the helper's own item through addEggItem.
     */
    final void hideEggMenu() {
        if (eggMenuItem != null) {
            eggMenuItem.setVisible(false);
        }

        if (eggHelper != null && optionsMenu != null) {
            eggHelper.addEggItem(optionsMenu);
        }
    }

    /**
     * Stops the timer, hides everything except the icon, then over 600 ms scales the icon to
     * iconScale, moves it by iconTravelX and up by iconTravelY, and fades it to half opacity. The
     * whole container then fades out over 500 ms and is set to GONE.
     */
    final void animateAdDismiss() {
        handler.removeCallbacks(hideAdRunnable);
        adAction.setVisibility(View.INVISIBLE);
        adTitle.setVisibility(View.INVISIBLE);
        adSummary.setVisibility(View.INVISIBLE);
        adSkip.setVisibility(View.INVISIBLE);
        adImageContainer.setVisibility(View.INVISIBLE);

        if (iconAnimator == null) {
            iconAnimator = new AnimatorSet();
        }
        // Called from the timer, the skip button and the back key; this guard keeps a second call
        // from starting another animation while one is still starting or running.
        if (iconAnimator.isStarted() || iconAnimator.isRunning()) return;//return if animation is already running.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(adIcon, "scaleX", 1.0f, iconScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(adIcon, "scaleY", 1.0f, iconScale);
        ObjectAnimator transY = ObjectAnimator.ofFloat(adIcon, "translationY", 0.0f, -iconTravelY);
        ObjectAnimator transX = ObjectAnimator.ofFloat(adIcon, "translationX", 0.0f, iconTravelX);
        ObjectAnimator fade = ObjectAnimator.ofFloat(adIcon, "alpha", 1.0f, 0.5f);

        iconAnimator.playTogether
                ( scaleX, scaleY, transY, transX, fade);
        iconAnimator.setInterpolator(new AccelerateInterpolator());
        iconAnimator.setDuration(600);
        iconAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator fade = ObjectAnimator.ofFloat(adRootContainer, "alpha", 1.0f, 0.0f);
                fade.setDuration(500);
                fade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        adRootContainer.setVisibility(View.GONE);
                        // Once the ad is gone, a touch on its views swaps the ad-backed egg item
                        // for the helper's item one second later, if the egg item still shows
                        // eggView.
                        nativeAd.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (eggMenuItem != null && eggMenuItem.getActionView() != null) {
                                            if (eggMenuItem.isVisible()) {
                                                eggHelper.addEggItem(optionsMenu);
                                                eggMenuItem.setVisible(false);
                                            }
                                        }
                                    }
                                }, 1000);

                                return false;
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                fade.start();

                // adVisible becomes false when the icon animation ends, before the container fade
                // has finished.
                adVisible = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        iconAnimator.start();
    }

    /**
     * Back is always consumed. In order it dismisses the ad, then the balloon, then pops the back
     * stack. Otherwise the first press shows the exit hint, and a second press within 2000 ms
     * exits: ExitAppActivity opens if the app-open count is above 0, otherwise the activity
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (adVisible) {
                animateAdDismiss();
            } else if (balloonView != null && balloonView.getVisibility() == View.VISIBLE && balloonView.isShowing) {
                balloonView.dismiss(false);
            } else {
                FragmentManager manager = getSupportFragmentManager();
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    if (MusicUtils.getAppOpenCount(this) > 0) {
                        Intent intent = new Intent(this, ExitAppActivity.class);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The 4-second timer target posted in onCreate.
     */
    private Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            animateAdDismiss();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (optionsMenu != null) {
            // Once pendingEggRestore is set here, no shown code resets it, so each later onResume
            // tries the restore again.
            if (optionsMenu.findItem(1) != null) {
                pendingEggRestore = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the helper's egg only when a restore is pending, the menu has an item with id 1
        // and the helper reports it can restore.
        if (pendingEggRestore) {
            if (optionsMenu != null) {
                if (optionsMenu.findItem(1) != null) {
                    if (eggHelper.canRestore(eggHelper.context)) {
                        eggHelper.restore();
                    }
                }
            }
        }

        // If the egg item still shows the ad view when the screen returns, it is swapped for the
        // helper's item.
        if (eggMenuItem != null && eggMenuItem.getActionView() != null) {
            if (eggMenuItem.isVisible()) {
                eggHelper.addEggItem(optionsMenu);
                eggMenuItem.setVisible(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first, so no event handler runs while the rest of teardown proceeds.
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        Analytics.endSession(this);

        if (albumDetailState != null) {
            AlbumDetailState.clear();
        }

        // Cancelling the scan and update tasks stops them from finishing and touching this
        // activity after it is destroyed.
        if (sdCardScanTask != null) {
            sdCardScanTask.cancel(true);
            sdCardScanTask = null;
        }

        currentIntent = null;
        adVisible = false;
        eggTouched = false;

        if (selfUpdater != null ) {
            if (selfUpdater.updateTask != null) {
                selfUpdater.updateTask.cancel(true);
            }
        }

        if (handler != null) {
            // Removes the pending hide timer so animateAdDismiss cannot run on a destroyed
            // activity.
            handler.removeCallbacks(hideAdRunnable);
        }

        // Release the egg helper's ads; 109 is its default placement
        if (eggHelper != null) {
            EggHelper helper = eggHelper;
            if (helper.adManager != null) {
                helper.adManager.removeListener(helper.adPlacement > 0 ? helper.adPlacement : 109, helper.adCallback);
                AdManager eggAdManager = helper.adManager;
                int placement = helper.adPlacement > 0 ? helper.adPlacement : 109;
                // The cache maps each placement to its ads; every ad cached for the helper's
                // placement is destroyed.
                HashMap<Integer, Ad> cachedAds = eggAdManager.adCache.get(placement);
                if (cachedAds != null && cachedAds.size() > 0) {
                    for (Ad cachedAd : cachedAds.values()) {
                        cachedAd.destroy();
                    }
                }
            }
        }

        if (adManager != null) {
            // Releases the launch ad's placement in the shared manager.
            adManager.release(adPlacement);
        }

        if (iconAnimator != null) {
            // A running icon animation is cancelled; its end listener would otherwise start the
            // container fade.
            if (iconAnimator.isRunning()) {
                iconAnimator.cancel();
            }
        }
    }


}
