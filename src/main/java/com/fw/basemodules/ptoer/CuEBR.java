/*
 * Looks up the advertising id through Google Play services and pairs it with an id kept in
 * PrefsStore.
 */
package com.fw.basemodules.ptoer;

import android.content.Context;

import com.fw.basemodules.utils.PrefsStore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The advertising ids: {advertising id or "", the id sent with it}. Blocks; not on the main thread. */
public final class CuEBR {

    public static String[] getAdIds(Context context) {
        String adId = "";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && info.getId() != null) {
                adId = info.getId();
            }
        } catch (Exception e) {
        }
        // The stored id is returned only together with a found advertising id; when the lookup
        // failed or found none, both entries are "".
        return new String[] { adId, adId.length() == 0 ? "" : PrefsStore.getInstance(context).getStoredId() };
    }
}
