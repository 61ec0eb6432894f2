// Stand-in for the AppsFlyer SDK's static API (com.appsflyer.AppsFlyerLib; a() keeps its shrunk name).
// It keeps what it is given and never reports a conversion: no attribution service is reached.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {
    public static String devKey;
    public static Context trackingContext;
    public static String referrer;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    /** A setup call whose argument the shrinking folded away: nothing to keep. */
    public static void a() {
    }

    /** Tracking starts for this app. */
    public static void sendTracking(Context context) {
        trackingContext = context.getApplicationContext();
    }

    /** No conversion is ever reported, so nothing is kept. */
    public static void registerConversionListener(AppsFlyerConversionListener listener) {
    }
}
