/*
 * Builds one multi-line text at init from build constants, the activity's display metrics, the
 * default locale and the app version name. The text is published through the static instance,
 * which stays null until init runs.
 */
package com.pd.td.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/** A device summary appended to feedback mails. */
public final class DeviceInfo {
    public static DeviceInfo instance;
    public final String info;

    private DeviceInfo(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        info = Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\n" + dm.widthPixels + "x" + dm.heightPixels
                + " " + dm.densityDpi + "dpi\n" + Locale.getDefault()
                + "\nv" + MusicUtils.getAppVersionName(activity);
    }

    /**
     * Each call replaces the previous instance, so the text reflects the activity and locale of
     * the latest call.
     */
    public static synchronized void init(Activity activity) {
        instance = new DeviceInfo(activity);
    }
}
