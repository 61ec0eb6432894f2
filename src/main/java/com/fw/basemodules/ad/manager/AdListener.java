/*
 * Callbacks for one placement; every method is empty, so a subclass overrides only the events it
 * wants.
 */
package com.fw.basemodules.ad.manager;

import com.fw.basemodules.ad.model.AdError;

/** What AdManager tells the listeners of a placement; each callback runs on the main thread. */
public abstract class AdListener {
    public void onAdLoaded(Ad ad) {
    }

    public void onAdError(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClosed(Ad ad) {
    }

    public void onAdClicked(Ad ad) {
    }
}
