/*
 * Supplies the digit shapes for DigitView and DigitEvaluator as arrays of exactly POINTS points,
 * built fresh on every call. Shorter outlines are padded by repeating their last point, which
 * draws nothing extra but keeps point counts equal for morphing.
 */
package com.pd.td.digits.frames;

import java.security.InvalidParameterException;

/**
 * The shapes of the digits 0-9 as polylines of POINTS points ({x, y} in a unit box, y down), so
 * any two can be morphed point by point. -1 is the blank shape: all points in the middle.
 */
public final class DigitFrames {
    public static final int POINTS = 8;

    // Corners of a seven-segment box: top, middle and bottom row, left and right.
    private static final float[] TL = {0f, 0f}, TR = {1f, 0f}, ML = {0f, .5f}, MR = {1f, .5f},
            BL = {0f, 1f}, BR = {1f, 1f}, TC = {.5f, 0f}, BC = {.5f, 1f};

    private static final float[][][] DIGITS = {
            {TL, TR, BR, BL, TL},
            {TC, BC},
            {TL, TR, MR, ML, BL, BR},
            {TL, TR, MR, ML, MR, BR, BL},
            {TL, ML, MR, TR, BR},
            {TR, TL, ML, MR, BR, BL},
            {TR, TL, BL, BR, MR, ML},
            {TL, TR, BR},
            {ML, TL, TR, MR, ML, BL, BR, MR},
            {MR, ML, TL, TR, BR, BL},
    };

    private DigitFrames() {
    }

    public static float[][] getFrames(int digit) {
        // Any value outside -1 to 9 throws, e.g. 10.
        if (digit < -1 || digit > 9) {
            throw new InvalidParameterException("No digit " + digit);
        }
        float[][] frames = new float[POINTS][];
        for (int i = 0; i < POINTS; i++) {
            if (digit == -1) {
                frames[i] = new float[]{.5f, .5f};
            } else {
                float[][] shape = DIGITS[digit];
                // Example: digit 1 has two points, so points 2 to 7 repeat BC; the clone stops
                // changes to a returned point from reaching the shared corner arrays.
                frames[i] = shape[Math.min(i, shape.length - 1)].clone();
            }
        }
        return frames;
    }
}
