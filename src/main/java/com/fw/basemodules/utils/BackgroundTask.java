package com.fw.basemodules.utils;

import android.os.AsyncTask;

/** The app's background work: an AsyncTask, run in order on its serial worker. */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
