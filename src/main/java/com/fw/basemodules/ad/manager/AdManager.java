/*
 * Loads and caches native ads per placement and fans each ad event out to that placement's
 * listeners. loadAd either announces the kept ad again or starts one FacebookAd load, and the
 * loading set keeps a placement to one load in flight. The results come back through onAdLoaded
 * and onAdError. All maps and sets are guarded by this object's lock, while listener calls are
 * posted to the main looper and run outside it.
 */
package com.fw.basemodules.ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fw.basemodules.ad.loader.FacebookAd;
import com.fw.basemodules.ad.manager.impl.finish.FinishAd;
import com.fw.basemodules.ad.model.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads a native ad per placement from the ad network, keeps one per placement until it is
 * released, and tells the placement's listeners (on the main thread) what happens to it.
 */
public class AdManager {
    private static AdManager instance;

    /** Placement -> the ads kept for it; this manager keeps one, under index 0. */
    public final Map<Integer, HashMap<Integer, Ad>> adCache = new HashMap<>();
    private final Map<Integer, List<AdListener>> listeners = new HashMap<>();
    private final Set<Integer> loading = new HashSet<>();
    private final FinishAd finishAd = new FinishAd(this);
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AdManager getInstance(Context context) {
        // When the application context differs, a new manager replaces the old one and starts with
        // an empty cache and no listeners.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    private AdManager(Context context) {
        this.context = context;
    }

    public synchronized void addListener(int placement, AdListener listener) {
        List<AdListener> list = listeners.get(placement);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(placement, list);
        }
        // A null listener is ignored and one already in the list is not added twice, so each
        // listener gets one callback per event.
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(int placement, AdListener listener) {
        List<AdListener> list = listeners.get(placement);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Loads an ad for the placement; a kept ad is handed to the listeners at once instead. */
    public synchronized void loadAd(int placement) {
        // Example: with an ad kept for placement 10, loadAd(10) only posts onAdLoaded with it.
        // With none kept, the first call adds 10 to loading and starts a load, and a second call
        // before the result does nothing.
        final Ad cached = getCachedAd(placement);
        if (cached != null) {
            dispatch(placement, new Dispatch() {
                public void to(AdListener l) {
                    l.onAdLoaded(cached);
                }
            });
        } else if (loading.add(placement)) {
            new FacebookAd(context, this, placement).load();
        }
    }

    public synchronized Ad getCachedAd(int placement) {
        HashMap<Integer, Ad> ads = adCache.get(placement);
        Ad ad = ads != null ? ads.get(0) : null;
        // A destroyed ad is removed here rather than at destroy time, so every caller gets null
        // for it.
        if (ad != null && ad.destroyed) {
            adCache.remove(placement);
            return null;
        }
        return ad;
    }

    /** Drops the placement's ad, destroys it and tells the listeners it is closed. */
    public void release(int placement) {
        final Ad ad;
        // The ad is taken out under the lock, but it is destroyed and announced after the lock is
        // released.
        synchronized (this) {
            ad = getCachedAd(placement);
            adCache.remove(placement);
        }
        // When getCachedAd gave null, which includes an ad already destroyed, no onAdClosed is
        // sent.
        if (ad != null) {
            ad.destroy();
            dispatch(placement, new Dispatch() {
                public void to(AdListener l) {
                    l.onAdClosed(ad);
                }
            });
        }
    }

    public <T> T getAd(Class<T> type) {
        // Returns the single FinishAd when the requested type can hold it, otherwise null.
        return type.isInstance(finishAd) ? type.cast(finishAd) : null;
    }

    public boolean isAdAvailable(FinishAd finishAd, Object filter) {
        return finishAd != null && getCachedAd(finishAd.placement) != null;
    }

    public void onAdLoaded(final Ad ad) {
        synchronized (this) {
            // Clearing loading lets the next loadAd start a new load; the new ad replaces whatever
            // was kept for the placement.
            loading.remove(ad.placement);
            HashMap<Integer, Ad> ads = new HashMap<>();
            ads.put(0, ad);
            adCache.put(ad.placement, ads);
        }
        dispatch(ad.placement, new Dispatch() {
            public void to(AdListener l) {
                l.onAdLoaded(ad);
            }
        });
    }

    public void onAdError(int placement, final AdError error) {
        synchronized (this) {
            loading.remove(placement);
        }
        dispatch(placement, new Dispatch() {
            public void to(AdListener l) {
                l.onAdError(error);
            }
        });
    }

    public void onAdClicked(final Ad ad) {
        // The click time is saved before listeners hear of the click.
        AdRecord.getInstance(context).record();
        dispatch(ad.placement, new Dispatch() {
            public void to(AdListener l) {
                l.onAdClicked(ad);
            }
        });
    }

    /** Tells the listeners of an ad's first impression. */
    public void onAdImpression(Ad ad) {
        // The check and the set share the lock, so the library's impression and Ad.show for the
        // same ad give listeners a single onAdImpression.
        synchronized (this) {
            if (ad.impressed) {
                return;
            }
            ad.impressed = true;
        }
        dispatch(ad.placement, new Dispatch() {
            public void to(AdListener l) {
                l.onAdImpression();
            }
        });
    }

    private interface Dispatch {
        void to(AdListener listener);
    }

    private void dispatch(final int placement, final Dispatch dispatch) {
        handler.post(new Runnable() {
            public void run() {
                List<AdListener> list;
                // The list is copied under the lock, so listeners may add or remove themselves
                // during a callback. Listeners are looked up when the post runs, not when the
                // event happened.
                synchronized (AdManager.this) {
                    List<AdListener> current = listeners.get(placement);
                    list = current != null ? new ArrayList<>(current) : new ArrayList<AdListener>();
                }
                for (AdListener listener : list) {
                    dispatch.to(listener);
                }
            }
        });
    }
}
