/*
 * Shows the device's music folders as a list, loaded off the main thread through FolderLoader.
 * When the view is created, LoadAdapterTask builds the FolderAdapter in the background and then
 * attaches it with a divider. Later loads come from the empty button, the sort dialog, the refresh
 * menu item and onRefresh; each goes through reloadFolders, which shows the loading layout, loads
 * again and swaps the adapter's list on the main thread. The fragment stays registered with
 * AlbumDetailState from onCreate to onDestroy, and with the hosting BaseActivity from onCreateView
 * to onDestroyView. skipReload lets setSkipReload(true) make the next onRefresh do nothing.
 */
package com.pd.td.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fw.basemodules.utils.BackgroundTask;
import com.pd.analytics.Analytics;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.adapters.FolderAdapter;
import com.pd.td.data.FolderLoader;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.models.Folder;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.view.RecyclerViewEmptySupport;
import com.pd.td.widgets.DividerItemDecoration;
import com.pd.td.widgets.FastScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FoldersFragment extends Fragment implements AlbumDetailState.DataObserverListener, AlbumDetailListener {

    /**
     * Built on a background thread by LoadAdapterTask and null until that finishes, which is why
     * callers that can run earlier check for null.
     */
    FolderAdapter adapter;
    private RecyclerViewEmptySupport recyclerView;
    /**
     * Its visibility is decided in onLayoutChildren; whether its bubble shows follows the folder
     * sort order.
     */
    FastScroller fastScroller;
    private RecyclerView.ItemDecoration itemDecoration;
    private DefaultPreferences preferences;
    private View loadingLayout;
    private LinearLayout emptyLayout;
    private TextView emptyButton;
    /**
     * Set by setSkipReload, consumed by the next onRefresh, and cleared whenever a reload
     * completes.
     */
    private boolean skipReload;
    private AlbumDetailState albumDetailState;

    public FoldersFragment () {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the folder sort order that onCreateView reads and the sort dialog writes.
        preferences = DefaultPreferences.getInstance(getActivity());

        albumDetailState = new AlbumDetailState();
        // Registration is static and keyed on this fragment; onDestroy removes it.
        AlbumDetailState.register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recyclerview);
        fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);
        loadingLayout = view.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.music_empty_layout);
        emptyButton = (TextView) view.findViewById(R.id.music_empty_button);
        view.findViewById(R.id.head_layout).setVisibility(View.GONE);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Lets the user retry the load from the empty state.
                reloadFolders();
            }
        });
        recyclerView.setEmptyView(emptyLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public final void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
                // Any exception from layout, including a null adapter before the first load
                // completes, is swallowed here so it does not leave this method.
                try {
                    super.onLayoutChildren(recycler, state);
                    int firstVisiblePosition = findFirstVisibleItemPosition();
                    // the fast scroller is shown only when the list is longer than two screens
                    switch (firstVisiblePosition) {
                        // Visibility is only recomputed when the list starts at the top. Example:
                        // rows 0 to 9 visible gives a count of 10, so the scroller shows only with
                        // more than 20 folders. Other first positions leave it as it was.
                        case 0:
                            final int lastVisibleItemPosition = findLastVisibleItemPosition();
                            final int visibleItemCount = lastVisibleItemPosition - firstVisiblePosition + 1;
                            fastScroller.setVisibility(adapter.getItemCount() > visibleItemCount * 2 ? View.VISIBLE : View.GONE);
                            break;
                        // NO_POSITION means nothing is laid out, for example an empty list.
                        case RecyclerView.NO_POSITION:
                            fastScroller.setVisibility(View.GONE);
                            break;
                    }
                } catch (final Exception ignored) {
                }
            }
        });
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setRecyclerView(recyclerView);

        // the fastScroller bubble is hidden when folders are sorted by number of songs
        final String sortOrder = preferences.getFolderSortOrder();
        // "folder_song_number" is one of the two sort keys also used by the sort dialog below.
        if (sortOrder.equals("folder_song_number")) {
            fastScroller.setBuddleShow(false);
        } else {
            fastScroller.setBuddleShow(true);
        }

        if (getActivity() != null) {
            // LoadAdapterTask ignores its argument; the empty string only satisfies the String
            // varargs.
            new LoadAdapterTask().execute("");
        }

        ((BaseActivity) getActivity()).addListener(this);
        return view;
    }

    /**
     * Each call starts its own task, so overlapping reloads all run and the one that finishes last
     * sets the list.
     */
    final void reloadFolders() {
        new BackgroundTask<Void, Void, ArrayList<Folder>>() {
            @Override
            protected final ArrayList<Folder> doInBackground(Void... params) {
                return loadFolders();
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                // Checks for null because a reload can start before onCreateView has set these
                // views.
                if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
                if (recyclerView != null) recyclerView.setVisibility(View.GONE);
                if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
            }

            @Override
            protected final void onPostExecute(ArrayList<Folder> result) {
                if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
                if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    // The list is swapped here on the main thread, right before the rebind.
                    if (result != null) adapter.folders = result;
                    adapter.notifyDataSetChanged();
                }
                // Cleared after every completed reload so a stale skip request cannot swallow a
                // later refresh.
                skipReload = false;
            }

            private ArrayList<Folder> loadFolders() {
                // getActivity is only used while the fragment is attached.
                if (!isAdded()) {
                    return null;
                }
                ArrayList<Folder> folders = null;
                try {
                    folders = FolderLoader.loadFolders(getActivity());
                    // The half-second pause runs after loading, so the loading layout stays up for
                    // at least that long.
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
                return folders;
            }

        }.execute();

    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the options-menu callbacks below are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(
            final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.folder_sort_by, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_sort_by: {
                // Setup the current sort order
                final String sortOrder = preferences.getFolderSortOrder();
                // The two maps translate between the stored sort key and the dialog's item
                // position: "folder" is 0 and "folder_song_number" is 1.
                final Map<String, Integer> sortOrderToIndex = new HashMap<>();
                sortOrderToIndex.put("folder", 0);
                sortOrderToIndex.put("folder_song_number", 1);

                final Map<Integer, String> indexToSortOrder = new HashMap<>();
                indexToSortOrder.put(0, "folder");
                indexToSortOrder.put(1, "folder_song_number");

                // Example: a stored "folder" makes item 0 the pre-checked choice.
                final int checked = sortOrderToIndex.get(sortOrder);
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.menu_sort_by)
                        .items(R.array.album_sort_by)
                        .itemsCallbackSingleChoice(checked, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public final boolean onSelection(MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
                                // Example: choosing item 1 stores "folder_song_number", hides the
                                // bubble and reloads.
                                final String sortOrder = indexToSortOrder.get(which);

                                // The new order is saved before reloadFolders runs.
                                preferences.putPreference("folder_sort_order", sortOrder);
                                if (indexToSortOrder.get(which).equals("folder_song_number")) {
                                    fastScroller.setBuddleShow(false);
                                } else {
                                    fastScroller.setBuddleShow(true);
                                }
                                reloadFolders();
                                return true;
                            }
                        })
                        .show();
                handled = true;
                break;
            }
            case R.id.action_refresh:
                reloadFolders();
                if (isAdded()) {
                    // Logged only while attached, since getActivity is needed for the call.
                    Analytics.logEvent(getActivity(), "NULL", "refresh");
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public final void onMetaChanged() {

    }

    @Override
    public final void onPlaylistChanged() {

    }

    /**
     * Rebinds the current list without loading it again.
     */
    @Override
    public final void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A pending skip request absorbs exactly one refresh; the next one reloads.
     */
    @Override
    public final void onRefresh() {
        if (skipReload) {
            skipReload = false;
        } else {
            reloadFolders();
        }
    }

    /**
     * Sets whether the next refresh request skips reloading the list,
     * then notifies the listeners.
     */
    public final void setSkipReload(final boolean skip) {
        skipReload = skip;
        // Notifies only after the flag is set, so observers see the new value.
        AlbumDetailState.notifyChanged();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds this fragment to the activity's listeners each time.
        ((BaseActivity) getActivity()).removeListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Undoes the static registration made in onCreate.
        if (albumDetailState != null) {
            AlbumDetailState.unregister(this);
        }
    }

    /**
     * First load for each created view: it builds the adapter in the background, then attaches it
     * on the main thread.
     */
    final class LoadAdapterTask extends BackgroundTask<String, Void, String> {

        @Override
        protected final String doInBackground(String... params) {
            if (isAdded()) {
                // The adapter field is assigned here off the main thread; the returned string only
                // marks that work was done, and null means not added.
                adapter = new FolderAdapter(FoldersFragment.this, FolderLoader.loadFolders(getActivity()));
                return "Executed";
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final void onPostExecute(String result) {
            // assign the listener
            recyclerView.setOnEmptyListener(new RecyclerViewEmptySupport.EmptyListener() {
            });
            // The adapter is attached only after the load, so layout before this point sees no
            // adapter.
            recyclerView.setAdapter(adapter);
            if (getActivity() != null) {
                // A fresh RecyclerView comes with each onCreateView, so adding the divider here
                // does not stack decorations on one list.
                final int padding = getResources().getDimensionPixelSize(R.dimen.main_artist_list_divider_padding);
                itemDecoration = new DividerItemDecoration(getActivity(), padding);
                recyclerView.addItemDecoration(itemDecoration);
            }
        }

    }

}
