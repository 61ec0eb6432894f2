package com.pd.td.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * AdvertisingIdClient.getAdvertisingIdInfo blocks and refuses to run on the main thread, so this
 * Runnable must be run on a worker thread.
 */
public final class DeviceUtils$1 implements Runnable {
    final Context context;
    final DeviceUtils.AdIdListener listener;

    public DeviceUtils$1(Context context, DeviceUtils.AdIdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The id and the limit-ad-tracking flag are saved together. If the Play services lookup
        // throws, the app's own lookup is tried, and a failure there leaves advertisingId
        // unchanged.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                if (null != adInfo) {
                    String adId = adInfo.getId();
                    boolean isLATValue = adInfo.isLimitAdTrackingEnabled();
                    AdPreferences.getInstance(context).saveAdId(adId, isLATValue);
                }
                DeviceUtils.advertisingId = adInfo.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the app's own ad id lookup
            try {
                final AdIdHelper.AdIdInfo dAdInfo = AdIdHelper.getAdi(context);
                AdPreferences.getInstance(context).saveAdId(dAdInfo.id, dAdInfo.limitAdTrackingEnabled);
                DeviceUtils.advertisingId = dAdInfo.id;
            } catch (Exception ignore) {
            }
        }
    }
}
