/*
 * Adds no behaviour of its own; both constructors pass straight to ProgressBar, so styling comes
 * from the attributes given in layouts.
 */
package com.pd.td.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner shown while something loads.
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
