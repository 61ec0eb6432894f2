/*
 * Posts a single check to the main looper from the constructor, so a listener set right after
 * construction is already in place when the check runs. The check reads the kept config, which may
 * start a config refresh. It skips a message whose id matches "REMOTE_MESSAGE_ID" in PrefsStore
 * and otherwise hands a new RemoteMessage to the listener. release() removes the pending check and
 * clears the listener, so nothing is delivered after it.
 */
package com.fw.basemodules.remote.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fw.basemodules.config.VersionManager;
import com.fw.basemodules.utils.PrefsStore;

import org.json.JSONObject;

/**
 * Hands the server's message that is not yet handled (config "message": id, title, text, url) to
 * the listener, on the main thread after the constructor returns.
 */
public final class RemoteController {

    public interface Listener {
        void onResult(Object result);
    }

    public Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver;

    public RemoteController(Context context) {
        final Context appContext = context.getApplicationContext();
        deliver = new Runnable() {
            @Override
            public void run() {
                JSONObject json = VersionManager.getInstance(appContext).getConfig();
                json = json == null ? null : json.optJSONObject("message");
                // A message without an "id" gives "", which equals the stored id's default, so
                // such a message is skipped when no id has been stored.
                if (json == null || listener == null
                        || json.optString("id").equals(PrefsStore.getInstance(appContext).getString("REMOTE_MESSAGE_ID", ""))) {
                    return;
                }
                RemoteMessage message = new RemoteMessage();
                message.id = json.optString("id");
                message.title = json.optString("title");
                message.text = json.optString("text");
                message.url = json.optString("url");
                listener.onResult(message);
            }
        };
        handler.post(deliver);
    }

    public void release() {
        handler.removeCallbacks(deliver);
        listener = null;
    }
}
