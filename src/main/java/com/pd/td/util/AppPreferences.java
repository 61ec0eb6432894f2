package com.pd.td.util;

import android.content.Context;

import net.grandcentrix.tray.b_2;

/**
 * Tray preferences in the "play" module. Readers share the key names below, so renaming one
 * orphans values already stored under it.
 */
public final class AppPreferences extends b_2 {

    public static String playSongCountKey = "play_song_count";
    public static String appInitTimeKey = "app_init_time";
    public static String registerReceiverKey = "is_register_receiver";

    public static int prefsVersion = 1; //prefs version

    public AppPreferences(Context context) {
        super(context, "play", prefsVersion);
    }

    @Override
    protected final void a(int oldVersion, int newVersion) {
        super.a(oldVersion, newVersion);
    }

    @Override
    protected final void b(int oldVersion, int newVersion) {
        super.b(oldVersion, newVersion);
    }

}
