/*
 * Holds per-ad tracking data: an Info with a list of trackers, each carrying a click id.
 */
package com.fw.basemodules.ad.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** What the ad layer knows about a loaded ad: its trackers, whose click id goes with a click report. */
public class AdResponse {

    public static class Info {
        public List<Tracker> trackers = new ArrayList<>();

        /** An info with one tracker whose click id is new, so the reports of one ad can be matched. */
        public static Info create() {
            Info info = new Info();
            Tracker tracker = new Tracker();
            // A random UUID string, made anew for each Info, so an Ad, which builds its Info once,
            // keeps the same click id for its whole life.
            tracker.clickId = UUID.randomUUID().toString();
            info.trackers.add(tracker);
            return info;
        }
    }

    public static class Tracker {
        public String clickId;
    }
}
