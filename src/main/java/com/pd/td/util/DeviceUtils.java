/*
 * Small device helpers. They cover call state, hiding the soft keyboard, the language code, and a
 * country code cached in DefaultPreferences after it is first read from the VersionManager config.
 * AdIdLookup is a Runnable that resolves the advertising id. It saves the id and its
 * limit-ad-tracking flag through AdPreferences and also publishes the id in the shared static
 * advertisingId.
 */
package com.pd.td.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

import com.fw.basemodules.config.VersionManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class DeviceUtils {

    /**
     * Returns true while a call is ringing or off-hook, meaning dialing, active or on hold. Only
     * the idle state gives false.
     */
    public static boolean isInCall(final Context context) {
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final int callState = telephonyManager.getCallState();
        return callState == TelephonyManager.CALL_STATE_OFFHOOK ||
                callState == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * Does nothing for a null activity or when no view has focus. A NullPointerException, for
     * example from a missing window, is swallowed so the caller never sees it.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // check if no view has focus:
            try {
                View v = activity.getWindow().getCurrentFocus();
                if (v == null)
                    return;

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Shared static written by AdIdLookup.run on whatever thread runs it. It stays null until a
     * lookup succeeds, and there is no synchronization around it.
     */
    public static String advertisingId;

    /**
     * Reads the cached preference first and calls fetchCountryCode only when it is empty. Example:
     * on first use the preference is "", so the code comes from the config and, if non-empty, is
     * stored; the next call then returns the stored value without touching the config.
     */
    public static String getCountryCode(Context context) {
        String countryCode = DefaultPreferences.getInstance(context).preferences.getString("country_code", "");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = fetchCountryCode(context);
        }
        return countryCode;
    }

    /**
     * Any exception while reading the config is printed and treated as an empty code. Only a
     * non-empty code is saved, so an empty result is fetched again on every later call.
     */
    private static String fetchCountryCode(Context context) {
        String country_code = "";
        try {
            JSONObject config = VersionManager.getInstance(context).getConfig();
            if (config != null) {
                country_code = config.optString("countryCode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(country_code)) {
            DefaultPreferences.getInstance(context).preferences.edit().putString("country_code", country_code).apply();
        }
        return country_code;
    }

    /**
     * Starts from "en" and keeps it only if reading the configuration locale throws. A locale with
     * an empty language returns that empty string, not "en".
     */
    public static String getLanguageCode(Context context) {
        String lang = "en";
        try {
            lang = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lang;
    }

    /** The argument of the browser's home-page address: the country code. */
    public static String getHomeParameter(Context context) {
        return getCountryCode(context);
    }

    public interface AdIdListener {
    }

    /**
     * Performs a blocking lookup, so run it off the main thread. The Play services client rejects
     * calls made on the main thread, and that failure would drop into the fallback below.
     */
    public static final class AdIdLookup implements Runnable {
        final Context context;
        final AdIdListener listener;

        public AdIdLookup(Context context, AdIdListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public final void run() {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null) {
                    String adId = adInfo.getId();
                    boolean isLATValue = adInfo.isLimitAdTrackingEnabled();
                    // Persists the id together with the limit-ad-tracking flag before publishing
                    // the id to the static field.
                    AdPreferences.getInstance(context).saveAdId(adId, isLATValue);
                    DeviceUtils.advertisingId = adInfo.getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to the app's own ad id lookup
                try {
                    // Fallback lookup. If it fails too, the error is ignored and advertisingId
                    // keeps its previous value.
                    final AdIdHelper.AdIdInfo helperInfo = AdIdHelper.getAdIdInfo(context);
                    AdPreferences.getInstance(context).saveAdId(helperInfo.id, helperInfo.limitAdTrackingEnabled);
                    DeviceUtils.advertisingId = helperInfo.id;
                } catch (Exception ignore) {
                }
            }
        }
    }

}
