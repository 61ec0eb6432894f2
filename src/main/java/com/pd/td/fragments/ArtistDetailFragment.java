/*
 * Shows one artist's songs under a large cover header that slides up as the list scrolls and then
 * pins below the toolbar. onCreateView reads the artist row by id, asks ArtworkLoader for artist
 * info to fetch a cover image and blurred background, and builds an ArtistDetailAdapter whose
 * first row is a placeholder as tall as the cover and, when the songs are too few to fill the
 * screen, whose last row is a filler footer. Scroll callbacks and the first global layout both
 * feed updateHeaderPosition, which moves the header and its background, sets the list padding and
 * fades in the toolbar title. onRefresh reloads the songs into the adapter, while onMetaChanged
 * only redraws it.
 */
package com.pd.td.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.adapters.ArtistDetailAdapter;
import com.pd.td.artwork.ArtworkLoader;
import com.pd.td.artwork.callbacks.ArtworkListener;
import com.pd.td.artwork.models.ArtistInfo;
import com.pd.td.artwork.models.ArtistInfoRequest;
import com.pd.td.data.ArtistRepository;
import com.pd.td.data.SongQuery;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.models.Artist;
import com.pd.td.util.ImageUtils;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.DividerItemDecoration;

import java.util.List;

/**
 * Listens to its own list's scrolling through ObservableScrollViewCallbacks and to the activity
 * through AlbumDetailListener, registered from onAttach to onDetach.
 */
