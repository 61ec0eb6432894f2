/*
 * Keeps one proportion between 0 and 1, and both the handle position and the list position come
 * from it. While idle, the RecyclerView's scroll callbacks compute it from the scroll offset.
 * While dragging, the finger sets it and the list is scrolled to match; the callbacks are ignored
 * then so the handle stays under the finger. setRecyclerView must be called before touches do
 * anything, and the bubble text is refreshed only while dragging.
 */
package com.pd.td.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The lists' side scroller: a handle on the right edge that follows the list and can be dragged.
 * While dragging, a bubble shows the section text of the row under the handle (FastScrollAdapter),
 * unless the bubble is switched off.
 */
public class FastScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handle = new RectF();
    /**
     * touchWidth is the strip at the right edge where a drag may start; it is wider than the drawn
     * handle so the handle is easy to hit.
     */
    private final float handleWidth, handleHeight, touchWidth, bubbleRadius;
    private RecyclerView recyclerView;
    private boolean bubbleShow = true;
    private boolean dragging;
    private float proportion;
    private String sectionText;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                // The range is how far the list can scroll; zero or less means everything fits,
                // and the handle stays at the top.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                // Example: a range of 2000 and an offset of 500 give 0.25.
                proportion = range <= 0 ? 0f : Math.min(1f, rv.computeVerticalScrollOffset() / (float) range);
                invalidate();
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 6 * density;
        handleHeight = 48 * density;
        touchWidth = 32 * density;
        bubbleRadius = 36 * density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // Falls back to mid grey when the theme has no colorAccent.
        paint.setColor(a.getColor(0, 0xFF888888));
        a.recycle();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(28 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The previous list's listener is removed so that list stops moving the handle; the argument
     * must not be null.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** Switches the section bubble on or off. */
    public void setBuddleShow(boolean show) {
        bubbleShow = show;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Presses outside the 32 dp strip at the right edge return false, so they reach
                // the views below.
                if (recyclerView == null || event.getX() < getWidth() - touchWidth) {
                    return false;
                }
                dragging = true;
                // Keeps the parent from intercepting the gesture while the handle is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag so the bubble disappears on the next draw.
                dragging = false;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    private void scrollTo(float y) {
        // y is clamped so a finger above or below the view still maps to the first or last row.
        proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // Cleared each time so an empty list, or an adapter that is not a FastScrollAdapter, shows
        // no bubble.
        sectionText = null;
        if (count > 0) {
            // Example: 50 rows with the finger at half height give row 25; at the bottom, 1 * 50 =
            // 50 is clamped to 49.
            int position = Math.min(count - 1, (int) (proportion * count));
            // A LinearLayoutManager puts the row at the top with offset 0; other layout managers
            // only bring the row into view.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
            if (adapter instanceof FastScrollAdapter) {
                sectionText = ((FastScrollAdapter) adapter).getSectionTitle(position);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top runs from 0 to the height minus the handle height, so at proportion 1 the handle
        // still stays inside the view.
        float top = proportion * (getHeight() - handleHeight);
        handle.set(getWidth() - handleWidth, top, getWidth(), top + handleHeight);
        canvas.drawRoundRect(handle, handleWidth / 2, handleWidth / 2, paint);
        if (dragging && bubbleShow && !TextUtils.isEmpty(sectionText)) {
            float cx = handle.left - bubbleRadius * 1.5f;
            // Keeps the whole circle inside the view when the handle is near the top or bottom.
            float cy = Math.max(bubbleRadius, Math.min(getHeight() - bubbleRadius, handle.centerY()));
            canvas.drawCircle(cx, cy, bubbleRadius, paint);
            // Ascent is negative, so subtracting half of ascent plus descent centres the text
            // vertically on cy.
            canvas.drawText(sectionText, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
