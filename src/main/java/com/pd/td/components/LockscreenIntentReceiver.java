/*
 * Decides, on screen-off, screen-on and boot broadcasts, whether to launch LockScreenAdActivity.
 * It does this by briefly binding to the music service and asking
 * MusicPlayer.shouldStartLockScreen. The receiver is also its own ServiceConnection. onReceive
 * saves the action and context and binds. onServiceConnected sets the shared
 * MusicPlayer.playerService, reads the answer and unbinds, then launches the activity 1.5 seconds
 * later with the saved action. The custom stop action calls MusicPlayer.stopLockScreen instead.
 */
package com.pd.td.components;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.pd.td.ITimberService;
import com.pd.td.MusicPlayer;
import com.pd.td.activities.LockScreenAdActivity;
import com.pd.td.util.DeviceUtils;

public class LockscreenIntentReceiver extends BroadcastReceiver implements ServiceConnection {
    private String action;
    private Context context;
    MusicPlayer.ServiceBinding pendingBinding;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.action = intent.getAction();
        this.context = context;
        if (this.action.equals("android.intent.action.SCREEN_OFF") || intent.getAction().equals("android.intent.action.SCREEN_ON") || intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // No binding happens while DeviceUtils reports a call in progress, so the lock screen
            // never starts during a call.
            if (!DeviceUtils.isInCall(context)) {
                try {
                    // The binding is kept so that onServiceConnected can unbind once it has its
                    // answer. A bind failure is ignored and simply leaves no lock screen.
                    this.pendingBinding = MusicPlayer.bindToService(context, this);
                } catch (Exception e) {
                }
            }
        } else if ("LOCK_SCREEN_ACTION_STOP".equals(this.action)) {
            MusicPlayer.stopLockScreen(context);
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        MusicPlayer.playerService = ITimberService.Stub.asInterface(service);
        // The answer is read before unbinding, while playerService still points at the service
        // that was just bound.
        boolean shouldStart = MusicPlayer.shouldStartLockScreen();
        if (this.pendingBinding != null) {
            MusicPlayer.unbindFromService(this.pendingBinding);
            this.pendingBinding = null;
        }
        if (shouldStart) {
            // The delayed launch uses the context and action saved in onReceive, so the activity
            // receives the broadcast action that caused the bind.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Intent intent = new Intent(LockscreenIntentReceiver.this.context, LockScreenAdActivity.class);
                    intent.setAction(LockscreenIntentReceiver.this.action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LockscreenIntentReceiver.this.context.startActivity(intent);
                }
            }, 1500);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicPlayer.playerService = null;
    }
}
