/*
 * Turns a TrackingEvent into a "stat/track" post, with the int fields sent as strings and the
 * placement sent as given.
 */
package com.fw.basemodules.tracking;

import android.content.Context;

import com.fw.basemodules.net.ApiRequest;
import com.fw.basemodules.report.model.TrackingEvent;

/** Reports ad events to the app's API server ("stat/track"), each on its own thread. */
public final class Tracker {
    private final Context context;

    public Tracker(Context context) {
        this.context = context;
    }

    /**
     * The event's fields are read on the new thread, so changes made to the event after track()
     * returns can still change what is sent.
     */
    public void track(final TrackingEvent event) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiRequest.create(context).setPath("stat/track")
                            .addPostParam("type", String.valueOf(event.eventType))
                            .addPostParam("category", String.valueOf(event.category))
                            .addPostParam("placement", event.placement)
                            .addPostParam("adtype", String.valueOf(event.adType)).post();
                } catch (Exception e) {
                    // A failed post is printed and dropped.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
