// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.NativeAd). No ad service is reachable
// here: loadAd delivers one plain test ad (or No Fill, see noFill) on the main thread, whose texts name its placement id and
// whose images are the app's default cover. Clicks on the views registered with it go to its listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener adListener;
    private View.OnTouchListener touchListener;
    private boolean loaded;
    private boolean impressionLogged;
    private Image image;
    private final List<View> registeredViews = new ArrayList<>();
    /** Set by a test: the network has no ad to fill instead of the test ad. */
    public static volatile boolean noFill;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    if (adListener != null) {
                        adListener.onError(NativeAd.this, new AdError());
                    }
                    return;
                }
                loaded = true;
                image = new Image("drawable://" + com.pd.td.R.drawable.ic_lockscreen_album_default);
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Test ad " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "A test ad for placement " + placementId : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public Image getAdCoverImage() {
        return image;
    }

    public Image getAdIcon() {
        return image;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** Clicks on the clickable views count as ad clicks; touches on them go to the touch listener first. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            registeredViews.add(v);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touched, MotionEvent event) {
                    return touchListener != null && touchListener.onTouch(touched, event);
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
        // The impression is logged once, at registration, whereas Audience Network logs it when
        // the ad view is seen on screen.
        if (!impressionLogged && adListener != null) {
            impressionLogged = true;
            adListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnTouchListener(null);
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public void destroy() {
        unregisterView();
        adListener = null;
        loaded = false;
        image = null;
    }
}
