package com.fw.basemodules.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one shared worker thread, in order, and onPreExecute and onPostExecute
 * on the main thread. After cancel, onPostExecute is not called.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private volatile boolean cancelled;
    private Thread worker;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BackgroundTask.this) {
                    if (cancelled) {
                        return;
                    }
                    worker = Thread.currentThread();
                }
                final Result result;
                try {
                    result = doInBackground(params);
                } finally {
                    synchronized (BackgroundTask.this) {
                        worker = null;
                        Thread.interrupted();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }
}
