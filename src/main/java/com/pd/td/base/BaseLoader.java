/*
 * Caches the last delivered result of a background load, so a restarted loader hands it back
 * instead of loading again. Reset cancels the load and clears the cache. Subclasses supply only
 * loadInBackground.
 */
package com.pd.td.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/** Loads one page of results off the main thread; a finished page is delivered again on restart. */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {

    private List<T> data;
    private boolean loaded;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public abstract List<T> loadInBackground();

    @Override
    protected void onStartLoading() {
        // A null result still counts as loaded, so it is delivered again rather than retried.
        if (loaded) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<T> result) {
        data = result;
        loaded = true;
        super.deliverResult(result);
    }

    @Override
    protected void onReset() {
        cancelLoad();
        data = null;
        loaded = false;
    }
}
