/*
 * Static permission gate. requestPermissions answers at once when every permission is already
 * held; otherwise it stores one pending callback and asks the system. The request's result must
 * then be passed to handleResult, which clears the pending callback and answers it.
 */
package com.pd.td.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests runtime permissions. A request's result, handed in through handleResult,
 * goes to its callback: onAllow when every permission was granted, onDeny otherwise.
 */
public final class PermissionHelper {
    /**
     * Request code that handleResult matches; results for any other code are ignored.
     */
    static final int REQUEST_CODE = 0x7e57;
    private static Context appContext;
    /**
     * Only one request is remembered: a second request made before a result arrives replaces the
     * first callback.
     */
    private static PermissionCallback pending;

    public static boolean isGranted(String permission) {
        Context context = context();
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // Remembers the application context so that later isGranted calls work without a Context.
        appContext = activity.getApplicationContext();
        // An empty permissions array counts as all granted, so the callback hears onAllow and no
        // system prompt is shown.
        if (hasPermissions(permissions)) {
            callback.onAllow();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static void handleResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before answering, so a callback that starts a new request keeps its own pending
        // entry.
        pending = null;
        // Null or empty results count as denied. For example, {GRANTED, DENIED} ends the loop with
        // false and calls onDeny.
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onAllow();
        } else {
            callback.onDeny();
        }
    }

    /** The application, for the checks that callers make without a Context. */
    private static Context context() {
        if (appContext == null) {
            try {
                // Falls back to the running application through reflection; if that fails, the
                // context stays null and isGranted returns false.
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                // no application yet: nothing counts as granted
            }
        }
        return appContext;
    }
}
