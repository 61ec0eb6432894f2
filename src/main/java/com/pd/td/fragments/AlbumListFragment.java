/*
 * Shows the device's albums in a vertical RecyclerView with a fast scroller, a loading view and an
 * empty view, and lets the user refresh the list or change its sort order from the options menu.
 * onCreateView starts AlbumLoadTask, which builds the AlbumAdapter off the main thread and then
 * attaches it with a divider. Later reloads go through reloadAlbums, which keeps that adapter and
 * swaps in a new album list, so it relies on the first load having set the adapter. Reloads come
 * from onRefresh, from the empty view's button, from the refresh menu item and from a new sort
 * choice. The sort order is stored in DefaultPreferences and also decides whether the fast
 * scroller shows its bubble.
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

import com.fw.basemodules.utils.BackgroundTask;
import com.pd.analytics.Analytics;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.adapters.AlbumAdapter;
import com.pd.td.data.AlbumQuery;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.models.Album;
import com.pd.td.util.DefaultPreferences;
import com.pd.td.view.RecyclerViewEmptySupport;
import com.pd.td.widgets.DividerItemDecoration;
import com.pd.td.widgets.FastScroller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Album list screen. It registers with AlbumDetailState in onCreate and unregisters in onDestroy.
 * The list is reloaded on each onRefresh unless setSkipRefresh asked for that one reload to
 * be skipped.
 */
public final class AlbumListFragment extends Fragment implements AlbumDetailState.DataObserverListener, AlbumDetailListener {
   /**
    * Shown by the layout manager only while the list is at the top and holds more than twice the
    * rows that fit on screen.
    */
   FastScroller fastScroller;
   /**
    * Built by AlbumLoadTask on a background thread and null until then; onDataChanged checks for
    * null before using it.
    */
   AlbumAdapter adapter;
   private DefaultPreferences prefs;
   private RecyclerView.ItemDecoration itemDecoration;
   private RecyclerViewEmptySupport recyclerView;
   /**
    * Only tested for null in onDestroy; registration itself goes through the static
    * AlbumDetailState methods.
    */
   private AlbumDetailState eventBus;
   private LinearLayout emptyLayout;
   private View loadingLayout;
   private TextView emptyButton;
   /**
    * One-shot flag: set by setSkipRefresh, consumed by the next onRefresh, and also cleared
    * whenever reloadAlbums finishes.
    */
   private boolean skipRefresh;

   /**
    * Called from AlbumLoadTask.onPostExecute once the adapter is attached, and only while the
    * fragment has an activity, because the divider needs the activity and the padding comes from
    * the fragment's resources.
    */
   static void applyItemDecoration(final AlbumListFragment fragment) {
      final int dividerPadding = fragment.getResources().getDimensionPixelSize(R.dimen.main_artist_list_divider_padding);
      fragment.itemDecoration = new DividerItemDecoration(fragment.getActivity(), dividerPadding);
      fragment.recyclerView.addItemDecoration(fragment.itemDecoration);
   }

