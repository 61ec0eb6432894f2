/*
 * Sends one click report per call, on a new thread, with the placement, the ad's type from AdUtils
 * and the click id as form fields.
 */
package com.fw.basemodules.ad.track;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.base.AdUtils;
import com.fw.basemodules.net.ApiRequest;

/** Reports an ad click, with its click id, to the app's API server ("stat/track", type 2). */
public class AdClickTracker {

    public static void trackClick(final Context context, final NativeAd ad, final String clickId, final int placement) {
        // The type is read on the calling thread, before the thread starts; an ad that AdUtils
        // does not know gives 0.
        final int adType = AdUtils.getAdType(ad);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiRequest.create(context).setPath("stat/track")
                            .addPostParam("type", "2")
                            .addPostParam("placement", String.valueOf(placement))
                            .addPostParam("adtype", String.valueOf(adType))
                            .addPostParam("clickid", clickId).post();
                } catch (Exception e) {
                    // A failed report is only printed and is not retried.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
