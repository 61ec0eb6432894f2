// Stand-in for AppsFlyer's install-referrer receiver (com.appsflyer.MultipleInstallBroadcastReceiver).
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the install referrer of the broadcast it is handed. */
public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            // The referrer is only kept, whereas AppsFlyer's receiver also passes the broadcast on
            // to the app's other install-referrer receivers.
            AppsFlyerLib.referrer = referrer;
        }
    }
}
