/*
 * Inflates the card layout into itself and exposes its child views through getters for the caller
 * to fill. Touch handling depends on touchAdMode. When it is off, the card intercepts every touch
 * before its children see it and turns the gesture into a slide or a tap. When it is on, the card
 * neither intercepts nor consumes, so the ad's own views get the events. The open hint is
 * optional, and only its alpha and visibility are ever changed.
 */
package com.pd.td.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pd.td.R;

/**
 * The lock screen's ad card. Unless touchAdMode is on (the ad then takes the touches itself), the
 * card can be slid sideways: past a third of its width it slides out and tells its
 * OnAdSlideListener, else it springs back. A tap tells the OnAdClickListener.
 */
public class AdContainerView extends FrameLayout {
    public interface OnAdSlideListener {
        void onAdSlideOut();
    }

    public interface OnAdClickListener {
        void onAdClicked();
    }

    /**
     * Read on every touch event, so changing it takes effect with the next gesture.
     */
    public boolean touchAdMode;
    private int adType;
    private TextView openHintView;
    private OnAdSlideListener slideListener;
    private OnAdClickListener clickListener;
    /**
     * The distance in pixels a finger must travel before a move counts as a slide rather than a
     * tap.
     */
    private final int touchSlop;
    private float downX;
    private boolean sliding;

    public AdContainerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lock_ad_card, this, true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /** The hint that belongs to the card: it fades while the card slides and goes with it. */
    public void setOpenHintView(TextView openHintView) {
        this.openHintView = openHintView;
    }

    public void setOnAdSlideListener(OnAdSlideListener listener) {
        slideListener = listener;
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        clickListener = listener;
    }

    public ImageView getCover() {
        return (ImageView) findViewById(R.id.adview_cover);
    }

    public ImageView getIcon() {
        return (ImageView) findViewById(R.id.adview_icon);
    }

    public TextView getName() {
        return (TextView) findViewById(R.id.adview_name);
    }

    public TextView getSummary() {
        return (TextView) findViewById(R.id.adview_summary);
    }

    public TextView getOpenBtn() {
        return (TextView) findViewById(R.id.adview_open_btn);
    }

    public ImageView getAdTagIcon() {
        return (ImageView) findViewById(R.id.adview_tag_icon);
    }

    public View getAdTagBg() {
        return findViewById(R.id.adview_tag_bg);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch from the card's children, so in slide mode the inner
        // views never receive clicks.
        return !touchAdMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchAdMode) {
            return false;
        }
        // On ACTION_DOWN this uses the previous gesture's start, but that value is not used before
        // downX is reset below.
        float dx = event.getRawX() - downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                sliding = false;
                // Keeps a scrolling parent from taking over the gesture once the finger moves
                // sideways.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Latches: once the finger has passed the slop, the gesture stays a slide even if
                // the finger returns toward the start.
                sliding |= Math.abs(dx) > touchSlop;
                if (sliding) {
                    setTranslationX(dx);
                    // The hint fades out over the first third of the width: on a 900 px card, dx
                    // 150 gives alpha 1 - 450/900 = 0.5, and dx 300 or more gives 0.
                    setHintAlpha(1f - Math.min(1f, Math.abs(dx) * 3 / Math.max(1, getWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!sliding) {
                    performClick();
                    if (clickListener != null) {
                        clickListener.onAdClicked();
                    }
                } else if (Math.abs(dx) > getWidth() / 3f) {
                    // The threshold is a third of the width (300 px on a 900 px card), and the
                    // card leaves toward the side it was dragged.
                    slideOut(dx > 0 ? getWidth() : -getWidth());
                } else {
                    springBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always brings the card back; it never slides the card out or
                // counts as a click.
                springBack();
                return true;
            default:
                return true;
        }
    }

    private void springBack() {
        animate().translationX(0).setDuration(200).start();
        // Alpha resets at once while the card animates back over 200 ms.
        setHintAlpha(1f);
    }

    private void slideOut(float toX) {
        if (openHintView != null) {
            // The hint disappears as the slide starts, and the listener fires only after the 200
            // ms animation ends.
            openHintView.setVisibility(GONE);
        }
        animate().translationX(toX).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (slideListener != null) {
                    slideListener.onAdSlideOut();
                }
            }
        }).start();
    }

    private void setHintAlpha(float alpha) {
        if (openHintView != null) {
            openHintView.setAlpha(alpha);
        }
    }
}
