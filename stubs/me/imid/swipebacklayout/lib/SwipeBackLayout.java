// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), in the modified fork the app uses
// (whole-area dragging, a touch-intercept listener). Not served on Maven Central.
package me.imid.swipebacklayout.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's content. Dragging it to the right from the tracked edge (or from anywhere
 * when the whole view is draggable) moves the content along; released past a third of the width,
 * the content slides out and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    /** Lets the host keep a touch from the swipe, e.g. one that lands on a view of its own. */
    public interface TouchInterceptListener {
        /** True keeps this touch from starting a swipe. */
        boolean keepTouch(MotionEvent event);
    }

    private int edgeFlags = EDGE_LEFT;
    private boolean wholeDragable;
    private TouchInterceptListener touchInterceptListener;
    private Activity activity;
    private View content;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setWholeDragable(boolean wholeDragable) {
        this.wholeDragable = wholeDragable;
    }

    public void setTouchInterceptListener(TouchInterceptListener listener) {
        this.touchInterceptListener = listener;
    }

    /** Moves the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            float edge = 20 * getResources().getDisplayMetrics().density;
            dragging = content != null && (edgeFlags & EDGE_LEFT) != 0 && (wholeDragable || downX < edge)
                    && (touchInterceptListener == null || !touchInterceptListener.keepTouch(ev));
            return false;
        }
        return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the content moves, whereas the library also draws an edge shadow and dims
                // the activity beneath.
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only the distance decides here. The library also finishes on a fast fling, and
                // its default threshold is 0.3 of the width rather than a third.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    content.animate().translationX(getWidth()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });
                } else {
                    content.animate().translationX(0).setListener(null);
                }
                break;
            default:
        }
        return true;
    }
}
