/*
 * Shows by turning visible at full opacity, and hides either at once or through a 200 ms fade to
 * transparent before going GONE. isShowing changes as soon as show or dismiss is called, before
 * any fade has ended.
 */
package com.fw.basemodules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The balloon that pops up over the main screen; it holds whatever is added to it. */
public class AudiBlV extends FrameLayout {
    public boolean isShowing;

    public AudiBlV(Context context) {
        super(context);
    }

    public AudiBlV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        isShowing = true;
        // Alpha is reset here because an animated dismiss leaves the view at zero alpha.
        setAlpha(1f);
        setVisibility(View.VISIBLE);
    }

    public void dismiss(boolean animate) {
        isShowing = false;
        if (animate) {
            animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                }
            });
        } else {
            setVisibility(View.GONE);
        }
    }
}
