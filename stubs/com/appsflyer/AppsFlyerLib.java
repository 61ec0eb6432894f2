// Stand-in for the AppsFlyer SDK's static API (com.appsflyer.AppsFlyerLib, with shrunk member names).
// It keeps what it is given and never reports a conversion: no attribution service is reached.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {
    public static String devKey;
    public static Context trackingContext;
    public static String referrer;

    private AppsFlyerLib() {
    }

    /** setAppsFlyerKey. */
    public static void b(String key) {
        devKey = key;
    }

    /** A setup call whose argument the shrinking folded away: nothing to keep. */
    public static void a() {
    }

    /** sendTracking: tracking starts for this app. */
    public static void a(Context context) {
        trackingContext = context.getApplicationContext();
    }

    /** registerConversionListener: no conversion is ever reported, so nothing is kept. */
    public static void a(a_2 listener) {
    }
}
