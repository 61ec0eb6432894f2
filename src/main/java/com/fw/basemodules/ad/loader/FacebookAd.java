/*
 * Wraps one Facebook native ad for a placement and forwards the library's callbacks to AdManager.
 * AdManager builds one per load and calls load(). The library then calls onAdLoaded or onError,
 * and later onAdClicked and onLoggingImpression, which AdManager turns into listener callbacks.
 */
package com.fw.basemodules.ad.loader;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.base.AdUtils;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.model.AdError;

/** An ad of a placement served by the ad network as a native ad. */
public class FacebookAd extends Ad implements com.facebook.ads.AdListener {
    private final NativeAd nativeAd;

    public FacebookAd(Context context, AdManager manager, int placement) {
        super(manager, placement);
        // The placement number, as a string, is the ad library's placement id; adObject exposes
        // the same native ad through getAdObject.
        nativeAd = new NativeAd(context, String.valueOf(placement));
        nativeAd.setAdListener(this);
        adObject = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void load() {
        nativeAd.loadAd();
    }

    @Override
    public void destroy() {
        super.destroy();
        nativeAd.destroy();
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // The placement is kept as the ad's type, so a click report on this ad sends it as
        // "adtype".
        AdUtils.setAdType(nativeAd, placement);
        manager.onAdLoaded(this);
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
        // The library's error details are dropped; listeners get only an empty AdError.
        manager.onAdError(placement, new AdError());
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        manager.onAdClicked(this);
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {
        manager.onAdImpression(this);
    }
}
