/*
 * A frame layout with a visibility flag that hide() and stop() both clear.
 */
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The player's traffic layer: a layer over the player that Back hides first. */
public class BydLAV extends FrameLayout {
    /**
     * Public so callers can read it; hide() sets it to false, and nothing in this class sets it to
     * true.
     */
    public boolean isShowing;

    public BydLAV(Context context) {
        super(context);
    }

    public BydLAV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        isShowing = false;
        setVisibility(View.GONE);
    }

    /** Ends the layer's work when the player goes away. */
    public void stop() {
        hide();
        // Unlike hide(), stop() also drops every child view, so the layer needs its content added
        // again before it can show anything.
        removeAllViews();
    }
}
