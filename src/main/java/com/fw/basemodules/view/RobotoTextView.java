/*
 * Sets the family in the constructor after the superclass has applied any XML attributes, so a
 * bold or italic style from the layout carries over, and a null typeface falls back to normal.
 */
package com.fw.basemodules.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in Roboto (the system's sans-serif), keeping the style it is given. */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        this(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        setTypeface(Typeface.create("sans-serif", current == null ? Typeface.NORMAL : current.getStyle()));
    }
}
