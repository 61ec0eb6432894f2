/*
 * A fragment that lists playlists in a RecyclerView, with a header row for creating a playlist and
 * a fast scroller. onCreateView builds the views and starts SetupAdapterTask, which builds the
 * adapter off the main thread and attaches it afterwards. Later reloads come from the refresh menu
 * item, from a completed naming dialog, or from onDataChanged once the fragment has registered
 * with AlbumDetailState. Each reload runs LoadPlaylistsTask, which hides the list behind a loading
 * view, queries again and swaps the adapter's list. onDestroy unregisters the fragment and cancels
 * the latest load.
 */
package com.pd.td.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fw.basemodules.utils.BackgroundTask;
import com.pd.analytics.Analytics;
import com.pd.td.R;
import com.pd.td.adapters.PlaylistAdapter;
import com.pd.td.data.PlaylistRepository;
import com.pd.td.dialogs.PlaylistNameDialog;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.listeners.Callback;
import com.pd.td.models.Playlist;
import com.pd.td.widgets.DividerItemDecoration;
import com.pd.td.widgets.FastScroller;

import java.util.List;

public final class PlaylistsFragment extends Fragment implements
        AlbumDetailState.DataObserverListener, AlbumDetailListener {

  /**
   * Package-visible so PlaylistLayoutManager can read the item count. It stays null until
   * SetupAdapterTask runs with an attached activity.
   */
  PlaylistAdapter adapter;
  FastScroller fastScroller;
  /**
   * Only checked for null in onDestroy to decide whether to unregister. Registration itself goes
   * through the static AlbumDetailState.register.
   */
  private AlbumDetailState playlistManager;
  private RecyclerView recyclerView;
  private View loadingLayout;
  /**
   * Each reload overwrites this field, so onDestroy only cancels the most recently started load.
   */
  private LoadPlaylistsTask loadTask;

  /**
   * onRefresh, onMetaChanged and onPlaylistChanged are ignored. Only onDataChanged triggers a
   * reload.
   */
  @Override
  public void onRefresh() {
    //ignore
  }

  @Override
  public void onMetaChanged() {
    //ignore
  }

  @Override
  public void onPlaylistChanged() {
    //ignore
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    playlistManager = new AlbumDetailState();
    // Static registration so onDataChanged reaches this fragment. onDestroy undoes it.
    AlbumDetailState.register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.fragment_recyclerview, container, false);

    recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
    fastScroller = (FastScroller) root.findViewById(R.id.fastscroller);
    loadingLayout = root.findViewById(R.id.loading_layout);
    root.findViewById(R.id.music_empty_layout).setVisibility(View.GONE);
    // The layout manager gets this fragment so it can reach adapter and fastScroller after each
    // layout pass.
    recyclerView.setLayoutManager(new PlaylistLayoutManager(this, getActivity()));

    fastScroller.setRecyclerView(recyclerView);

    final LinearLayout headLayout = (LinearLayout) root.findViewById(R.id.head_layout);
    // The header is inflated without a parent, added to head_layout, and head_layout's height is
    // then fixed to playlist_header_height.
    View headView = LayoutInflater.from(getActivity()).inflate(R.layout
            .item_playlist_header, null);

    final ImageView createPlaylistIcon = (ImageView) headView.findViewById(R.id
            .create_new_playlist);

    final RelativeLayout playlistLayout = (RelativeLayout) headView.findViewById(R.id
            .add_playlist_layout);

    headLayout.addView(headView);

    ViewGroup.LayoutParams layout = headLayout.getLayoutParams();
    layout.height = getResources().getDimensionPixelSize(R.dimen.playlist_header_height);

    headLayout.setLayoutParams(layout);

    // The icon and the whole header row open the same naming dialog. Completing the dialog reloads
    // the list so the new playlist shows.
    createPlaylistIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog needs the activity as context, which is unavailable once the fragment is
        // detached.
        if (isAdded()) {
          PlaylistNameDialog dialog = new PlaylistNameDialog(getActivity(), 0, null, 0);
          dialog.listener = new Callback() {
            @Override
            public void onComplete() {
              reload();
            }
          };
          dialog.show();
        }
      }
    });

    playlistLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isAdded()) {
          PlaylistNameDialog dialog = new PlaylistNameDialog(getActivity(), 0, null, 0);
          dialog.listener = new Callback() {
            @Override
            public void onComplete() {
              reload();
            }
          };
          dialog.show();
        }
      }
    });

    // The RecyclerView has no adapter until this task's onPostExecute runs.
    new SetupAdapterTask().execute("");
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this, onOptionsItemSelected would not receive the refresh action.
    setHasOptionsMenu(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_refresh:
        reload();
        if (isAdded()) {
          // The event is logged only while attached, because it needs the activity.
          Analytics.logEvent(this.getActivity(), "NULL", "refresh");
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void reload() {
    loadTask = new LoadPlaylistsTask();
    loadTask.execute();
  }

  @Override
  public void onDataChanged() {

    reload();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (playlistManager != null) {
      AlbumDetailState.unregister(this);
    }
    if (loadTask != null) {
      // A still-running reload is cancelled and the reference dropped when the fragment is
      // destroyed.
      loadTask.cancel(true);
      loadTask = null;
    }
  }

  private final class LoadPlaylistsTask extends BackgroundTask {
    @Override
    protected Object doInBackground(Object[] params) {
      return loadPlaylists();
    }

    @Override
    protected void onPostExecute(Object result) {
      if (loadingLayout != null) {
        loadingLayout.setVisibility(View.GONE);
      }
      if (recyclerView != null) {
        recyclerView.setVisibility(View.VISIBLE);
      }
      // If the query failed, result is null, so the previous list is kept and simply rebound.
      if (adapter != null) {
        // The list is swapped here on the main thread, right before the rebind.
        if (result != null) {
          adapter.playlists = (List<Playlist>) result;
        }
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (loadingLayout != null) {
        loadingLayout.setVisibility(View.VISIBLE);
      }
      if (recyclerView != null) {
        recyclerView.setVisibility(View.GONE);
      }

    }

    /**
     * Returns null when the repository call throws. The 500 ms pause runs only after a successful
     * query, and if the sleep is interrupted the already fetched list is still returned.
     */
    private List<Playlist> loadPlaylists() {
      List<Playlist> playlists = null;
      try {
        playlists = PlaylistRepository.getAllPlaylists(getActivity());
        Thread.sleep(500);
      } catch (Exception e) {
      }
      return playlists;
    }
  }

  private final class SetupAdapterTask extends BackgroundTask {
    @Override
    protected Object doInBackground(Object[] params) {
      // A detached fragment leaves adapter null. Reloads then rebind nothing.
      if (getActivity() != null) {
        adapter = new PlaylistAdapter(PlaylistsFragment.this,
                PlaylistRepository.getAllPlaylists
                        (getActivity()));
      }
      return "Executed";
    }

    @Override
    protected void onPostExecute(Object result) {
      // Views and resources are only touched while the fragment is attached. A divider decoration
      // is added once per created view.
      if (isAdded()) {
        recyclerView.setAdapter(adapter);

        int dividerPadding = getResources().getDimensionPixelSize(R.dimen
                .main_artist_list_divider_padding);

        if (getActivity() != null) {
          recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                  dividerPadding));
        }
      }
    }

    @Override
    protected void onPreExecute() {

    }
  }
}
