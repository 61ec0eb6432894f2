/*
 * Base of a kept ad, holding its placement, an info with its own click id and the ad library's
 * object. destroyed and impressed are package fields that AdManager reads. getCachedAd drops the
 * ad once destroyed is set, and onAdImpression sets impressed so that only the first impression is
 * reported.
 */
package com.fw.basemodules.ad.manager;

import com.fw.basemodules.ad.model.AdResponse;

/** One loaded ad of a placement, kept by AdManager until it is released. */
public class Ad {
    protected final AdManager manager;
    protected final int placement;
    private final AdResponse.Info info = AdResponse.Info.create();
    protected Object adObject;
    boolean destroyed;
    boolean shown;
    boolean impressed;

    public Ad(AdManager manager, int placement) {
        this.manager = manager;
        this.placement = placement;
    }

    public Object getAdObject() {
        return adObject;
    }

    public AdResponse.Info getAdInfo() {
        return info;
    }

    public String getPlacement() {
        return String.valueOf(placement);
    }

    public boolean isShown() {
        return shown;
    }

    /** Marks the ad as shown and tells the placement's listeners of the impression. */
    public void show() {
        // shown is set before the report, so FinishAd.refresh sees the ad as used even when the
        // library had already reported the impression.
        shown = true;
        manager.onAdImpression(this);
    }

    public void destroy() {
        destroyed = true;
    }
}
