/*
 * Holds what the base module asks of the host app: the request mode codes, the notification icon
 * and the launcher screen.
 */
package com.fw.basemodules;

/** What the base module needs to know of the app it is built into. */
public class Constants {

    public static final class RequestMode {
        public static final int ENCODED = 1;
        public static final int PLAIN = 2;
    }

    public int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /** The app's main screen, which opens the update dialog when started with SHOW_UPDATE_DIALOG. */
    public Class<?> getLauncherActivity() {
        // The class is looked up by name at run time, so an app without it fails here with an
        // IllegalStateException that wraps the ClassNotFoundException.
        try {
            return Class.forName("com.pd.td.activities.MainActivity");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