   @Override
   public final void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.prefs = DefaultPreferences.getInstance(getActivity());
      this.eventBus = new AlbumDetailState();
      AlbumDetailState.register(this);
   }

   @Override
   public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
      final View v = inflater.inflate(R.layout.fragment_recyclerview, container, false);
      this.recyclerView = (RecyclerViewEmptySupport) v.findViewById(R.id.recyclerview);
      this.fastScroller = (FastScroller) v.findViewById(R.id.fastscroller);
      this.loadingLayout = v.findViewById(R.id.loading_layout);
      this.emptyLayout = (LinearLayout) v.findViewById(R.id.music_empty_layout);
      this.emptyButton = (TextView) v.findViewById(R.id.music_empty_button);
      final View head_layout = v.findViewById(R.id.head_layout);
      // The shared layout has a header row that this list does not use.
      head_layout.setVisibility(View.GONE);
      this.emptyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(final View v) {
            // The empty view's button runs a full reload, with the loading view shown meanwhile.
            reloadAlbums();
         }
      });
      this.recyclerView.setEmptyView(emptyLayout);
      // Fast-scroller visibility is decided here, after every layout pass.
      this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
         @Override
         public final void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
            // Exceptions from the layout pass or the visibility check are swallowed.
            try {
               super.onLayoutChildren(recycler, state);
               final int firstVisibleItem = findFirstVisibleItemPosition();
               // NO_POSITION means no row is laid out, so the scroller is hidden. At the top it
               // shows only when the adapter has more than twice the visible rows: rows 0 to 9 on
               // screen give visibleItemCount 10, so 21 albums show it and 20 hide it. Other first
               // positions leave visibility unchanged.
               switch (firstVisibleItem) {
                  case RecyclerView.NO_POSITION:
                     fastScroller.setVisibility(View.GONE);
                     break;
                  case 0:
                     final int visibleItemCount = findLastVisibleItemPosition() - firstVisibleItem + 1;
                     fastScroller.setVisibility(AlbumListFragment.this.adapter.getItemCount() > visibleItemCount * 2 ? View.VISIBLE : View.GONE);
                     break;
                  default:
                     break;
               }
            } catch (Exception ignored) {
            }
         }
      });
      this.fastScroller.setRecyclerView(recyclerView);
      // The bubble is off for the song-count sort and on for the album-name sort; the sort dialog
      // applies the same rule when the choice changes.
      if (this.prefs.getAlbumSortOrder().equals("numsongs DESC")) {
         this.fastScroller.setBuddleShow(false);
      } else {
         this.fastScroller.setBuddleShow(true);
      }
      if (getActivity() != null) {
         // The first load builds a new adapter instead of calling reloadAlbums, which only swaps
         // data into an adapter that already exists.
         new AlbumLoadTask().execute("");
      }
      ((BaseActivity) getActivity()).addListener(this);
      return v;
   }

   /**
    * Reloads into the existing adapter: the loading view replaces the list and empty view, the
    * query runs in the background, then the list comes back with the new albums.
    */
   final void reloadAlbums() {
      new BackgroundTask() {
         @Override
         protected final Object doInBackground(final Object[] params) {
            final List<Album> albums = AlbumQuery.getAlbums(getActivity());
            try {
               // Adds half a second after the query before the list reappears.
               Thread.sleep(500L);
            } catch (Exception ignored) {
            }
            return albums;
         }

         @Override
         protected final void onPreExecute() {
            super.onPreExecute();
            // Any exception while switching views is swallowed, leaving the views as they were.
            try {
               loadingLayout.setVisibility(View.VISIBLE);
               AlbumListFragment.this.recyclerView.setVisibility(View.GONE);
               AlbumListFragment.this.emptyLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
         }

         @Override
         protected final void onPostExecute(final Object result) {
            try {
               loadingLayout.setVisibility(View.GONE);
               AlbumListFragment.this.recyclerView.setVisibility(View.VISIBLE);
               // The list is swapped here on the main thread, right before the rebind.
               AlbumListFragment.this.adapter.albums = (List<Album>) result;
               AlbumListFragment.this.adapter.notifyDataSetChanged();
               // Cleared so that the next onRefresh reloads again.
               AlbumListFragment.this.skipRefresh = false;
            } catch (Exception ignored) {
            }
         }
      }.execute();
   }

   @Override
   public final void onActivityCreated(final Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Without this call the fragment receives no onCreateOptionsMenu or onOptionsItemSelected
      // calls.
      setHasOptionsMenu(true);
   }

   @Override
   public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.album_sort_by, menu);
   }

   @Override
   public final boolean onOptionsItemSelected(final MenuItem item) {
      switch (item.getItemId()) {
         case R.id.action_refresh:
            this.reloadAlbums();
            // The event is logged only while attached, since it needs the activity.
            if (isAdded())
               Analytics.logEvent(getActivity(), "NULL", "refresh");
            return true;
         case R.id.menu_sort_by:
            String sortOrder = this.prefs.getAlbumSortOrder();
            // The two maps translate between the stored sort string and the dialog row: "album" is
            // row 0 and "numsongs DESC" row 1, so the stored order preselects its row and the
            // picked row maps back to a string.
            final Map<String, Integer> sortByChoices = new HashMap<>();
            sortByChoices.put("album", 0);
            sortByChoices.put("numsongs DESC", 1);

            final Map<Integer, String> choiceSortBy = new HashMap<>();
            choiceSortBy.put(0, "album");
            choiceSortBy.put(1, "numsongs DESC");

            final int check = sortByChoices.get(sortOrder);

            new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).title(R.string.menu_sort_by)
                  .items(R.array.album_sort_by).itemsCallbackSingleChoice(check, new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
               @Override
               public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
                  // Saves the picked order, sets the bubble by the same rule as onCreateView, then
                  // reloads.
                  prefs.putPreference("album_sort_order", choiceSortBy.get(which));
                  if (choiceSortBy.get(which).equals("numsongs DESC")) {
                     fastScroller.setBuddleShow(false);
                  } else {
                     fastScroller.setBuddleShow(true);
                  }
                  reloadAlbums();
                  return true;
               }
            }).show();
            return true;
         default:
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public final void onRefresh() {
      if (this.skipRefresh) {
         this.skipRefresh = false;
      } else {
         this.reloadAlbums();
      }
   }

   /**
    * notifyChanged also reaches this fragment's onDataChanged, which redraws the current
    * adapter.
    */
   public final void setSkipRefresh(final boolean skip) {
      this.skipRefresh = skip;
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
      // eventBus is set in onCreate, so this unregisters only when onCreate has run.
      if (this.eventBus != null) {
         AlbumDetailState.unregister(this);
      }
   }

   @Override
   public final void onDataChanged() {
      // Before AlbumLoadTask has built the adapter there is nothing to redraw.
      if (this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }
   }

   @Override
   public final void onMetaChanged() {
   }

   @Override
   public final void onPlaylistChanged() {
   }

   /**
    * First load: builds the adapter from the album query off the main thread, then attaches it to
    * the list and adds the divider.
    */
   final class AlbumLoadTask extends BackgroundTask {
      @Override
      protected final void onPreExecute() {
         AlbumListFragment.this.emptyLayout.setVisibility(View.GONE);
      }

      @Override
      protected final Object doInBackground(final Object[] params) {
         // Returns early when detached, since both the query and the adapter need the activity.
         if (!AlbumListFragment.this.isAdded()) {
            return null;
         }
         // The adapter field is written here on the background thread and read by onPostExecute on
         // the main thread.
         AlbumListFragment.this.adapter = new AlbumAdapter(AlbumListFragment.this, AlbumQuery.getAlbums(AlbumListFragment.this.getActivity()));
         return "Executed";
      }

      @Override
      protected final void onPostExecute(final Object result) {
         AlbumListFragment.this.recyclerView.setOnEmptyListener(new RecyclerViewEmptySupport.EmptyListener() {
         });
         AlbumListFragment.this.recyclerView.setAdapter(AlbumListFragment.this.adapter);
         // applyItemDecoration needs the activity and resources, so it is skipped once the
         // fragment has none.
         if (getActivity() != null) {
            applyItemDecoration(AlbumListFragment.this);
         }
      }
   }
}
