/*
 * Shows one playlist's songs under a collapsing header with the playlist name, song count and
 * cover, and lets the user shuffle-play the playlist or add songs to it. onCreate reads the
 * arguments that newInstance packed. onCreateView then loads the songs, builds the list with a
 * spacer header and an optional footer, and registers the fragment as MainActivity's
 * trackListener. After the first layout, every scroll moves the header, pins it under the toolbar
 * and fades in the toolbar title. BaseActivity's broadcasts arrive through AlbumDetailListener:
 * onRefresh reloads the songs, while onPlaylistChanged only redraws. Tracks given to
 * onTracksLoaded are shown at once and then inserted into the MediaStore playlist on a background
 * thread, after which AlbumDetailState's change notice is posted.
 */
package com.pd.td.fragments;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.activities.AddSongsListActivity;
import com.pd.td.activities.BaseActivity;
import com.pd.td.activities.MainActivity;
import com.pd.td.adapters.AlbumDetailAdapter;
import com.pd.td.data.PlaylistRepository;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.models.Song;
import com.pd.td.util.ImageUtils;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes three sets of callbacks: scroll events from the list, MainActivity's track list, and the
 * playback broadcasts that BaseActivity passes on.
 */
public final class PlaylistDetailFragment extends Fragment implements
        ObservableScrollViewCallbacks, MainActivity.TrackListListener,
        AlbumDetailListener {


  /**
   * Gets a blurred copy of the first song's cover once that cover has loaded.
   */
  ImageView albumArt;
  /**
   * Shows the first song's cover directly, as loaded by the image loader.
   */
  ImageView artistArt;
  TextView albumTitle;
  TextView albumDetails;
  Toolbar toolbar;
  /**
   * Its scroll callbacks come back to this fragment, which moves the header to match.
   */
  ObservableRecyclerView recyclerView;
  AlbumDetailAdapter adapter;
  /**
   * The -1 defaults remain only when the fragment has no arguments; newInstance always supplies
   * both ids.
   */
  long albumId = -1;
  long playlistId = -1;
  /**
   * Set true here when the cover fails to load; a successful load leaves it unchanged.
   */
  boolean artLoaded = false;
  /**
   * Loaded in onCreateView and loaded again in onRefresh; the Add action sends the paths of these
   * songs.
   */
  List<Song> songs;
  View header;
  private int lastScrollY;
  View scrollBg;
  /**
   * scrollerImageHeight sizes the spacer header and drives the header math, scrollerHeaderHeight
   * is used only in the footer height, and actionBarSize is where the header pins.
   */
  int scrollerHeaderHeight, scrollerImageHeight, actionBarSize;
  private int dividerPadding;
  TextView toolbarTitle;
  String playlistName;
  /**
   * Used only for the song count text; the footer math uses the number of songs actually loaded.
   */
  int playlistCount;
  /*
     * Set once the list has been laid out; the header
     * is not positioned before that.
     */
  boolean scrollReady;
  /**
   * Used to calculate footer's height
   */
  int screenHeight, listItemHeight;
  private Context context;
  /**
   * A new object for each fragment, handed to the adapter.
   */
  private AlbumDetailState playlistManager;

  /**
   * Packs the ids, name and count into the arguments, which the framework keeps when it recreates
   * the fragment, so onCreate can read them back.
   */
  public static PlaylistDetailFragment newInstance(long playlistId, String playlistName,
                                                   int playlistCount) {
    PlaylistDetailFragment fragment = new PlaylistDetailFragment();
    Bundle args = new Bundle();
    // Album id is always 0 here; onCreate reads it back into albumId, and that field is what the
    // adapter receives.
    args.putLong("album_id", 0);
    args.putLong("playlist_id", playlistId);
    args.putString("playlist_name", playlistName);
    args.putInt("playlist_count", playlistCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no arguments, playlistName stays null and playlistCount stays 0.
    if (getArguments() != null) {
      albumId = getArguments().getLong("album_id");
      playlistId = getArguments().getLong("playlist_id");
      playlistName = getArguments().getString("playlist_name");
      playlistCount = getArguments().getInt("playlist_count");
    }
    context = getActivity();
    // A fresh state object for each creation; it is passed on to the adapter in onCreateView.
    playlistManager = new AlbumDetailState();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    FragmentActivity activity = getActivity();
    // Only a BaseActivity host registers this fragment as a listener.
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).addListener(this);
    }

  }

  @Override
  public void onDetach() {
    super.onDetach();
    FragmentActivity activity = getActivity();
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).removeListener(this);
    }
  }

  /**
   * The host must be both an AppCompatActivity and a MainActivity, or the casts below throw
   * ClassCastException. Songs are loaded on the calling thread before the adapter is built.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public View onCreateView(LayoutInflater inflater,
                           final ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_album_detail, container, false);
    albumArt = (ImageView) view.findViewById(R.id.album_art);
    artistArt = (ImageView) view.findViewById(R.id.artist_art);
    albumTitle = (TextView) view.findViewById(R.id.album_title);
    albumDetails = (TextView) view.findViewById(R.id.album_details);
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recyclerview);
    header = view.findViewById(R.id.header);
    scrollBg = view.findViewById(R.id.scrollBg);
    // This header button starts the whole playlist in shuffle mode.
    View btnPlayAll = header.findViewById(R.id.song_shuffle_play_btn);
    btnPlayAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Posted so the work runs after the click handler returns.
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            // Now Playing is opened before the queue is handed to MusicPlayer.
            Navigator.openNowPlaying(getActivity(), null);
            // Ids are reloaded from the repository, not taken from the displayed list. They are
            // null for an empty playlist or a failed load.
            MusicPlayer.playSongs(getActivity(), getSongIds(), 0, -1, MusicUtils
                            .ListType.NA,
                    true);
            // Repeat and shuffle are set after playSongs, with the values 0 and 1 passed as they
            // stand.
            MusicPlayer.setRepeatMode(0);
            MusicPlayer.setShuffleMode(1);
            // Rebinds every row once playback has changed.
            recyclerView.getAdapter().notifyDataSetChanged();
            // The posted runnable runs later, by which time the fragment may no longer be
            // attached.
            if (isAdded()) {
              Analytics.logEvent(PlaylistDetailFragment.this.getActivity(), "playlistDetail",
                      "shufflePlay");
            }

          }
        });
      }
    });
    dividerPadding = getResources()
            .getDimensionPixelSize(R.dimen.main_artist_list_divider_padding);
    scrollerImageHeight = getResources().getDimensionPixelSize(R.dimen.scroller_image_height);
    // Can be -1 or 0 if the theme value can't be read, which shifts where the header pins and
    // changes the footer height.
    actionBarSize = getActionBarSize(getActivity());
    scrollerHeaderHeight = getResources().getDimensionPixelSize(R.dimen.scroller_header_height);
    listItemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
    // Full display height in pixels; the footer fills what the songs leave of it.
    screenHeight = getResources().getDisplayMetrics().heightPixels;

      /*
       * Setup ActionBar with required text etc
       */

    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.drawable.actionbar_back);
    // With the built-in title cleared, only the custom view below shows the name, and its alpha
    // follows the scroll.
    toolbar.setTitle(null);
    View view2 = getLayoutInflater(null)
            .inflate(R.layout.albunm_detail_toolbar,
                    null);
    toolbarTitle = (TextView) view2
            .findViewById(R.id.toolbar_title);
    // The title starts at full opacity; updateHeaderPosition sets its alpha once layout is done.
    toolbarTitle.setText(playlistName);
    toolbar.addView(view2);
    albumTitle.setText(playlistName);
    // The count comes from the argument and not from the songs loaded below, so the two are
    // independent.
    albumDetails.setText(MusicUtils.getQuantityText(getActivity(),
            R.plurals.Nsongs, playlistCount));
    /*
     * Load songs of the playlist
     */
    songs = PlaylistRepository.getPlaylistSongs(getActivity(), playlistId);
    // An empty playlist loads no cover art.
    if (!songs.isEmpty()) {

      // This local shadows the field; only the cover art uses the first song's album, and the
      // adapter still gets the field.
      final long albumId = songs.get(0).albumId;
      // Cover URI built from the local album id of the first song.
      String albumArtUri = MusicUtils.getAlbumArtUri(albumId).toString();

      // On success, the bitmap is also blurred into albumArt. On failure, only artLoaded is set
      // and albumArt keeps its layout image.
      com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
          artLoaded = true;
        }

        @Override
        public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
          ImageUtils.setBlurredCover(getActivity(), albumArt, loadedImage);
        }
      };

      // Caches the image in memory and on disk, decoded as RGB_565, which uses 2 bytes per pixel
      // instead of 4.
      com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
      optionsBuilder.cacheInMemory(true);
      optionsBuilder.cacheOnDisk(true);
      com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
              albumArtUri,
              artistArt,
              optionsBuilder
                      .bitmapConfig(Bitmap.Config.RGB_565).build(),
              listener);

    }

      /*
       * prepare song list and layout manager
       */


    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), dividerPadding));
    // Scroll events come back to onScrollChanged.
    recyclerView.setScrollViewCallbacks(this);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setHasFixedSize(false);

      /*
       * Header and footer to show any empty space from top or bottom
       * when scrolling a song list data.
       */
    View footer = null;
    // A spacer view as tall as the header image, given to the adapter as its header. Because it is
    // clickable, it takes the touches that land on it.
    View headerView = new View(getActivity());
    headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup
            .LayoutParams.MATCH_PARENT, scrollerImageHeight));
    headerView.setMinimumHeight(scrollerImageHeight);
    headerView.setClickable(true);
    // A footer pads a short list up to screen height. E.g. screen 1920, header 200, 5 songs of
    // 150, action bar 168, status bar 72: 1920 - (400 + 750 + 168 + 72) = 530 px. If the songs
    // fill the screen, the result is zero or negative, no footer is built, and the adapter gets
    // null.
    int footerHeight = screenHeight - (scrollerHeaderHeight * 2 + (listItemHeight * songs.size())
            + actionBarSize + MusicUtils.getStatusBarHeight(getActivity()));
    if (footerHeight > 0) {
      footer = new View(getActivity());
      footer.setBackgroundColor(getResources().getColor(R.color.color_list_bg));
      footer.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup
              .LayoutParams.MATCH_PARENT, footerHeight));
      footer.setMinimumHeight(footerHeight);

    }
    // The adapter gets the field albumId (0 when built by newInstance), list type 1 as it stands,
    // and a footer that may be null.
    adapter = new AlbumDetailAdapter(getActivity(), songs, albumId, headerView, footer, 1,
            playlistManager);
    recyclerView.setAdapter(adapter);

    ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
      @Override
      public void run() {
        // The first positioning uses whatever scroll offset the list already has.
        scrollReady = true;
        updateHeaderPosition(recyclerView.getCurrentScrollY());
      }
    });
    ((MainActivity) getActivity()).trackListener = this;
    return view;
  }

  /**
   * Track ids in playlist order. Returns null when the playlist is empty or loading throws.
   */
  private long[] getSongIds() {
    try {
      List<Song> tracks = PlaylistRepository.getPlaylistSongs(getActivity(), playlistId);
      if (tracks.size() > 0) {
        final long[] ids = new long[tracks.size()];
        for (int i = 0; i < tracks.size(); i++) {
          ids[i] = tracks.get(i).id;
        }
        return ids;
      }
    } catch (Exception ignored) {
      //ignore
    }
    return null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this call, the menu callbacks below are never made for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_add_song, menu);
    // action_refresh is used without a null check, so menu_add_song must define it;
    // action_browser_ty is checked first and may be absent.
    menu.findItem(R.id.action_refresh).setEnabled(false);
    menu.findItem(R.id.action_refresh).setVisible(false);
    MenuItem item = menu.findItem(R.id.action_browser_ty);
    if (item != null) {
      item.setVisible(false);
    }
    menu.removeItem(R.id.action_egg);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_add:
        // A detached fragment has no activity to start from, so the event is consumed and nothing
        // happens.
        if (!isAdded()) {
          return true;
        }
        Intent intent = new Intent(getActivity(), AddSongsListActivity.class);
        // Paths of the current songs go along as the "songs" extra. An empty list sends no extra.
        if (songs != null && songs.size() > 0) {
          ArrayList<String> existingSong = new ArrayList<>();
          for (int i = 0; i < songs.size(); i++) {

            existingSong.add(songs.get(i).path);
          }
          intent.putStringArrayListExtra("songs", existingSong);
        }
        getActivity().startActivity(intent);
        // falls through to the default handling
      default:
        // For action_add too, the return value is whatever the base class gives.
        return super.onOptionsItemSelected(item);

    }
  }

  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    // The scrollY argument is ignored; the offset is read from the list itself.
    updateHeaderPosition(recyclerView.getCurrentScrollY());
  }

  @Override
  public void onDownMotionEvent() {
  }

  @Override
  public void onUpOrCancelMotionEvent(ScrollState scrollState) {
  }

  protected void updateHeaderPosition(int scrollY) {
    // Header height is only meaningful after layout, so calls before then do nothing.
    if (scrollReady) {
      // The header sits at image height minus its own height, moved up by scrollY and never below
      // 0. E.g. image 600, header 200, scrollY 100 gives 300.
      float headerTranslation = ScrollUtils.getFloat(
              -scrollY + scrollerImageHeight - header
              .getHeight(), 0, Float.MAX_VALUE);
      // Once the header would slide above the action bar, it is pinned at actionBarSize. The list
      // then gets top padding of header height plus action bar so rows start below it.
      if (headerTranslation - actionBarSize <= 0) {
        // E.g. image 600, header 200, action bar 168, scrollY 300: 600 - 200 - 300 = 100, which is
        // at most 168, so the header is held at 168 and the list gets 368 px of top padding.
        headerTranslation = actionBarSize;
        recyclerView.setPadding(0, header.getHeight() + actionBarSize,
                0, 0);
      } else {
        recyclerView.setPadding(0, 0, 0, 0);
      }
      header.setTranslationY(headerTranslation);

      // The background follows the header's bottom edge.
      scrollBg.setTranslationY(headerTranslation + header.getHeight());

      // Scrolling back up (scrollY falling) while still within the image height removes the
      // padding again. This can override the padding set just above in the same call.
      if ((scrollerImageHeight - scrollY) >= 0 && lastScrollY > scrollY) {
        recyclerView.setPadding(0, 0, 0, 0);
      }

      // Needed by the direction test above; it holds the scrollY of the previous call.
      lastScrollY = scrollY;

      // Title fades in with scroll. E.g. image 600, header 200: scrollY 200 gives 0.5, and from
      // 400 on it is clamped to 1.
      float alpha = Math.min(1, scrollY * 1f / (scrollerImageHeight - header.getHeight()
      ));

      toolbarTitle.setAlpha(alpha);
    }
  }

  /**
   * Returns the theme's action bar size, -1 when the attribute is undefined, or 0 if resolving
   * throws.
   */
  private static int getActionBarSize(Context context) {
    // Also serves as the return value on failure, so an exception gives 0.
    int actionBarSizeTypedArrayIndex = 0;
    try {
      final TypedValue typedValue = new TypedValue();

      int[] attribute = new int[]{R.attr.actionBarSize};
      TypedArray array = context.obtainStyledAttributes(typedValue.data, attribute);

      actionBarSizeTypedArrayIndex = 0;

      int result = array.getDimensionPixelSize(actionBarSizeTypedArrayIndex, -1);
      // The array must not be read after recycle, so the value is taken first.
      array.recycle();
      return result;
    } catch (Exception ex) {
      //ignore
    }
    return actionBarSizeTypedArrayIndex;
  }

  @Override
  public void onRefresh() {
    // The library changed: the playlist's songs are read again, not only redrawn.
    if (adapter != null) {
      songs = PlaylistRepository.getPlaylistSongs(getActivity(), playlistId);
      // The adapter's list is replaced with the newly loaded one before the full redraw.
      adapter.updateDataSet(songs);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onMetaChanged() {

  }

  @Override
  public void onPlaylistChanged() {
    /*
     * reload the adapter
     */
    if (adapter != null) {
      // Only redraws; unlike onRefresh, the song list is not loaded again.
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onTracksLoaded(final List<Song> tracks) {
    // A null or empty batch does nothing, and no change notice is posted.
    if (tracks != null && !tracks.isEmpty()) {
      // New tracks are appended to the adapter's own list and shown at once, before the insert
      // below runs.
      adapter.songs.addAll(tracks);
      adapter.updateDataSet(adapter.songs);
      adapter.notifyDataSetChanged();
      // The songs the playlist held before this batch.
      final int held = adapter.songs.size() - tracks.size();

      // The provider writes run off the main thread; the list was already updated above.
      new Thread(new Runnable() {
        public void run() {
          // Null if the fragment has been detached by now; in that case the insert is skipped but
          // notifyChanged still runs.
          final Context activity = PlaylistDetailFragment.this.getActivity();
          // Activity and playlist id are captured once when the thread starts.
          final long playlistId = PlaylistDetailFragment.this.playlistId;

          // Playlist ids of 0 or below, including the -1 default, write nothing.
          if (playlistId > 0 && null != activity && null != tracks && !tracks.isEmpty()) {
            final ArrayList<ContentProviderOperation> operations =
                    new ArrayList<ContentProviderOperation>();
            // The member table of this playlist on external storage; each insert adds one row that
            // links a track to the playlist.
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                    playlistId);

            // play_order counts up in track order from the songs already held.
            int count = 0;
            // E.g. 5 songs held and 3 added gives the new rows play_order 5, 6 and 7.
            for (Song song : tracks) {
              final android.content.ContentProviderOperation.Builder builder = ContentProviderOperation
                      .newInsert(uri)
                      .withValue("play_order", held + count)
                      .withValue("audio_id", song.id);

              // Every 100th operation (counts 99, 199, ...) lets the provider yield its
              // transaction there, so a long batch does not hold it throughout.
              if ((count + 1) % 100 == 0) {
                builder.withYieldAllowed(true);
              }
              operations.add(builder.build());
              count++;

            }
            try {
              // Failures are dropped; the list already shows the added tracks either way.
              activity.getContentResolver().applyBatch("media", operations);
            } catch (RemoteException ignored) {
            } catch (OperationApplicationException ignored) {
            } catch (Exception ignored) {
            }
          }
          // Observers are notified once the batch is applied; EventBus hands them the notice on
          // the main thread.
          AlbumDetailState.notifyChanged();
        }
      }).start();
    }
  }
}