public final class ArtistDetailFragment extends Fragment implements ObservableScrollViewCallbacks,
                                                              AlbumDetailListener {
   /**
    * Stays -1 when the fragment was created without arguments.
    */
   long artistId = -1;
   /**
    * An empty Artist when the query finds no row or the artist has no songs.
    */
   Artist artist;
   ImageView backgroundImage;
   ImageView coverImage;
   TextView titleView;
   TextView detailsView;
   ObservableRecyclerView recyclerView;
   Toolbar toolbar;
   TextView toolbarTitle;
   View headerView;
   View scrollBackground;
   ArtistDetailAdapter adapter;
   /**
    * Pixel sizes read once in onCreateView and used by the footer height and the header position
    * math.
    */
   int coverHeight;
   int actionBarHeight;
   int headerHeight;
   int screenHeight;
   int itemHeight;
   boolean coverLoaded = false;
   /**
    * False until the first global layout, so updateHeaderPosition does nothing before the header
    * has a measured height.
    */
   boolean scrollReady;
   /**
    * Previous offset passed to updateHeaderPosition, compared with the new one to detect scrolling
    * back up.
    */
   private int scrollY;
   private int dividerPadding;
   /**
    * Handed to the adapter; this fragment does not register it with AlbumDetailState.
    */
   private AlbumDetailState eventBus;

   /**
    * Packs the id and transition flag into arguments and stores the transition name only when
    * isTransition is true; of these, onCreate reads back only the id.
    */
   public static ArtistDetailFragment newInstance(final long artistId, final boolean isTransition, final String transitionName) {
      final ArtistDetailFragment pageFragment = new ArtistDetailFragment();
      final Bundle args = new Bundle();
      args.putLong("artist_id", artistId);
      args.putBoolean("transition", isTransition);
      if (isTransition)
         args.putString("transition_name", transitionName);
      pageFragment.setArguments(args);
      return pageFragment;
   }

   @Override
   public final void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         this.artistId = getArguments().getLong("artist_id");
      }
      this.eventBus = new AlbumDetailState();
   }

   @Override
   public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      final View v = inflater.inflate(R.layout.fragment_artist_detail, container, false);
      this.backgroundImage = (ImageView) v.findViewById(R.id.image_bg);
      this.coverImage = (ImageView) v.findViewById(R.id.image);
      this.titleView = (TextView) v.findViewById(R.id.artist_title);
      this.detailsView = (TextView) v.findViewById(R.id.artist_details);
      this.toolbar = (Toolbar) v.findViewById(R.id.toolbar);
      this.scrollBackground = v.findViewById(R.id.scrollBg);
      this.headerView = v.findViewById(R.id.header);
      this.headerView.findViewById(R.id.song_shuffle_play_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(final View v) {
            // Posting defers playback until after the click has been handled; the play modes are
            // set after the artist's songs start, and the list is redrawn last.
            new Handler().post(new Runnable() {
               @Override
               public final void run() {
                  Navigator.openNowPlaying(getActivity(), null);
                  MusicPlayer.playArtistSongs(getActivity(), artistId, true);
                  MusicPlayer.setRepeatMode(0);
                  MusicPlayer.setShuffleMode(1);
                  ArtistDetailFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
                  Analytics.logEvent(getActivity(), "artistDetail", "shufflePlay");
               }
            });
         }
      });
      this.recyclerView = (ObservableRecyclerView) v.findViewById(R.id.recyclerview);

      this.dividerPadding = getResources().getDimensionPixelSize(R.dimen.main_song_list_divider_padding);
      this.coverHeight = getResources().getDimensionPixelSize(R.dimen.scroller_image_height);
      // Zero when the theme attribute cannot be read; see getActionBarSize.
      this.actionBarHeight = getActionBarSize(getActivity());
      this.headerHeight = getResources().getDimensionPixelSize(R.dimen.scroller_header_height);
      this.itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
      this.screenHeight = getResources().getDisplayMetrics().heightPixels;

      final FragmentActivity activity = getActivity();

      // Columns 0 to 2 of the first row go to the Artist constructor in order, and the song count
      // comes from a separate MusicUtils query.
      final Cursor cursor = ArtistRepository.queryArtists(activity, "_id=?", new String[]{String.valueOf(artistId)});
      Artist artist = new Artist();
      if (cursor != null && cursor.moveToFirst()) {
         final int songCount = MusicUtils.getArtistSongCount(activity, cursor.getLong(0));
         // An artist with no songs keeps the empty Artist built above.
         if (songCount > 0) {
            artist = new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), songCount);
         }
      }
      // Closed whether or not a row was found.
      if (cursor != null) {
         cursor.close();
      }
      this.artist = artist;

      final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
      // The fragment's own toolbar becomes the action bar, with its title cleared so the inflated
      // title view is what shows.
      appCompatActivity.setSupportActionBar(this.toolbar);
      this.toolbar.setNavigationIcon(R.drawable.actionbar_back);
      this.toolbar.setTitle(null);

      final View titleView = getLayoutInflater(null).inflate(R.layout.albunm_detail_toolbar, null);
      this.toolbarTitle = (TextView) titleView.findViewById(R.id.toolbar_title);
      // This title's alpha follows the scroll in updateHeaderPosition.
      this.toolbarTitle.setText(this.artist.name);
      this.toolbar.addView(titleView);

      this.titleView.setText(this.artist.name);
      this.detailsView.setText(MusicUtils.getQuantityText(getActivity(), R.plurals.Nsongs, this.artist.songCount));

      final ArtworkLoader artworkLoader = ArtworkLoader.getInstance(getActivity());
      artworkLoader.request(new ArtistInfoRequest(this.artist.name), new ArtworkListener() {
         @Override
         public final void onArtistInfoLoaded(final ArtistInfo artistInfo) {
            // The cover URL is the third image of the artist info; if that image or its URL is
            // missing or empty, or the request fails, the background gets the default blurred
            // cover and the cover view is left unchanged.
            if (artistInfo != null && artistInfo.images != null && artistInfo.images.size() > 2 && artistInfo.images.get(2) != null && !TextUtils.isEmpty(artistInfo.images.get(2).url)) {
               final ImageLoader imageLoader = ImageLoader.getInstance();
               final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
               optionsBuilder.cacheInMemory(true);
               optionsBuilder.cacheOnDisk(true);
               // RGB_565 uses two bytes per pixel and has no alpha channel.
               final DisplayImageOptions.Builder configuredBuilder = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
               configuredBuilder.showImageOnFail(R.drawable.img_artist_big_default);
               imageLoader.displayImage(artistInfo.images.get(2).url, coverImage, configuredBuilder.build(), new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                           coverLoaded = true;
                           // The same bitmap is blurred into the background image.
                           ImageUtils.setBlurredCover(getActivity(), backgroundImage, loadedImage);
                        }

                        @Override
                        public final void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                           super.onLoadingFailed(imageUri, view, failReason);
                           // The cover view itself gets the fail image from showImageOnFail.
                           ArtistDetailFragment.this.backgroundImage.setImageResource(R.drawable.img_cover_default_blur);
                        }
                     });
            } else {
               backgroundImage.setImageResource(R.drawable.img_cover_default_blur);
            }
         }

         @Override
         public final void onLoadFailed() {
            ArtistDetailFragment.this.backgroundImage.setImageResource(R.drawable.img_cover_default_blur);
         }
      });

      final List songList = SongQuery.getSongsByArtist(getActivity(), this.artistId);
      this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), this.dividerPadding));
      this.recyclerView.setScrollViewCallbacks(this);
      this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      this.recyclerView.setHasFixedSize(false);
      final View headerPlaceholderView = new View(getActivity());
      // Being as tall as the cover, this first row leaves room for the real header, which is drawn
      // over it.
      headerPlaceholderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.coverHeight));
      headerPlaceholderView.setMinimumHeight(this.coverHeight);
      headerPlaceholderView.setClickable(true);
      // Space left on screen below the songs, filled by a footer so the header can still scroll
      final int footerHeight = screenHeight - (itemHeight * songList.size() + headerHeight * 2 + actionBarHeight + MusicUtils.getStatusBarHeight(getActivity()));

      View footerPlaceholderView = null;
      // Example: screen 1920, 5 songs of 144, header 200, action bar 168, status bar 72 gives 1920
      // - (720 + 400 + 168 + 72) = 560, so a 560 px footer is added; with enough songs the value
      // is zero or less and the adapter gets a null footer.
      if (footerHeight > 0) {
         footerPlaceholderView = new View(getActivity());
         footerPlaceholderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
         footerPlaceholderView.setMinimumHeight(footerHeight);
         footerPlaceholderView.setBackgroundColor(getResources().getColor(R.color.color_list_bg));
      }
      this.adapter = new ArtistDetailAdapter(getActivity(), songList, this.artistId, headerPlaceholderView, footerPlaceholderView, eventBus);
      this.recyclerView.setAdapter(this.adapter);
      // Runs once after the first layout, when the header has a height; it enables header updates
      // and applies the current offset.
      ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
         @Override
         public final void run() {
            ArtistDetailFragment.this.scrollReady = true;
            updateHeaderPosition(ArtistDetailFragment.this.recyclerView.getCurrentScrollY());
         }
      });
      return v;
   }

   @Override
   public final void onActivityCreated(final Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setHasOptionsMenu(true);
   }

   @Override
   public final void onAttach(final Context context) {
      super.onAttach(context);
      final FragmentActivity activity = getActivity();
      // Registers only when the host is a BaseActivity; onDetach removes it the same way.
      if (activity instanceof BaseActivity) {
         ((BaseActivity) activity).addListener(this);
      }
   }

   @Override
   public final void onDetach() {
      super.onDetach();
      final FragmentActivity activity = getActivity();
      if (activity instanceof BaseActivity) {
         ((BaseActivity) activity).removeListener(this);
      }
   }

   @Override
   public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // Hides the item at index 1 and any action_browser_ty item in the menu built so far; this
      // fragment adds no items of its own.
      MenuItem item = menu.getItem(1);
      item.setVisible(false);
      item = menu.findItem(R.id.action_browser_ty);
      if (item != null) {
         item.setVisible(false);
      }
   }

   @Override
   public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
      // Uses the list's current offset rather than the scrollY argument of the callback.
      updateHeaderPosition(recyclerView.getCurrentScrollY());
   }

   @Override
   public final void onDownMotionEvent() {
   }

   @Override
   public final void onUpOrCancelMotionEvent(ScrollState scrollState) {
   }

   @Override
   public final void onRefresh() {
      // The library changed: the artist's songs are read again, not only redrawn.
      if (adapter != null) {
         adapter.setSongs(SongQuery.getSongsByArtist(getActivity(), artistId));
         adapter.notifyDataSetChanged();
      }
   }

   @Override
   public final void onPlaylistChanged() {
   }

   @Override
   public final void onMetaChanged() {
      if (adapter != null)
         adapter.notifyDataSetChanged();
   }

   /**
    * Keeps the header at the cover's lower edge minus the scroll, clamped at zero, and pins it at
    * actionBarHeight once it would rise past the toolbar; while pinned, top padding keeps the
    * songs below header and toolbar.
    */
   protected final void updateHeaderPosition(final int scrollY) {
      if (this.scrollReady) {
         // Example: cover 600, header 100, action bar 168. Scroll 200 gives 300, still below 168,
         // so no padding; scroll 400 gives 100, so the header pins at 168 and the padding is 100 +
         // 168 = 268.
         float headerTranslation = ScrollUtils.getFloat(-scrollY + this.coverHeight - headerView.getHeight(), 0, Float.MAX_VALUE);
         if (headerTranslation - this.actionBarHeight <= 0) {
            headerTranslation = this.actionBarHeight;
            this.recyclerView.setPadding(0, this.headerView.getHeight() + this.actionBarHeight, 0, 0);
         } else {
            this.recyclerView.setPadding(0, 0, 0, 0);
         }
         this.headerView.setTranslationY(headerTranslation);
         // The scroll background follows directly below the header.
         this.scrollBackground.setTranslationY(this.headerView.getHeight() + headerTranslation);
         // While part of the cover can still show, scrolling back up clears the padding again.
         if (this.coverHeight - scrollY >= 0) {
            if (this.scrollY > scrollY) {
               this.recyclerView.setPadding(0, 0, 0, 0);
            }
         }
         this.scrollY = scrollY;
         // The title fades in over the first coverHeight minus header height pixels: with 600 and
         // 100, scroll 250 gives 0.5 and scroll 500 or more gives 1.
         final float alpha = Math.min(1, scrollY * 1.0f / (this.coverHeight - this.headerView.getHeight()));
         this.toolbarTitle.setAlpha(alpha);
      }
   }

   /**
    * Looks up the actionBarSize attribute through the context; returns 0 if the lookup throws and
    * -1 if the attribute has no value.
    */
   private static int getActionBarSize(final Context context) {
      int actionBarSize = 0;
      try {
         final TypedValue typedValue = new TypedValue();
         final int[] attribute = new int[]{R.attr.actionBarSize};
         final TypedArray array = context.obtainStyledAttributes(typedValue.data, attribute);
         actionBarSize = array.getDimensionPixelSize(0, -1);
         // The TypedArray is recycled once read, as the framework requires.
         array.recycle();
      } catch (final Exception ignored) {
      }
      return actionBarSize;
   }
}
