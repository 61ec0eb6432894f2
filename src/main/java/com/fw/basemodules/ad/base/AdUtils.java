/*
 * Remembers, for each native ad object, the type it was given when it loaded, so that a later
 * click report can send it.
 */
package com.fw.basemodules.ad.base;

import com.facebook.ads.NativeAd;

import java.util.Map;
import java.util.WeakHashMap;

/** The type of a loaded native ad: the placement it was loaded for (0 when unknown). */
public class AdUtils {
    /**
     * Weak keys let an entry vanish once nothing else holds the ad; all access goes through the
     * two synchronized methods.
     */
    private static final Map<NativeAd, Integer> types = new WeakHashMap<>();

    public static synchronized void setAdType(NativeAd ad, int type) {
        types.put(ad, type);
    }

    public static synchronized int getAdType(NativeAd ad) {
        Integer type = ad != null ? types.get(ad) : null;
        return type != null ? type : 0;
    }
}
