/*
 * Builds the library screen: a toolbar installed as the activity's action bar, and a ViewPager
 * with scrollable tabs over five child fragments in a fixed order of playlists, songs, albums,
 * artists and folders. The pager opens at the start page from DefaultPreferences. On pause, it
 * saves the current page when the "start_page_preference_latopened" flag is true or absent. The
 * menu passed to onCreateOptionsMenu is kept so onResume can make the refresh, search and
 * equalizer items visible again.
 */
package com.pd.td.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pd.td.R;
import com.pd.td.util.DefaultPreferences;

import java.util.ArrayList;
import java.util.List;

public final class LibraryFragment extends Fragment {

    /**
     * Supplies the start page read in setupViewPager and onViewCreated, and stores the last page
     * in onPause.
     */
    DefaultPreferences preferences;
    ViewPager viewPager;
    SectionsPagerAdapter pagerAdapter;
    /**
     * Null until onCreateOptionsMenu runs; onResume checks for that.
     */
    Menu menu;
    public LibraryFragment() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = DefaultPreferences.getInstance(getActivity());
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The title is cleared on both the toolbar and the action bar so no text shows beside the
        // tabs.
        toolbar.setTitle(null);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The home button shows the drawer icon instead of a back arrow.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view opens on the page that Settings chooses.
        viewPager.setCurrentItem(preferences.getStartPageIndex());
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Reads the raw SharedPreferences, defaulting to true when the key is absent.
        if (preferences.preferences.getBoolean("start_page_preference_latopened", true)) {
            preferences.setLastOpenedPageIndex(viewPager.getCurrentItem());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each item may be missing from the menu, so every one is null-checked.
        if (menu != null) {
            MenuItem refreshItem = menu.findItem(R.id.action_refresh);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            MenuItem equalizerItem = menu.findItem(R.id.action_equalizer);
            if (refreshItem != null) {
                refreshItem.setVisible(true);
            }
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
            if (equalizerItem != null) {
                equalizerItem.setVisible(true);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Index 0 is PlaylistsFragment by the order in setupViewPager. The shown page is the one the
     * pager adapter added under its tag, which outlives a rebuilt view. The method returns null
     * when there is no pager, the page is not added or the lookup throws.
     */
    public final PlaylistsFragment getPlaylistsFragment() {
        try {
            if (viewPager != null) {
                // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + item
                // id, and the item id defaults to the position, so ":0" is the first page.
                return (PlaylistsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void setupViewPager(final ViewPager viewPager) {
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // The order of the adds fixes the page indexes, 0 for playlists through 4 for folders,
        // which the start-page index refers to.
        pagerAdapter.addFragment(new PlaylistsFragment(), getString(R.string.playlists));
        pagerAdapter.addFragment(new SongListFragment(), getString(R.string.songs));
        pagerAdapter.addFragment(new AlbumListFragment(), getString(R.string.albums));
        pagerAdapter.addFragment(new ArtistListFragment(), getString(R.string.artists));
        pagerAdapter.addFragment(new FoldersFragment(), getString(R.string.folder));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(preferences.getStartPageIndex());
        // Keeps two pages on each side alive. Example: on page 2, all five pages stay created.
        viewPager.setOffscreenPageLimit(2);

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    /**
     * Keeps pages and titles in two parallel lists that share indexes; setupViewPager adds every
     * page before the adapter is set.
     */
    static final class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(final Fragment fragment, final String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final Fragment getItem(final int position) {
            // FragmentPagerAdapter only calls this when no fragment already exists under the
            // page's tag, so after recreation the shown page may not be the instance stored here.
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }
    }
}
