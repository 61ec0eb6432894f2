/*
 * Gathers pages of loader results into one list adapter and drives paging from the scroll
 * position. onScroll decides when loadPage is called. onCreateLoader tags each new loader with the
 * current generation and marks its id as the one awaited. onLoadFinished accepts only that loader,
 * appends its page and reports the outcome to the listener. clear() bumps the generation, so
 * loaders created before it are ignored.
 */
package com.pd.td.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lists results page by page: when the list is scrolled near its end it asks loadPage for the
 * next page while fewer than getMaxCount() pages are loaded. Loader id 0 is always the first
 * page (callers restart it for a new query after clear()); later pages get ids not used before,
 * so a loader of an earlier query is never reused.
 */
public abstract class BaseResultsAdapter<T> extends BaseAdapter
        implements AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<List<T>> {

    protected final Activity context;
    private final BaseSearchFragment.BaseSearchListener listener;
    private final List<T> items = new ArrayList<T>();
    /**
     * Weak keys let loaders dropped by the LoaderManager leave this map; a loader missing here is
     * ignored when it finishes.
     */
    private final Map<Loader<List<T>>, Integer> generations = new WeakHashMap<Loader<List<T>>, Integer>();
    private int generation;
    private int pages;
    /**
     * Id of the loader whose result is awaited, or -1 when there is none; while it is
     * non-negative, onScroll starts nothing.
     */
    private int loadingId = -1;
    private int nextId = 1;
    /**
     * Set when a page fails or comes back empty; it blocks scroll loads until clear() or a new
     * loader starts.
     */
    private boolean stopped;

    public BaseResultsAdapter(Activity context, BaseSearchFragment.BaseSearchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public abstract Loader<List<T>> createLoader(int id);

    /** The number of pages there are. */
    public abstract int getMaxCount();

    /** Starts the loader with the given id. */
    public abstract void loadPage(int id);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Empties the list; the next load is the first page, restarted by the caller. */
    public void clear() {
        items.clear();
        generation++;
        pages = 0;
        stopped = false;
        // Marking id 0 as awaited stops scrolling from starting a page before the caller restarts
        // the first page.
        loadingId = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with getMaxCount() at 3 and pages at 3 this returns. With pages at 0 the
        // maximum is not checked, so the first page loads even when getMaxCount() is 0.
        if (loadingId >= 0 || stopped || (pages > 0 && pages >= getMaxCount())) {
            return;
        }
        // Loads when the last visible row is within two of the end, e.g. rows 10-19 visible of 22
        // gives 10+10+2=22, which is >= 22.
        if (firstVisibleItem + visibleItemCount + 2 >= totalItemCount) {
            loadPage(pages == 0 ? 0 : nextId++);
        }
    }

    @Override
    public Loader<List<T>> onCreateLoader(int id, Bundle args) {
        Loader<List<T>> loader = createLoader(id);
        generations.put(loader, generation);
        loadingId = id;
        stopped = false;
        listener.onLoadStart(pages);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        Integer gen = generations.get(loader);
        // Drops results from unknown loaders, from loaders of an earlier generation, and from any
        // loader other than the awaited one.
        if (gen == null || gen != generation || loader.getId() != loadingId) {
            return;
        }
        int page = pages;
        loadingId = -1;
        if (data == null) {
            stopped = true;
            listener.onLoadError(page);
        } else if (data.isEmpty()) {
            stopped = true;
            if (items.isEmpty()) {
                listener.onLoadEmpty(page);
            } else {
                listener.onLoadEnd(page);
            }
        } else {
            items.addAll(data);
            pages++;
            notifyDataSetChanged();
            listener.onLoadSuccess(page);
            // Example: with getMaxCount() at 2, the second good page makes pages 2 and reports
            // onLoadEnd(1), since page was read before the increment.
            if (pages >= getMaxCount()) {
                listener.onLoadEnd(page);
            }
        }
        listener.onLoadDone(items.size());
    }

    @Override
    public void onLoaderReset(Loader<List<T>> loader) {
    }
}
