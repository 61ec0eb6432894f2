/*
 * Shows a cached native ad as a launch banner, then shrinks it into a small "egg" icon. loadAd
 * takes the ad cached at adPosition, fills the cover, icon and text views, registers the root and
 * egg views for clicks, records a stat and schedules hideRunnable after four seconds.
 * animateToCorner hides the banner and slides and shrinks iconImage toward a toolbar slot. The egg
 * view is never part of this layout: with displayMode 0 it becomes a menu item's action view, with
 * displayMode 1 it goes into the container from setEggContainerView.
 */
package com.fw.basemodules.ad.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.RDimen;
import com.fw.basemodules.RId;
import com.fw.basemodules.RLayout;
import com.fw.basemodules.ad.cache.AdCache;
import com.fw.basemodules.ad.cache.CachedAd;
import com.fw.basemodules.ad.config.AdConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LaunchAdView extends FrameLayout{
    //参数
    public int displayMode;
    /**
     * adPosition is the key passed to AdCache both to get and to release the ad. It defaults to 1
     * until setParameter changes it.
     */
    public int adPosition = 1;
    /**
     * buttonIndex picks how many 48-margin slots from the right edge the icon travels in
     * animateToCorner.
     */
    public int buttonIndex;

    //视图
    public View imageContainer, eggView, textContainer, rootContainer, topContainer;
    public ImageView eggAdIcon, coverImage, iconImage;
    public TextView skipText, titleText, summaryText, actionText;
    public ViewGroup eggContainer;
    /**
     * For this field and scaleFactor, zero means "not yet computed". animateToCorner fills them on
     * first use and keeps the values afterward.
     */
    public int translationXDistance, translationYDistance = 0;
    public float scaleFactor = 0;
    public int screenWidth, screenHeight, adWidth, adHeight;
    public AnimatorSet animatorSet;

    //广告数据
    public Menu menu;
    public MenuItem menuItem;
    public boolean menuAdded = false;
    public boolean isAdShown;
    public String adLink;
    public NativeAd nativeAd;
    public AdCache adCacheManager;
    public Bitmap adIconBitmap;
    /**
     * Created on the constructing thread. It carries only the delayed hideRunnable.
     */
    public Handler handler = new Handler();
    /**
     * hideRunnable is posted by loadAd and removed by animateToCorner and reset, so the timed hide
     * never fires after either of those runs.
     */
    public Runnable hideRunnable = new LaunchAdHideRunnable(this);

    Context context;

    public LaunchAdView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LaunchAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LaunchAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated on its own and never added to this view. showEggAd later places it in a menu
        // item or in eggContainer.
        eggView = View.inflate(context, RLayout.egg_custom_layout, null);
        eggAdIcon = (ImageView) eggView.findViewById(RId.egg_ad_icon);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(RLayout.ad_launch_layout, null, false);
        rootContainer = view.findViewById(RId.launch_ad_root_container);
        topContainer = view.findViewById(RId.launch_ad_top_container);
        imageContainer = view.findViewById(RId.launch_ad_img_container);
        textContainer = view.findViewById(RId.ad_txt_container);
        coverImage = (ImageView) view.findViewById(RId.launch_ad_img);
        iconImage = (ImageView) view.findViewById(RId.launch_ad_icon);
        titleText = (TextView) view.findViewById(RId.launch_ad_title);
        summaryText = (TextView) view.findViewById(RId.launch_ad_summary);
        actionText = (TextView) view.findViewById(RId.launch_ad_action);
        skipText = (TextView) view.findViewById(RId.launch_ad_skip);
        skipText.setOnClickListener(new LaunchAdSkipClickListener(this));
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        adWidth = screenWidth;
        // Keeps a 1024:500 aspect ratio. Multiplying before dividing keeps precision in integer
        // math: a 1080 px screen gives 540000 / 1024 = 527.
        adHeight = 500 * adWidth / 1024;
        // The cast needs coverImage's parent in ad_launch_layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        params.width = adWidth;
        params.height = adHeight;
        coverImage.setLayoutParams(params);
        addView(view);
    }
    public final void loadAd() {
        adCacheManager = AdCache.getInstance(context);
        CachedAd cacheItem = adCacheManager.getCachedAd(adPosition);
        // Nothing loads while the banner is already visible, so a second call cannot replace an ad
        // on screen.
        if (cacheItem != null && rootContainer.getVisibility() != VISIBLE) {
            AdConfig adItem = cacheItem.getConfig();
            // When the config has no items, adLink keeps whatever value it had before, which
            // starts as null.
            if (adItem != null && adItem.items != null && adItem.items.size() > 0) {
                adLink = adItem.items.get(0).link;
            }
            // The cached object at this position must be a NativeAd, or the cast throws
            // ClassCastException.
            nativeAd = (NativeAd) cacheItem.getAd();
            if (nativeAd != null) {
                rootContainer.setVisibility(VISIBLE);
                isAdShown = true;
                if (nativeAd.getAdCoverImage() != null) {
                    Picasso.with(getContext())
                            .load(nativeAd.getAdCoverImage().getUrl())
                            .into(coverImage, null);
                }
                if (nativeAd.getAdIcon() != null) {
                    Picasso.with(getContext())
                            .load(nativeAd.getAdIcon().getUrl())
                            .into(new LaunchAdIconTarget(this));
                }
                titleText.setText(nativeAd.getAdTitle());
                summaryText.setText(nativeAd.getAdBody());
                actionText.setText(nativeAd.getAdCallToAction());
                ArrayList<View> clickableViews = new ArrayList<View>();
                clickableViews.add(rootContainer);
                if (eggView != null) {
                    clickableViews.add(eggView);
                }
                // Dropping any earlier registration first lets the same NativeAd be registered
                // again on a later load.
                nativeAd.unregisterView();
                // Both the banner root and the egg view are clickable, so a tap on either counts
                // as a click on the ad.
                nativeAd.registerViewForInteraction(rootContainer,
                        clickableViews);
                com.fw.basemodules.ad.stats.AdStats.record(context, nativeAd, adLink, adPosition, 1);
                nativeAd.setOnTouchListener(new LaunchAdTouchListener(this));
                // Hides the banner after 4000 ms unless animateToCorner or reset removes the
                // callback first.
                handler.postDelayed(hideRunnable, 4000);
            }
        }
    }

    /**
     * The distances are computed once and cached. Suppose the dimensions are m48=144, m72=216,
     * m16=48, m24=72, m36=108, with a 1080 px width, adHeight 527 and buttonIndex 0. Then X = 1080
     * − 144 − 432 − 48 = 456, Y = 72 + (527 − 108 − 48) = 443, and scale = 72/216 ≈ 0.33.
     */
    public final void animateToCorner() {
        if (translationXDistance == 0) {
            translationXDistance = screenWidth
                    - getResources().getDimensionPixelSize(RDimen.margin_48)
                    * (buttonIndex + 1)
                    - (screenWidth - getResources().getDimensionPixelSize(RDimen.margin_72)) / 2
                    - getResources().getDimensionPixelSize(RDimen.margin_16);
        }
        if (translationYDistance == 0) {
            translationYDistance =  (getResources().getDimensionPixelSize(RDimen.margin_72) - getResources().getDimensionPixelSize(RDimen.margin_24)) / 2 + (adHeight - getResources().getDimensionPixelSize(RDimen.margin_36) - getResources().getDimensionPixelSize(RDimen.margin_16));
        }
        if (scaleFactor == 0) {
            scaleFactor = (float) getResources().getDimensionPixelSize(RDimen.margin_24)
                    / getResources().getDimensionPixelSize(RDimen.margin_72);
        }
        // The hide callback is cancelled and the banner views are hidden before the guard below. A
        // repeated call still hides them, but it does not restart an animation already in
        // progress.
        handler.removeCallbacks(hideRunnable);
        imageContainer.setVisibility(View.INVISIBLE);
        actionText.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        summaryText.setVisibility(View.INVISIBLE);
        skipText.setVisibility(View.INVISIBLE);
        if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())) {
            return;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconImage, "scaleX",
                new float[]{1f, scaleFactor});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconImage, "scaleY",
                new float[]{1f, scaleFactor});
        // Y is negated so the icon moves up toward the toolbar.
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(iconImage, "translationY",
                new float[]{0, -translationYDistance});
        ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(iconImage,
                "translationX", new float[]{0, translationXDistance});
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iconImage, "alpha", new float[]{1f, 0.5f});
        animatorSet.playTogether(animatorX, animatorY, animatorY1, animatorX1, alphaAnim);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(600);
        animatorSet.addListener(new LaunchAdAnimatorListener(this));
        animatorSet.start();
    }

    /**
     * Mode 0 only hides the menu item and does not remove it, so showEggAd will not add a second
     * one while menuItem is set. Mode 1 hides the whole container.
     */
    public final void hideEggAd() {
        if (displayMode == 0 && menu != null && menuItem != null) {
            menuItem.setVisible(false);
        } else if (displayMode == 1 && eggContainer != null) {
            eggContainer.setVisibility(GONE);
        }
    }

    /**
     * Does nothing until the icon bitmap exists. Each mode adds the egg only once: mode 0 checks
     * that menuItem is null, and mode 1 checks that the container does not already hold
     * egg_ad_icon. Adding eggView again while it already has a parent would throw
     * IllegalStateException.
     */
    public final void showEggAd() {
        if (adIconBitmap == null) {
            return;
        }
        if (displayMode == 0 && menu != null && menuItem == null) {
            setEggIcon();
            // Item id 2 with order Menu.FIRST. The empty title leaves only the egg action view to
            // show.
            menuItem = menu.add(Menu.NONE, 2, Menu.FIRST, "");
            menuItem.setVisible(true);
            menuItem.setActionView(eggView);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (displayMode == 1 && eggContainer != null
                && eggView != null
                && eggContainer.findViewById(RId.egg_ad_icon) == null) {
            setEggIcon();
            eggContainer.addView(eggView);
        }
    }

    private void setEggIcon() {
        if (eggAdIcon != null && adIconBitmap != null) {
            eggAdIcon.setImageBitmap(adIconBitmap);
        }
    }

    /**
     * Clearing menu and menuItem lets a later setMenu add a fresh item. The cache slot at the
     * current adPosition is released, so call this before changing adPosition.
     */
    public final void reset() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        menuItem = null;
        menu = null;
        adIconBitmap = null;
        isAdShown = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (adCacheManager != null) {
            adCacheManager.release(adPosition);
        }
    }

    /**
     * Forces container mode and the first button slot for the given cache position.
     */
    public final void setParameter(int position) {
        displayMode = 1;
        adPosition = position;
        buttonIndex = 0;
    }

    /**
     * Stores the menu and tries to show the egg right away. showEggAd returns without effect if
     * the icon bitmap has not arrived yet.
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
        if (!menuAdded) {
            showEggAd();
        }
    }

    /**
     * Mode 1 needs this container set before showEggAd or hideEggAd can do anything.
     */
    public void setEggContainerView(ViewGroup container){
        this.eggContainer = container;
    }
}
