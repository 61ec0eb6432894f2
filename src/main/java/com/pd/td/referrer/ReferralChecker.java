/*
 * Holds two referrer helpers. The first is a blocking POST to stat/afcheck that returns the
 * server's integer result for a referrer; ReferrerTrackingReceiver treats 1 as a pass and 0 as a
 * fail. The second is an AppsFlyer conversion listener that saves the conversion data as JSON
 * through ConversionDataStore.
 */
package com.pd.td.referrer;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.fw.basemodules.net.ApiRequest;
import com.fw.basemodules.stats.ConversionDataStore;

import java.util.Map;

import me.onemobile.json.JsonData;
import me.onemobile.json.JsonDataException;
import me.onemobile.http.core.HttpResult;

public final class ReferralChecker {
    // Returns the server's "result" value for the referrer, or -1 if there is none
    public static int queryAfCheck(Context context, String referrer) {
        // The call blocks until the request finishes; its only shown caller runs it on a worker
        // thread.
        HttpResult response = ApiRequest.create(context).setPath("stat/afcheck").addPostParam("refer", referrer).post();
        if (response != null && response.getBody() != null) {
            JsonData json = (JsonData) response.getBody();
            if (json.has("result")) {
                try {
                    // A result that cannot be read as an int is logged and falls through to -1,
                    // the same value returned when there is no response or no result field.
                    return json.getInt("result");
                } catch (JsonDataException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    public static final class ConversionDataSaver implements AppsFlyerConversionListener {
        final Context context;

        public ConversionDataSaver(Context context) {
            this.context = context;
        }

        @Override
        public final void onInstallConversionDataLoaded(final Map<String, String> data) {
            if (data != null) {
                // Saving runs on a new thread so the listener callback returns at once; any
                // failure while converting or saving is only logged.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            ConversionDataStore.save(ConversionDataSaver.this.context, new JsonData(data).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
}
