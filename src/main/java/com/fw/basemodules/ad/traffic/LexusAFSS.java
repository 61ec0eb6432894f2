/*
 * Inflates its own card layout when built and keeps the child views, which showAd then fills from
 * a Facebook native ad. The ad is registered for interaction with the card, the caller's views and
 * the action button. Each touch release on the ad is also reported through AdClickTracker, with
 * the caller's tag as click id.
 */
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.R;
import com.fw.basemodules.ad.track.AdClickTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** A full-width native ad card: cover, icon, title, body and action button. */
public class LexusAFSS extends FrameLayout {
    public View contentView;
    public TextView actionButton;
    private ImageView coverView;
    private ImageView iconView;
    private TextView titleView;
    private TextView bodyView;

    public LexusAFSS(Context context) {
        this(context, null);
    }

    public LexusAFSS(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view itself, so the ids below are looked up among its
        // own children.
        inflate(context, R.layout.lexus_afss_content, this);
        contentView = findViewById(R.id.afss_content);
        coverView = findViewById(R.id.afss_cover);
        iconView = findViewById(R.id.afss_icon);
        titleView = findViewById(R.id.afss_title);
        bodyView = findViewById(R.id.afss_body);
        actionButton = findViewById(R.id.afss_action);
    }

    /**
     * Shows the ad and binds it to the given views (and the action button); a click is reported
     * with the tag as its click id.
     */
    public void showAd(final NativeAd ad, final int placement, final String tag, List<View> clickViews, int coverColorRes) {
        // coverColorRes is a color resource id, resolved against this view's context.
        coverView.setBackgroundColor(ContextCompat.getColor(getContext(), coverColorRes));
        // Images load only when the image loader has been set up. Otherwise the cover shows just
        // its color and the icon keeps whatever it showed before.
        if (ImageLoader.getInstance().isInited()) {
            if (ad.getAdCoverImage() != null) {
                ImageLoader.getInstance().displayImage(ad.getAdCoverImage().getUrl(), coverView);
            }
            if (ad.getAdIcon() != null) {
                ImageLoader.getInstance().displayImage(ad.getAdIcon().getUrl(), iconView);
            }
        }
        titleView.setText(ad.getAdTitle());
        bodyView.setText(ad.getAdBody());
        actionButton.setText(ad.getAdCallToAction());
        // The caller's list is copied before the action button is added, so the caller's list is
        // left unchanged.
        List<View> views = new ArrayList<>(clickViews);
        views.add(actionButton);
        // Any earlier binding of this ad is removed before the ad is bound to this card.
        ad.unregisterView();
        ad.registerViewForInteraction(this, views);
        ad.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AdClickTracker.trackClick(getContext(), ad, tag, placement);
                }
                // Returning false leaves the touch unconsumed, so the ad's own click handling
                // still runs.
                return false;
            }
        });
    }
}
