/*
 * Finds an activity's view by id, returning it as the View subtype the caller expects.
 */
package com.pd.td.util;

import android.app.Activity;
import android.view.View;

public class ActivityViews {
    public static final String TAG = ActivityViews.class.getSimpleName();

    public static <T extends View> T findView(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
