/*
 * Hosts PopularMusicFragment in its list container and forwards picked inputs to the enclosing
 * BrowserFragment.
 */
package com.pd.td.toplist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pd.td.R;
import com.pd.td.toplist.browser.BrowserFragment;

/** The browser's home: holds the popular-music list and opens what is picked in the browser's tab. */
public class TopListFragment extends Fragment {

    public View listContainer;
    public View promptLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toplist_fragment, container, false);
        listContainer = view.findViewById(R.id.toplist_list_container);
        promptLayout = view.findViewById(R.id.toplist_prompt);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds the list only when the container is empty. After recreation the child fragment
        // manager restores the old list, so no second copy is stacked.
        if (getChildFragmentManager().findFragmentById(R.id.toplist_list_container) == null) {
            refresh();
        }
    }

    /** Loads the popular-music list anew. */
    public void refresh() {
        // replace drops any list already there, so each call yields a fresh PopularMusicFragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.toplist_list_container, new PopularMusicFragment()).commit();
    }

    /** Opens a web address (or searches for the text) in the browser's tab. */
    public void openSearch(String url) {
        // Does nothing when this fragment is not a child of BrowserFragment, for example when an
        // activity hosts it directly.
        Fragment parent = getParentFragment();
        if (parent instanceof BrowserFragment) {
            ((BrowserFragment) parent).loadInput(url);
        }
    }
}
