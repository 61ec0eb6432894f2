/*
 * Holds at most one ad card. Each showAd call clears earlier children, adds a new card and passes
 * it the ad, the placement, the click id, the card itself as the clickable view and a colour
 * resource.
 */
package com.pd.td.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.traffic.LexusAFSS;
import com.pd.td.R;

import java.util.Collections;

/**
 * The layer over the player's cover that the player's ad fades in on.
 */
public class CoverOverlayView extends FrameLayout {
    public CoverOverlayView(Context context) {
        super(context);
    }

    public CoverOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the ad on the project's native-ad card; a tap on the card counts as the ad's click. */
    public void showAd(NativeAd ad, int placement, String clickId) {
        removeAllViews();
        LexusAFSS card = new LexusAFSS(getContext());
        addView(card);
        card.showAd(ad, placement, clickId, Collections.<View>singletonList(card), R.color.exit_app_page_bg_color);
    }
}
