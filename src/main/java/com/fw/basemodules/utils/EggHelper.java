/*
 * Shows one toolbar menu item (id 1) only while the shared AdManager has a cached ad for
 * adPlacement. The constructor registers a listener and starts a load, and updateItem runs after
 * each load, menu build and restore to set the item's visibility. Tapping the item fills the
 * balloon with a new LexusAFSS showing the cached ad. A click on that ad sets adClicked and fades
 * the balloon out; callers then check canRestore and call restore to drop the ad and load another.
 */
package com.fw.basemodules.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.R;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.traffic.LexusAFSS;
import com.fw.basemodules.view.AudiBlV;

import java.util.Collections;

/**
 * The toolbar's egg: a menu item (id 1), shown while an ad of its placement is kept, that opens the
 * ad in the balloon.
 */
public class EggHelper {
    public interface Callback {
    }

    public Context context;
    public AdManager adManager;
    /**
     * Every AdManager call reads this field, but the listener is registered only once, in the
     * constructor, so changing it later leaves the listener on the old placement.
     */
    public int adPlacement = 109;
    public AdListener adCallback;
    private final AudiBlV balloon;
    private MenuItem eggItem;
    private boolean adClicked;

    public EggHelper(Context context, AudiBlV balloon, Callback callback) {
        this.context = context;
        this.balloon = balloon;
        adManager = AdManager.getInstance(context);
        adCallback = new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                updateItem();
            }

            @Override
            public void onAdClicked(Ad ad) {
                adClicked = true;
                if (EggHelper.this.balloon != null) {
                    EggHelper.this.balloon.dismiss(true);
                }
            }
        };
        adManager.addListener(adPlacement, adCallback);
        adManager.loadAd(adPlacement);
    }

    public void addEggItem(Menu menu) {
        // A null menu is skipped, and an item already holding id 1 means the egg was added, so
        // rebuilding the options menu never adds a second one.
        if (menu == null || menu.findItem(1) != null) {
            return;
        }
        eggItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.egg_item_title);
        eggItem.setIcon(R.drawable.ic_launcher);
        eggItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        eggItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showBalloon();
                return true;
            }
        });
        // Hides the new item at once when no ad is cached yet; onAdLoaded makes it visible later.
        updateItem();
    }

    /** True when the egg's ad was used (clicked) or is gone, so a new one is due. */
    public boolean canRestore(Context context) {
        return adClicked || adManager.getCachedAd(adPlacement) == null;
    }

    public void restore() {
        adClicked = false;
        // The flag is reset and the placement's ad released before the new load; updateItem runs
        // in between so the item matches the manager's cache after the release.
        adManager.release(adPlacement);
        updateItem();
        adManager.loadAd(adPlacement);
    }

    private void updateItem() {
        if (eggItem != null) {
            eggItem.setVisible(adManager.getCachedAd(adPlacement) != null);
        }
    }

    private void showBalloon() {
        Ad ad = adManager.getCachedAd(adPlacement);
        if (ad == null || balloon == null) {
            return;
        }
        LexusAFSS adView = new LexusAFSS(context);
        // A fresh view goes into an emptied balloon on every tap, so the balloon only ever holds
        // the ad being shown.
        balloon.removeAllViews();
        balloon.addView(adView);
        String clickId = ad.getAdInfo().trackers.get(0).clickId;
        adView.showAd((NativeAd) ad.getAdObject(), adPlacement, clickId, Collections.<View>emptyList(), R.color.black);
        balloon.show();
    }
}
