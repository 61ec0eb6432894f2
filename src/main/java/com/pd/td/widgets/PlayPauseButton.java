/*
 * Draws a filled icon that morphs between a play triangle and two pause bars. onDraw blends each
 * vertex of PLAY toward the same vertex of PAUSE by progress, where 0 shows play and 1 shows
 * pause, and then scales the unit square to the padded view. setPlayed only records the state.
 * startPlayPauseAnimation then animates progress from its current value toward the matching end
 * and redraws on every frame.
 */
package com.pd.td.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play/pause button whose play triangle morphs into two pause bars. played = true means playback
 * runs, so the pause bars are shown.
 */
public class PlayPauseButton extends View {
    // Two quads per shape (x, y pairs in a unit square): the triangle split in halves, and the bars.
    private static final float[] PLAY = {0.25f, 0.1f, 0.55f, 0.3f, 0.55f, 0.7f, 0.25f, 0.9f,
            0.55f, 0.3f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.7f};
    /**
     * Uses the same vertex order as PLAY, so vertex k of one shape morphs into vertex k of the
     * other; both arrays must stay the same length, a multiple of 8.
     */
    private static final float[] PAUSE = {0.2f, 0.15f, 0.42f, 0.15f, 0.42f, 0.85f, 0.2f, 0.85f,
            0.58f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.58f, 0.85f};

    public boolean played;
    /**
     * Blend factor between the two shapes, 0 for play and 1 for pause; it starts at 0 and only the
     * animator changes it.
     */
    private float progress;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PlayPauseButton(Context context) {
        this(context, null);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    /** Morphs from the shown shape to the one that matches played. */
    public void startPlayPauseAnimation() {
        // Cancelling first lets a quick second tap reverse the morph from wherever it is, instead
        // of two animators writing progress at once.
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current progress rather than from 0 or 1 keeps the motion continuous;
        // at 0.4 heading to pause, for example, it covers only 0.4 to 1 in the 200 ms.
        animator = ValueAnimator.ofFloat(progress, played ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                // Requests another onDraw so the new progress is drawn.
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            // Example: at progress 0.5 the first vertex has x = 0.25 + (0.2 - 0.25) * 0.5 = 0.225
            // of the padded width, plus the left padding.
            float x = getPaddingLeft() + w * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
            float y = getPaddingTop() + h * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
            // Every 8 floats form one quad, so the path holds two separate filled shapes: the
            // quad's first vertex starts a new subpath and its fourth (i % 8 == 6) closes it.
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i % 8 == 6) {
                path.close();
            }
        }
        canvas.drawPath(path, paint);
    }
}
