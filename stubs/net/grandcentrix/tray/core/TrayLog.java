// Stand-in for Tray's TrayLog (net.grandcentrix.tray.core.TrayLog).
package net.grandcentrix.tray.core;

import android.util.Log;

public final class TrayLog {
    /** A verbose log line. */
    public static void v(String message) {
        Log.v("Tray", message);
    }
}
