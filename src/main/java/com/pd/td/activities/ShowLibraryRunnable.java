/*
 * Runs a MainActivity's showLibraryRunnable, which opens the library screen, as a standalone
 * Runnable object.
 */
package com.pd.td.activities;

public final class ShowLibraryRunnable implements Runnable {
    final MainActivity activity;

    public ShowLibraryRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showLibraryRunnable.run();
    }
}
