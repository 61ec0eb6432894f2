/*
 * Changes only touch dispatch, and only after setParentScrollView is called; with no parent set it
 * behaves as a plain ScrollView.
 */
package com.fw.basemodules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView inside another: while it is touched, the outer one does not take the scroll. */
public class InnerScrollView extends ScrollView {
    private ScrollView parentScrollView;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(ScrollView parent) {
        this.parentScrollView = parent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentScrollView != null) {
            int action = ev.getActionMasked();
            // Every event except the gesture's final up or cancel asks the parent not to
            // intercept; up and cancel release it, so the outer view can scroll again on the next
            // gesture.
            parentScrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
