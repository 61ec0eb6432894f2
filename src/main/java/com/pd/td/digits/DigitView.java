/*
 * Draws one clock digit as a white polyline scaled into the view's padded bounds. The shape is a
 * float[][] of points in a unit box. digitProperty lets an animator using DigitEvaluator replace
 * the shape each frame, and every set redraws the view.
 */
package com.pd.td.digits;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.pd.td.digits.frames.DigitFrames;

/**
 * One digit of the player's clock, drawn as a stroked polyline through its frame points. Animate
 * digitProperty between two DigitFrames shapes to morph it; it starts as 0.
 */
public class DigitView extends View {
    public static final Property<DigitView, float[][]> digitProperty =
            new Property<DigitView, float[][]>(float[][].class, "digit") {
                @Override
                public float[][] get(DigitView view) {
                    return view.frames;
                }

                @Override
                public void set(DigitView view, float[][] value) {
                    // Stored as given, not copied; invalidate() schedules onDraw with the new
                    // points.
                    view.frames = value;
                    view.invalidate();
                }
            };

    private float[][] frames = DigitFrames.getFrames(0);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DigitView(Context context) {
        this(context, null);
    }

    public DigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke of 3 dp, e.g. 9 px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Points are inset by one stroke width on each side so the stroke stays inside the view;
        // e.g. 100 px wide, no padding and a 9 px stroke map x 0 to 9 and x 1 to 91.
        float inset = paint.getStrokeWidth();
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset;
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * inset;
        // The reused path is reset on every draw so no segment of the previous shape remains.
        path.reset();
        for (int i = 0; i < frames.length; i++) {
            float x = getPaddingLeft() + inset + frames[i][0] * w;
            float y = getPaddingTop() + inset + frames[i][1] * h;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
