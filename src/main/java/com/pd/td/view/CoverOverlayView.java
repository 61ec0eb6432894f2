package com.pd.td.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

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
}
