/*
 * Shows songs in a scrolling list with a shuffle-all header, a fast scroller and a sort dialog,
 * using either a list handed in through the static cachedSongs field or one loaded by
 * MusicStore.getAllSongs. onCreate takes the handed-in list and clears the static slot.
 * onCreateView then builds the views and starts SetupAdapterTask, which loads songs if none were
 * given and attaches the adapter. Later reloads go through ReloadSongsTask, started by the
 * empty-view button, the refresh and sort menu items, and onRefresh. The songs field and adapter
 * are shared by both tasks and the click handlers, and the stored sort order decides whether the
 * fast scroller bubble shows.
 */
package com.pd.td.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.basemodules.utils.BackgroundTask;
import com.pd.analytics.Analytics;
import com.pd.stats.BehaviorTracker;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.adapters.SongListAdapter;
import com.pd.td.data.FolderLoader;
import com.pd.td.data.MusicStore;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.models.Song;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.view.RecyclerViewEmptySupport;
import com.pd.td.widgets.DividerItemDecoration;
import com.pd.td.widgets.FastScroller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SongListFragment extends Fragment implements AlbumDetailState.DataObserverListener, AlbumDetailListener {
    /**
     * One-shot hand-off slot: a caller sets it before this fragment is created, onCreate copies it
     * into songs and sets it back to null, so the next instance loads songs itself unless the slot
     * is set again.
     */
    public static List<Song> cachedSongs;
    /**
     * The list on screen: taken from cachedSongs, loaded by SetupAdapterTask while still null, or
     * replaced when ReloadSongsTask gets a non-null result.
     */
    public List<Song> songs;
    /**
     * Lets onRefresh skip exactly one reload; onRefresh clears it when it skips, and
     * ReloadSongsTask clears it after every finished reload.
     */
    public boolean skipReload;
    SongListAdapter adapter;
    FastScroller fastScroller;
    public AlbumDetailState dataObserver;
    private LinearLayout headLayout;
    private Toolbar toolbar;
    /**
     * True when songs came from cachedSongs; such a list gets its own toolbar and no refresh menu
     * item.
     */
    private boolean fromCache;
    private DefaultPreferences prefs;
    private RecyclerViewEmptySupport recyclerView;
    private View loadingLayout;
    private LinearLayout emptyLayout;
    private TextView emptyButton;
    private ReloadSongsTask reloadTask;
    private int dividerPadding;
    /**
     * Read from the "type" argument, 0 when absent; value 1 hides the browser menu item and makes
     * onRefresh do nothing, and the adapter also receives it.
     */
    private int listType;

    public SongListFragment() {
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // fromCache and prefs are set in onCreate, which the fragment lifecycle runs before
        // onCreateView, so both are ready here.
        if (fromCache) {
            ((FrameLayout.LayoutParams) rootView.getLayoutParams()).bottomMargin = 0;
            this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            this.toolbar.setVisibility(View.VISIBLE);
            ((AppCompatActivity) this.getActivity()).setSupportActionBar(this.toolbar);
            this.toolbar.setNavigationIcon(R.drawable.actionbar_back);
            this.toolbar.setTitle(this.getArguments().getString("title"));
            this.toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
        }
        this.recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerview);
        this.fastScroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.music_empty_layout);
        this.emptyButton = (TextView) rootView.findViewById(R.id.music_empty_button);
        this.emptyButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                SongListFragment.this.reloadSongs();
            }
        });
        this.recyclerView.setEmptyView(this.emptyLayout);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false) {
            public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                    int firstVisibleItem = this.findFirstVisibleItemPosition();
                    // The fast scroller is only shown when the list is longer than two screens
                    switch (firstVisibleItem) {
                        case RecyclerView.NO_POSITION:
                            SongListFragment.this.fastScroller.setVisibility(View.GONE);
                            return;
                        // Visibility is only recomputed when the list starts at its first row;
                        // other first positions leave it unchanged. Example: rows 0 to 9 visible
                        // gives 10, so 25 items (over 20) shows the scroller and 20 items hides
                        // it.
                        case 0:
                            int visibleItemCount = this.findLastVisibleItemPosition() - firstVisibleItem + 1;
                            SongListFragment.this.fastScroller.setVisibility(SongListFragment.this.adapter.getItemCount() > visibleItemCount * 2 ? View.VISIBLE : View.GONE);
                            return;
                    }
                } catch (Exception ignored) {
                }
            }
        });
        this.fastScroller.setRecyclerView(this.recyclerView);
        // The bubble is turned off for the date-added order and on for every other order; the sort
        // dialog repeats this rule when the order changes.
        if (this.prefs.getSongSortOrder().equals("date_added DESC")) {
            this.fastScroller.setBuddleShow(false);
        } else {
            this.fastScroller.setBuddleShow(true);
        }
        this.loadingLayout = rootView.findViewById(R.id.loading_layout);
        this.headLayout = (LinearLayout) rootView.findViewById(R.id.head_layout);
        // Inflated without a parent and then added to headLayout, which the load tasks show only
        // when there is at least one song.
        View header = (LayoutInflater.from(getActivity())).inflate(R.layout.item_song_header, null);
        View shuffleButton = header.findViewById(R.id.song_shuffle_play_btn);
        this.headLayout.addView(header);
        this.dividerPadding = this.getResources().getDimensionPixelSize(R.dimen.detail_song_list_divider_padding);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                (new Handler()).post(new Runnable() {
                    // Posted to the handler so this work runs after the click callback returns;
                    // the now-playing screen is opened before the queue is built.
                    public final void run() {
                        Navigator.openNowPlaying(SongListFragment.this.getActivity(), null);
                        if (SongListFragment.this.songs != null) {
                            // Copies the song ids in list order; nothing is played while songs is
                            // still null.
                            long[] ids = new long[SongListFragment.this.songs.size()];
                            for (int i = 0; i < SongListFragment.this.songs.size(); ++i) {
                                ids[i] = SongListFragment.this.songs.get(i).id;
                            }
                            // Starts playback at index 0 and then turns shuffle on and sets the
                            // repeat mode, before scrolling the list to the player's current queue
                            // position.
                            MusicPlayer.playSongs(SongListFragment.this.getActivity(), ids, 0, -1L, MusicUtils.ListType.NA, true);
                            MusicPlayer.setRepeatMode(0);
                            MusicPlayer.setShuffleMode(1);
                            SongListFragment.this.recyclerView.scrollToPosition(MusicPlayer.getQueuePosition());
                            if (SongListFragment.this.isAdded()) {
                                Analytics.logEvent(SongListFragment.this.getActivity(), "allsongs", "shufflePlay");
                            }
                        }
                    }
                });
            }
        });
        (new SetupAdapterTask()).execute("");
        ((BaseActivity) this.getActivity()).addListener(this);
        return rootView;
    }

    /**
     * Only redraws the rows with the current adapter data; it does not reload songs.
     */
    public final void onDataChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call replaces reloadTask, so onDestroy can cancel only the most recently started
     * reload.
     */
    final void reloadSongs() {
        this.reloadTask = new ReloadSongsTask();
        this.reloadTask.execute();
    }

    public final void onActivityCreated(Bundle savedinstancestate) {
        super.onActivityCreated(savedinstancestate);
        // Called for every instance, including ones that did not come from cachedSongs, so the
        // sort menu is always offered.
        this.setHasOptionsMenu(true);
    }

    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_sort_by, menu);
        // A handed-in list cannot be refreshed from here, because a reload would replace it with
        // every song.
        if (this.fromCache) {
            menu.removeItem(R.id.action_refresh);
        }
        if (this.listType == 1) {
            MenuItem itemBrowser = menu.findItem(R.id.action_browser_ty);
            if (itemBrowser != null) {
                itemBrowser.setVisible(false);
            }
        }
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                this.reloadSongs();
                if (this.isAdded()) {
                    Analytics.logEvent(this.getActivity(), "NULL", "refresh");
                }
                handled = true;
                break;
            case R.id.menu_sort_by:
                // The two maps must stay inverse to each other, and their indices must follow the
                // order of items in R.array.song_sort_by, because the dialog position is looked up
                // directly in indexToSortOrder.
                String currentSort = this.prefs.getSongSortOrder();
                final Map<String, Integer> sortOrderToIndex = new HashMap<>();
                sortOrderToIndex.put("title", 0);
                sortOrderToIndex.put("date_added DESC", 1);
                sortOrderToIndex.put(MediaStore.Audio.Media.ARTIST, 2);
                sortOrderToIndex.put(MediaStore.Audio.Media.ALBUM, 3);
                final Map<Integer, String> indexToSortOrder = new HashMap<>();
                indexToSortOrder.put(0, "title");
                indexToSortOrder.put(1, "date_added DESC");
                indexToSortOrder.put(2, MediaStore.Audio.Media.ARTIST);
                indexToSortOrder.put(3, MediaStore.Audio.Media.ALBUM);
                int selectedSortIndex = sortOrderToIndex.get(currentSort);
                com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this.getActivity())
                        .title(R.string.menu_sort_by)
                        .items(R.array.song_sort_by)
                        .itemsCallbackSingleChoice(selectedSortIndex, new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
                            public final boolean onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View itemView, int position, CharSequence text) {
                                // Saves the chosen order first, so the bubble setting and the
                                // reload that follow both use it. Returning true accepts the
                                // selection.
                                SongListFragment.this.prefs.putPreference("song_sort_order", indexToSortOrder.get(position));
                                if (indexToSortOrder.get(position).equals("date_added DESC")) {
                                    SongListFragment.this.fastScroller.setBuddleShow(false);
                                } else {
                                    SongListFragment.this.fastScroller.setBuddleShow(true);
                                }
                                SongListFragment.this.reloadSongs();
                                return true;
                            }
                        });
                dialog.show();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Skipped entirely for list type 1, and once whenever skipReload is set.
     */
    public final void onRefresh() {
        if (this.listType != 1) {
            if (this.skipReload) {
                this.skipReload = false;
            } else {
                reloadSongs();
            }
        }
    }

    public final void onMetaChanged() {
    }

    public final void onPlaylistChanged() {
    }

    public final void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds this fragment to the activity's listeners each time.
        ((BaseActivity) this.getActivity()).removeListener(this);
    }

    public final void onDestroy() {
        super.onDestroy();
        // dataObserver is created in onCreate right before register, so this unregisters exactly
        // what that registration added.
        if (this.dataObserver != null) {
            AlbumDetailState.unregister(this);
        }
        // Cancelling stops a reload still in progress, and clearing the field drops the reference
        // to it.
        if (this.reloadTask != null) {
            this.reloadTask.cancel(true);
            this.reloadTask = null;
        }
    }

    public final void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        this.prefs = DefaultPreferences.getInstance(this.getActivity());
        // Copied before the static slot is cleared further down, so this instance keeps the list.
        this.songs = cachedSongs;
        if (cachedSongs != null) {
            this.fromCache = true;
            this.setHasOptionsMenu(true);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.listType = bundle.getInt("type", 0);
        }
        cachedSongs = null;
        // Registration pairs with the unregister call in onDestroy.
        this.dataObserver = new AlbumDetailState();
        AlbumDetailState.register(this);
    }

    /**
     * Reloads every song in the background while the loading view is shown, then puts the new list
     * into songs and the adapter and shows the list again.
     */
    private final class ReloadSongsTask extends BackgroundTask {
        private List<Song> loadSongs() {
            List<Song> loaded = null;
            try {
                // Runs off the main thread; onPostExecute puts the list into the field and the
                // adapter right before notifyDataSetChanged.
                loaded = MusicStore.getAllSongs(getActivity());
                // Holds the result for half a second more, so the loading view stays up at least
                // that long. Any failure, including an interrupt, leaves loaded null.
                Thread.sleep(500L);
            } catch (Exception ignored) {
            }
            return loaded;
        }

        protected final void onPreExecute() {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }

        protected final Object doInBackground(Object[] params) {
            return loadSongs();
        }

        protected final void onPostExecute(Object result) {
            // A null result keeps the old list, and so does a missing adapter when
            // SetupAdapterTask has not made one yet, but the views are still switched back below.
            if (result != null && SongListFragment.this.adapter != null) {
                songs = (List<Song>) result;
                SongListFragment.this.adapter.setSongs(songs);
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (SongListFragment.this.recyclerView != null) {
                SongListFragment.this.recyclerView.setVisibility(View.VISIBLE);
            }
            if (headLayout != null) {
                // Reads the songs field, so the header follows whichever list is now current.
                headLayout.setVisibility(songs.size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (SongListFragment.this.adapter != null) {
                SongListFragment.this.adapter.notifyDataSetChanged();
            }
            // Clears any pending skip, since a fresh list has just been loaded.
            skipReload = false;
        }
    }

    /**
     * Builds the first adapter for onCreateView: it loads songs only if none were handed in,
     * records library stats, loads folders and creates the adapter in the background, then
     * attaches it on completion.
     */
    final class SetupAdapterTask extends BackgroundTask {
        private String loadAdapterData() {
            if (getActivity() != null) {
                // A list from cachedSongs skips both the load and the stats written below.
                if (songs == null) {
                    songs = MusicStore.getAllSongs(getActivity());
                    // Records the login count and library size for user-behavior tracking
                    Context context = getActivity();
                    int songCount = songs.size();
                    if (context != null) {
                        try {
                            // MODE_MULTI_PROCESS, so other processes reading this file see the
                            // updates.
                            SharedPreferences sharedPreferences = context.getSharedPreferences("track_user_behavior", Context.MODE_MULTI_PROCESS);
                            StringBuilder builder = new StringBuilder();
                            // The event text joins the stored login count and the song count.
                            // Example: login_count 3 and 120 songs gives ">active3[120]".
                            builder.append(">active").append(sharedPreferences.getLong("login_count", 0L)).append("[")
                                    .append(songCount).append("]");
                            BehaviorTracker.track(context, builder.toString());
                        } catch (Exception ignored) {
                        }
                    }
                    // The song count is saved to the same preferences file as the login count,
                    // with apply so the write finishes asynchronously.
                    Context prefsContext = getActivity();
                    int storedSongCount = songs.size();
                    if (prefsContext != null) {
                        SharedPreferences.Editor editor = prefsContext.getSharedPreferences("track_user_behavior", Context.MODE_MULTI_PROCESS)
                                .edit();
                        editor.putInt("song_count", storedSongCount);
                        editor.apply();
                    }
                }
                FolderLoader.loadFolders(getActivity());
                // The adapter is created here and only attached in onPostExecute; if the activity
                // was gone, adapter stays null.
                adapter = new SongListAdapter(SongListFragment.this, songs, listType, dataObserver);
            }
            // The same string is returned whether or not any work was done; onPostExecute ignores
            // it.
            return "Executed";
        }

        protected final void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }

        protected final Object doInBackground(Object[] params) {
            return loadAdapterData();
        }

        /**
         * Any exception here, such as one from a null songs list, is swallowed, which leaves
         * whatever views were already switched.
         */
        protected final void onPostExecute(Object result) {
            try {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (songs.size() > 0) {
                    headLayout.setVisibility(View.VISIBLE);
                } else {
                    headLayout.setVisibility(View.GONE);
                }
                // The empty listener overrides nothing; showing and hiding the empty layout comes
                // from setEmptyView in onCreateView.
                recyclerView.setOnEmptyListener(new RecyclerViewEmptySupport.EmptyListener() {});
                recyclerView.setAdapter(adapter);
                if (getActivity() != null) {
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), dividerPadding));
                }
            } catch (Exception ignored) {
            }
        }

        SetupAdapterTask() {
        }
    }
}
