/*
 * Static readers of device and app facts: device names and ids, app version and label, network and
 * SIM state, time zone and screen size. It also starts the package installer for an APK file.
 * Every call reads from the system again; nothing is cached.
 */
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.TimeZone;

public final class DeviceUtils {

    /** The name the user gave the device, else its model. */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    /** The phone's IMEI where it may be read, else the Android id. */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // Without phone state permission, or without a telephony service, this line throws,
            // and the catch falls through to the Android id.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The advertising id that the app's own lookup saved, or "". */
    public static String getFallbackAdId(Context context) {
        // Reads PrefsStore's preferences directly, under the key "GOOGLE_AD_ID".
        return PrefsStore.getInstance(context).prefs.getString("GOOGLE_AD_ID", "");
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // A failed lookup gives 0 instead of throwing.
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** "wifi", "mobile" (or the type's name) or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // The type name is lowercased, so "WIFI" becomes "wifi"; a null name would give "null"
        // through String.valueOf.
        return String.valueOf(info.getTypeName()).toLowerCase();
    }

    /** The SIM's operator code (MCC and MNC), or "". */
    public static String getSmValue(Context context) {
        String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        return op == null ? "" : op;
    }

    /** The time zone's offset from UTC in hours. */
    public static float getZtBase() {
        // The raw offset leaves out daylight saving; for example, 19,800,000 ms gives 5.5 and
        // -18,000,000 ms gives -5.0.
        return TimeZone.getDefault().getRawOffset() / 3600000f;
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }
}
