/*
 * Shows a notification that opens MainActivity when a headset is plugged in, but only if the user
 * setting in MusicUtils allows it and at least one second has passed since the stored last-event
 * time. The notification is not posted right away. The receiver gives a callback to a
 * HeadsetNotifier, starts an ad load for the notifier's slot and schedules the notifier's timeout
 * task, so the notification is built only when the notifier calls onReady. The last-event time is
 * the state shared between broadcasts, and it is written at the end of onReady.
 */
package com.pd.td.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fw.basemodules.ad.manager.AdManager;
import com.pd.td.R;
import com.pd.td.activities.MainActivity;
import com.pd.td.notification.HeadsetNotifier;
import com.pd.td.util.MusicUtils;

public class HeadsetStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && MusicUtils.isHeadsetNotificationEnabled(context) && action.equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
                // The headset plug broadcast puts 1 in "state" when a headset is plugged in and 0
                // when it is removed; a missing extra gives -1, which counts as not plugged.
                boolean isPlugged = intent.getIntExtra("state", -1) == 1;
                // Debounce: a plug event 800 ms after the stored time is dropped, while one 1000
                // ms or more after it goes through; with no earlier notification the gap is large,
                // so the first plug always qualifies.
                if (isPlugged && System.currentTimeMillis() - MusicUtils.getLastHeadsetEventTime(context) >= 1000) {
                    HeadsetNotifier.Callback callback = new HeadsetNotifier.Callback() {
                        @Override
                        public final void onReady() {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "headset");
                            builder.setAutoCancel(true);
                            builder.setSmallIcon(R.drawable.ic_notification);
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_headset));
                            builder.setContentTitle(context.getString(R.string.headset_notification_title));
                            builder.setContentText(context.getString(R.string.headset_notification_msg));
                            Intent targetIntent = new Intent(context, MainActivity.class);
                            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Request code 0 with FLAG_UPDATE_CURRENT makes every plug reuse one
                            // PendingIntent and update it, so no new PendingIntent is created each
                            // time.
                            builder.setContentIntent(PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                            Notification notification = builder.build();
                            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                // Channels exist only from API 26, and there the builder's
                                // "headset" channel id must match an existing channel. Creating a
                                // channel that already exists again does not add a second one.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    notificationManager.createNotificationChannel(new NotificationChannel("headset", context.getString(R.string.headset_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
                                }
                                // The fixed id 100001 makes a later plug-in replace the earlier
                                // notification, so notifications do not stack.
                                notificationManager.notify(100001, notification);
                            }
                            MusicUtils.setLastHeadsetEventTime(context, System.currentTimeMillis());
                        }
                    };
                    HeadsetNotifier headsetNotifier = new HeadsetNotifier(context);
                    headsetNotifier.callback = callback;
                    headsetNotifier.adManager = AdManager.getInstance(headsetNotifier.context);
                    // The listener is removed before it is added, so the same callback is never
                    // registered twice for the slot.
                    headsetNotifier.adManager.removeListener(headsetNotifier.adSlot, headsetNotifier.adCallback);
                    headsetNotifier.adManager.addListener(headsetNotifier.adSlot, headsetNotifier.adCallback);
                    headsetNotifier.adManager.loadAd(headsetNotifier.adSlot);
                    headsetNotifier.handler.postDelayed(headsetNotifier.timeoutTask, 5000);
                }
            }
        }
    }
}
