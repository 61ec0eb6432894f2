/*
 * Owns the footer row of a paged list and the listener that a BaseResultsAdapter reports to.
 * onLoadStart and onLoadDone toggle the footer and forward to the subclass hooks; the other
 * callbacks do nothing unless overridden.
 */
package com.pd.td.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pd.td.R;

/**
 * A paged result list: subclasses inflate a layout holding the ListView @android:id/list, add
 * footerView to it and set a BaseResultsAdapter as its adapter and scroll listener.
 */
public abstract class BaseSearchFragment extends ListFragment {

    /** The "loading more" row; its content shows while a further page loads. */
    protected View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and hidden at once; it becomes visible only while page 1 or a
        // later page loads.
        footerView = inflater.inflate(R.layout.base_search_footer, null, false);
        showFooter(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void showFooter(boolean show) {
        // Guards calls made before onCreateView has inflated the footer.
        if (footerView != null) {
            footerView.findViewById(R.id.base_search_footer_content).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** A page starts loading. */
    protected abstract void onLoadStarted();

    /** A page load ended; count is the number of items now listed. */
    protected abstract void onLoadFinished(int count);

    /** Told by the adapter how each page load ends; page is the index of that page (0 = first). */
    public class BaseSearchListener {

        void onLoadStart(int page) {
            // The first page shows no footer because no page is listed yet; page 2 loading, for
            // example, shows it.
            showFooter(page > 0);
            onLoadStarted();
        }

        /** The page brought items. */
        public void onLoadSuccess(int page) {
        }

        /** The page could not be loaded. */
        public void onLoadError(int page) {
        }

        /** The first page brought no items. */
        public void onLoadEmpty(int page) {
        }

        /** The last page has been loaded. */
        public void onLoadEnd(int page) {
        }

        void onLoadDone(int count) {
            // Hidden whatever the outcome, including an error or an empty page.
            showFooter(false);
            onLoadFinished(count);
        }
    }
}
