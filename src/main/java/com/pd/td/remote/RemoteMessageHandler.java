/*
 * Turns a RemoteMessage into one notification. It records the message id in PrefsStore, picks a
 * launch target, wraps it in a PendingIntent and posts it on the messages channel.
 */
package com.pd.td.remote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fw.basemodules.AppConfig;
import com.fw.basemodules.Constants;
import com.fw.basemodules.remote.controller.RemoteMessage;
import com.fw.basemodules.utils.PrefsStore;

/** Shows a server's message once, as a notification that opens its link or the app. */
public final class RemoteMessageHandler {

    public static void handle(Context context, RemoteMessage message) {
        // Recorded under REMOTE_MESSAGE_ID before the intent or the notification is built.
        PrefsStore.getInstance(context).putString("REMOTE_MESSAGE_ID", message.id);
        Constants constants = AppConfig.getInstance(context).constants;
        // A null or empty url opens the launcher activity taken from AppConfig; any other url is
        // opened with ACTION_VIEW.
        Intent intent = TextUtils.isEmpty(message.url)
                ? new Intent(context, constants.getLauncherActivity())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
        // Needed because the activity is started from a PendingIntent rather than from an existing
        // activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating the same channel id again is harmless, so it runs
        // on every call.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Uses a fixed tag and id, so a newer message replaces the previous notification instead
        // of adding another.
        nm.notify("remote_message", 1, new NotificationCompat.Builder(context, "messages")
                .setSmallIcon(constants.getNotificationIcon())
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
