package com.pd.td.referrer;

import android.content.Context;

import com.fw.basemodules.stats.ConversionDataStore;

import java.util.Map;

import me.onemobile.json.JsonData;

/**
 * Receives conversion data and stores it as a JSON string.
 */
public final class ReferralChecker$2 implements com.appsflyer.a_2 {
    final Context context;

    public ReferralChecker$2(Context context) {
        this.context = context;
    }

    @Override
    public final void a(final Map<String, String> data) {
        // A null map is ignored; the save runs on a new thread so the callback returns at once.
        if (data != null) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        String stringify = new JsonData(data).toString();
                        ConversionDataStore.save(ReferralChecker$2.this.context, stringify);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
