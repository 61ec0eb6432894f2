// Stand-in for Play services' AdvertisingIdClient (play-services-ads-identifier). No Play services
// are here, so no advertising id is available and the callers' own fallback runs.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Throws on every thread, whereas Play services' client returns the id off the main thread
        // and throws IllegalStateException on it.
        throw new IOException("No advertising id available: Google Play services are missing");
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
