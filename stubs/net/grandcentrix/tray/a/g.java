// Stand-in for Tray's TrayLog (net.grandcentrix.tray.core.TrayLog, asked for under its shrunk name a.g).
package net.grandcentrix.tray.a;

import android.util.Log;

public final class g {
    /** TrayLog.v: a verbose log line. */
    public static void b(String message) {
        Log.v("Tray", message);
    }
}
