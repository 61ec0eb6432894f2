/*
 * Interpolates two digit shapes point by point for an animator. The result has the end shape's
 * point count, and a shorter start reuses its last point; at fraction 0.5, {0,0} to {1,1} gives
 * {0.5,0.5}.
 */
package com.pd.td.digits.animation;

import android.animation.TypeEvaluator;

/**
 * Moves each point of one digit shape in a straight line to the same point of another.
 */
public class DigitEvaluator implements TypeEvaluator<float[][]> {
    @Override
    public float[][] evaluate(float fraction, float[][] start, float[][] end) {
        float[][] result = new float[end.length][];
        for (int i = 0; i < end.length; i++) {
            float[] from = start[Math.min(i, start.length - 1)];
            result[i] = new float[end[i].length];
            for (int j = 0; j < end[i].length; j++) {
                result[i][j] = from[j] + (end[i][j] - from[j]) * fraction;
            }
        }
        return result;
    }
}
