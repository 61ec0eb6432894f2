/*
 * Reads the app's distribution channel from the shared "settings" preferences, the same file that
 * AppConfig reads the API URL from.
 */
package com.fw.basemodules.channel;

import android.content.Context;

public final class ChannelUtils {

    /** The app's distribution channel: the setting "channel", or "" when none is set. */
    public static String getChannel(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("channel", "");
    }
}
