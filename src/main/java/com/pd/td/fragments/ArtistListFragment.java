/*
 * Shows the library's artists in a RecyclerView, reading them off the main thread through
 * ArtistRepository and replacing the adapter's list when done. Reloads come on creation, from the
 * empty-view button, the refresh menu item, a sort change and the activity's refresh callback;
 * skipReload lets one refresh callback pass without a reload. It registers with AlbumDetailState
 * in onCreate and with the activity in onCreateView, undoing each in onDestroy and onDestroyView.
 */
package com.pd.td.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fw.basemodules.utils.BackgroundTask;
import com.pd.analytics.Analytics;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.adapters.ArtistAdapter;
import com.pd.td.data.ArtistRepository;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.models.Artist;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.view.RecyclerViewEmptySupport;
import com.pd.td.widgets.DividerItemDecoration;
import com.pd.td.widgets.FastScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Artists tab of the library, in the order of the "artist_sort_order" preference ("artist" or
 * "number_of_tracks DESC"). A refresh broadcast reloads it unless setSkipReload asked to skip one.
 */
public final class ArtistListFragment extends Fragment implements AlbumDetailState.DataObserverListener, AlbumDetailListener {
    /**
     * Indexes 0 and 1 match the two choices of the sort dialog and are the values stored in the
     * preference.
     */
    private static final String[] SORT_ORDERS = {"artist", "number_of_tracks DESC"};
    ArtistAdapter adapter;
    private DefaultPreferences prefs;
    private RecyclerViewEmptySupport recyclerView;
    private FastScroller fastScroller;
    private View loadingLayout;
    /**
     * Consumed by the next onRefresh, and also cleared whenever a reload finishes.
     */
    private boolean skipReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = DefaultPreferences.getInstance(getActivity());
        AlbumDetailState.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recyclerview);
        fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);
        loadingLayout = view.findViewById(R.id.loading_layout);
        view.findViewById(R.id.head_layout).setVisibility(View.GONE);
        view.findViewById(R.id.music_empty_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadArtists();
            }
        });
        recyclerView.setEmptyView(view.findViewById(R.id.music_empty_layout));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fastScroller.setRecyclerView(recyclerView);
        // The fast-scroll bubble is shown unless the list is sorted by track count.
        fastScroller.setBuddleShow(!SORT_ORDERS[1].equals(prefs.getArtistSortOrder()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.main_artist_list_divider_padding)));
        // Starts empty; reloadArtists fills it later on the main thread.
        adapter = new ArtistAdapter(this, new ArrayList<Artist>());
        recyclerView.setOnEmptyListener(new RecyclerViewEmptySupport.EmptyListener() {
        });
        recyclerView.setAdapter(adapter);
        reloadArtists();
        ((BaseActivity) getActivity()).addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumDetailState.unregister(this);
    }

    final void reloadArtists() {
        // The loading layout stays visible until onPostExecute, whatever the result.
        loadingLayout.setVisibility(View.VISIBLE);
        new BackgroundTask<Void, Void, List<Artist>>() {
            @Override
            protected List<Artist> doInBackground(Void... params) {
                // Returns null when the fragment is no longer added; onPostExecute then keeps the
                // current list.
                return isAdded() ? ArtistRepository.readArtists(getActivity(),
                        ArtistRepository.queryArtists(getActivity(), null, null)) : null;
            }

            @Override
            protected void onPostExecute(List<Artist> artists) {
                loadingLayout.setVisibility(View.GONE);
                if (artists != null) {
                    // The list object is replaced, not merged, and the adapter is told on the main
                    // thread.
                    adapter.artists = artists;
                    adapter.notifyDataSetChanged();
                }
                // Clears a pending skip, so a skip requested before this reload finished no longer
                // holds back the next refresh.
                skipReload = false;
            }
        }.execute();
    }

    /** The next refresh broadcast is skipped once when true; registered screens are notified. */
    public void setSkipReload(boolean skip) {
        skipReload = skip;
        // AlbumDetailState observers are notified at once, whether skip is true or false.
        AlbumDetailState.notifyChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.artist_sort_by, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by:
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.menu_sort_by)
                        .items(R.array.album_sort_by)
                        .itemsCallbackSingleChoice(SORT_ORDERS[1].equals(prefs.getArtistSortOrder()) ? 1 : 0,
                                new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        // Stored before reloading, because queryArtists reads the
                                        // sort order from the preferences.
                                        prefs.putPreference("artist_sort_order", SORT_ORDERS[which]);
                                        // The bubble is on only for the name order, matching the
                                        // check in onCreateView.
                                        fastScroller.setBuddleShow(which == 0);
                                        reloadArtists();
                                        return true;
                                    }
                                })
                        .show();
                return true;
            case R.id.action_refresh:
                reloadArtists();
                Analytics.logEvent(getActivity(), "NULL", "refresh");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDataChanged() {
        // Null before onCreateView, while AlbumDetailState may already call this after onCreate.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Skips exactly one refresh, then clears the flag.
        if (skipReload) {
            skipReload = false;
        } else if (recyclerView != null) {
            reloadArtists();
        }
    }

    @Override
    public void onMetaChanged() {
        // A metadata change only redraws the rows and does not read the artists again.
        onDataChanged();
    }

    @Override
    public void onPlaylistChanged() {
    }
}
