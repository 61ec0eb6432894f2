/*
 * Draws three bars whose heights come from the uptime clock, not from audio. Each onDraw schedules
 * the next frame 60 ms later while the view is shown. Once the view is hidden no frame is
 * scheduled, and the animation starts again with the next redraw.
 */
package com.pd.td.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small bouncing-bars indicator on the row that is playing. It only animates while drawn.
 */
public class MusicVisualizer extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** Takes a colour resource id. */
    public void setColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The width is split into five slots (bar, gap, bar, gap, bar): a 50 px content width
        // gives 10 px bars at x 0, 20 and 40.
        float barWidth = w / (BARS * 2f - 1);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            // Each bar runs at its own rate and offset, so the three bars never move together.
            double phase = now / (180.0 + 70 * i) + i * 1.7;
            // Heights stay between a quarter of the content height and the full content height.
            float barHeight = h * (0.25f + 0.75f * (float) Math.abs(Math.sin(phase)));
            float left = getPaddingLeft() + i * 2 * barWidth;
            canvas.drawRect(left, getPaddingTop() + h - barHeight, left + barWidth, getPaddingTop() + h, paint);
        }
        if (isShown()) {
            postInvalidateDelayed(60);
        }
    }
}
