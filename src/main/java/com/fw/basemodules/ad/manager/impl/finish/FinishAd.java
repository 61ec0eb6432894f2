/*
 * Drives the placement-10 ad through AdManager. load() asks for the ad, onShown() marks it shown
 * and reports the impression, and refresh() replaces the ad only after it has been shown.
 */
package com.fw.basemodules.ad.manager.impl.finish;

import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdManager;

/** The ad shown after a task is done (e.g. a song deleted); each loaded ad is shown once. */
public class FinishAd {
    public static final int PLACEMENT = 10;
    public final int placement = PLACEMENT;
    private final AdManager manager;

    public FinishAd(AdManager manager) {
        this.manager = manager;
    }

    public void load() {
        manager.loadAd(placement);
    }

    /** Drops an ad that was shown already and loads the next one. */
    public void refresh() {
        Ad ad = manager.getCachedAd(placement);
        if (ad != null && ad.isShown()) {
            // release sends onAdClosed and empties the cache, so the loadAd that follows starts a
            // new load instead of returning the old ad.
            manager.release(placement);
            manager.loadAd(placement);
        }
    }

    public void onShown() {
        Ad ad = manager.getCachedAd(placement);
        if (ad != null) {
            ad.show();
        }
    }
}
