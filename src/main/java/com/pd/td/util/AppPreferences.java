/*
 * A Tray-backed preference store opened under the module name "play" at version prefsVersion, with
 * its key names kept as static strings for callers.
 */
package com.pd.td.util;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

public final class AppPreferences extends TrayPreferences {

    public static String playSongCountKey = "play_song_count";
    public static String appInitTimeKey = "app_init_time";
    public static String registerReceiverKey = "is_register_receiver";

    /**
     * Passed to the Tray constructor. Raising it sends existing data through onUpgrade, which here
     * only defers to Tray.
     */
    public static int prefsVersion = 1; //prefs version

    public AppPreferences(Context context) {
        super(context, "play", prefsVersion);
    }

    @Override
    protected final void onUpgrade(int oldVersion, int newVersion) {
        super.onUpgrade(oldVersion, newVersion);
    }

    @Override
    protected final void onDowngrade(int oldVersion, int newVersion) {
        super.onDowngrade(oldVersion, newVersion);
    }

}
