// Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-core), in the modified fork
// the app uses (peek height in percent, full-screen switch, touch ignoring). Not served on Maven Central.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose first child is the content. showWithSheetView adds a sheet view at the
 * bottom, at the peek height; dismissSheet removes it. A tap on the content above a shown sheet
 * dismisses it unless touch events are ignored.
 */
public class BottomSheetLayout extends FrameLayout {
    private View sheetView;
    private float peekSheetTranslation = -1;
    private int peekHeightPercent = -1;
    private boolean fullScreenShow = true;
    private boolean ignoreTouchEvent;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    public void setPeekHeightPercent(int percent) {
        this.peekHeightPercent = percent;
    }

    public void setFullScreenShow(boolean fullScreenShow) {
        this.fullScreenShow = fullScreenShow;
    }

    public void setIgnoreTouchEvent(boolean ignoreTouchEvent) {
        this.ignoreTouchEvent = ignoreTouchEvent;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** Shows the view as the sheet, replacing a sheet already shown. */
    public void showWithSheetView(View view) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        sheetView = view;
        // The sheet appears at once at its peek height, without the slide-in, dimming or dragging
        // to expand that the Flipboard library gives.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, peekHeight(), Gravity.BOTTOM));
    }

    /** Removes the shown sheet, then runs runAfterDismiss (which may be null). */
    public void dismissSheet(Runnable runAfterDismiss) {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
        if (runAfterDismiss != null) {
            // Runs at once, whereas the library runs it after its dismiss animation ends.
            runAfterDismiss.run();
        }
    }

    private int peekHeight() {
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        if (peekHeightPercent > 0) {
            return height * peekHeightPercent / 100;
        }
        if (peekSheetTranslation > 0) {
            return (int) peekSheetTranslation;
        }
        return fullScreenShow ? LayoutParams.MATCH_PARENT : height / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return sheetView != null && !ignoreTouchEvent && ev.getY() < sheetView.getTop() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sheetView != null && !ignoreTouchEvent && event.getY() < sheetView.getTop()) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dismissSheet(null);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
