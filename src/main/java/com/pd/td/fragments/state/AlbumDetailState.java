/*
 * Each listener is wrapped in its own Subscriber, which is kept in a static map keyed by the
 * listener. The map makes a second registration a no-op and lets unregister find the wrapper to
 * remove from EventBus. register, unregister and clear are synchronized on the class, while
 * notifyChanged is not synchronized and can be called from any thread.
 */
package com.pd.td.fragments.state;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The app's change hub: screens register a DataObserverListener, and notifyChanged posts one
 * RefreshEvent on EventBus that every registered listener receives on the main thread.
 */
public class AlbumDetailState {

    public interface DataObserverListener {
        void onDataChanged();
    }

    /** The refresh notice posted by notifyChanged. */
    public static final class RefreshEvent {
    }

    /** The EventBus subscriber standing for one listener. */
    public static final class Subscriber {
        final DataObserverListener listener;

        Subscriber(DataObserverListener listener) {
            this.listener = listener;
        }

        /**
         * EventBus finds this method by its onEventMainThread name and calls it on the main
         * thread, whatever thread posted the event.
         */
        public void onEventMainThread(RefreshEvent event) {
            listener.onDataChanged();
        }
    }

    private static final Map<DataObserverListener, Subscriber> subscribers = new HashMap<>();

    public static synchronized void register(DataObserverListener listener) {
        // Null listeners and listeners already registered are ignored, so each listener gets one
        // call per notice.
        if (listener != null && !subscribers.containsKey(listener)) {
            Subscriber subscriber = new Subscriber(listener);
            subscribers.put(listener, subscriber);
            EventBus.getDefault().register(subscriber);
        }
    }

    public static synchronized void unregister(DataObserverListener listener) {
        Subscriber subscriber = subscribers.remove(listener);
        if (subscriber != null) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void notifyChanged() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * After this, notices reach no listener until one registers again.
     */
    public static synchronized void clear() {
        for (Subscriber subscriber : subscribers.values()) {
            EventBus.getDefault().unregister(subscriber);
        }
        subscribers.clear();
    }
}
