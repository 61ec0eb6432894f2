/*
 * Shows one album's songs in a scrolling list under a header that slides and pins as the list
 * scrolls, with the album art loaded into one image and a blurred copy set on another. onCreate
 * reads the album id from the arguments. onCreateView uses it to query the album row, load the
 * art, build the song adapter with two spacer views, and hook the list's scroll callbacks to
 * applyScroll. applyScroll moves the header and background, changes the list padding and fades in
 * the toolbar title, but only after the first global layout sets scrollReady. While attached to a
 * BaseActivity the fragment is registered as its listener: onMetaChanged redraws the list and
 * onRefresh reloads the songs first.
 */
package com.pd.td.fragments;

import android.annotation.TargetApi;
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
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.activities.BaseActivity;
import com.pd.td.adapters.AlbumDetailAdapter;
import com.pd.td.data.AlbumQuery;
import com.pd.td.data.AlbumSongProvider;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.models.Album;
import com.pd.td.util.ImageUtils;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.DividerItemDecoration;

import java.util.List;

public final class AlbumDetailFragment extends Fragment implements ObservableScrollViewCallbacks, AlbumDetailListener{
	/**
	 * Stays -1 if the fragment has no arguments; newInstance always puts "album_id", which
	 * onCreate copies here before onCreateView queries with it.
	 */
	long albumId = -1;
	ImageView albumArt;
	/**
	 * Set true only in the image-load failure callback.
	 */
	boolean imageLoaded = false;
	
	ImageView artistArt;
	private Context context;
	/**
	 * These pixel sizes are read in onCreateView and then used by the footer calculation and by
	 * every applyScroll call.
	 */
	int actionBarHeight;
	int headerHeight;
	int screenHeight;
	int imageHeight;
	int itemHeight;
	
	TextView albumTitle;
	TextView albumDetails;
	
	@SuppressWarnings("deprecation")
	@TargetApi(21)
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
		
		albumArt = (ImageView) rootView.findViewById(R.id.album_art);
		artistArt = (ImageView)rootView.findViewById(R.id.artist_art);
		albumTitle = (TextView) rootView.findViewById(R.id.album_title);
		albumDetails = (TextView) rootView.findViewById(R.id.album_details);
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recyclerview);
		scrollBackground = rootView.findViewById(R.id.scrollBg);
		header = (View)rootView.findViewById(R.id.header);
		
		header.findViewById(R.id.song_shuffle_play_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting to a new Handler runs the work after this click returns, on the thread
				// that created the Handler. It opens the now-playing screen, then starts the album
				// with the shuffle flag, repeat mode 0 and shuffle mode 1, and redraws the list.
				new Handler().post(new Runnable() {
			           @Override
			           public void run() {
			               Navigator.openNowPlaying(getActivity(), null);
			               MusicPlayer.playAlbum(getActivity(), albumId, true);
			               MusicPlayer.setRepeatMode(0);
			               MusicPlayer.setShuffleMode(1);
			               recyclerView.getAdapter().notifyDataSetChanged();
			               // Analytics is logged only if the fragment is still attached when the
			               // posted task runs.
			               if(isAdded())
			            	   Analytics.logEvent(getActivity(), "albumDetail", "shufflePlay");
			           }
				}) ;
			}
		});
		
		// This empty Album is kept when the cursor is null, has no row, or the album has no songs,
		// so the title and details views get its defaults.
		Album album = new Album();
		
		// Column order relied on below: 0 is the id, 1 and 2 are strings, 3 is a long and 5 is an
		// int. The song count comes from MusicUtils instead of the row.
		Cursor cursor = AlbumQuery.queryAlbums(getActivity(), "_id=?", new String[] { String.valueOf(albumId) });
		if (cursor != null && cursor.moveToFirst()) {
			int count = MusicUtils.getAlbumSongCount(getActivity(),cursor.getLong(0));
			if (count > 0) {
				album = new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),count, cursor.getInt(5));
			}
		}
		// Closed whether or not a row was read.
		if (cursor != null) cursor.close();
		this.album = album;
		
		dividerPadding =  getResources().getDimensionPixelSize(R.dimen.main_song_list_divider_padding);
		imageHeight = getResources().getDimensionPixelSize(R.dimen.scroller_image_height);
		actionBarHeight = getActionBarSize(getActivity());
		headerHeight = getResources().getDimensionPixelSize(R.dimen.scroller_header_height);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		// Art is cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel instead of
		// 4). It is shown in artistArt, and on success the same bitmap is handed to ImageUtils to
		// build the blurred cover in albumArt.
		ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(albumId).toString(), artistArt, optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageLoaded = true;
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageUtils.setBlurredCover(getActivity(), albumArt, loadedImage);
                    }
                });
		
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		// The built-in title is cleared so only the inflated toolbar_title view shows the name;
		// applyScroll drives that view's alpha.
		toolbar.setTitle(null);
		View actionBarView = getLayoutInflater(null).inflate(R.layout.albunm_detail_toolbar, null);
		toolbarTitle = (TextView)actionBarView.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(album.title);
		toolbar.addView(actionBarView);
		
		albumTitle.setText(album.title);
		albumDetails.setText(album.details);
		
		List songs = AlbumSongProvider.getAlbumSongs(getActivity(), albumId);
		
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), dividerPadding));
		recyclerView.setScrollViewCallbacks(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(false);
		int statusBarHeight = MusicUtils.getStatusBarHeight(getActivity());
		
		// Spacer of imageHeight handed to the adapter together with the optional footer.
		View spaceView  = new View(getActivity());
		spaceView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
		spaceView.setMinimumHeight(imageHeight);
		spaceView.setClickable(true);
		// Estimates the room left below the list. Example: screen 1920, 5 songs of 144, header 168
		// counted twice, action bar 168, status bar 72 gives 1920 - (720 + 336 + 168 + 72) = 624,
		// so a 624 px footer is made. With 10 songs it is -96, and the adapter gets null instead.
		int footerHeight = screenHeight - (itemHeight * songs.size() + headerHeight * 2 + actionBarHeight + statusBarHeight);
		View lastSpaceView = null;
		if(footerHeight > 0) {
			lastSpaceView  = new View(getActivity());
			lastSpaceView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
			lastSpaceView.setMinimumHeight(footerHeight);
			lastSpaceView.setBackgroundColor(getResources().getColor(R.color.color_list_bg));
		}
		
		// detailState was created in onCreate, so onCreate must run before this.
		adapter = new AlbumDetailAdapter(getActivity(), songs, albumId, spaceView,lastSpaceView, 0, detailState);
		recyclerView.setAdapter(adapter);
		
		// Applies the initial scroll state once the list has been laid out
		ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
		      @Override
		      public void run() {
		          scrollReady = true;
		          applyScroll(recyclerView.getCurrentScrollY());
		      }
		});
		return rootView;
	}
	private int dividerPadding;
	AlbumDetailAdapter adapter;
	View header;
	Toolbar toolbar;
	View scrollBackground;
	ObservableRecyclerView recyclerView;
	
	/**
	 * Previous scroll offset, compared in applyScroll to tell when the list is moving back up.
	 */
	private int lastScrollY;
	/**
	 * Stays false until the first global layout, so scroll callbacks that arrive earlier do
	 * nothing.
	 */
	boolean scrollReady;
	
	/**
	 * Registered only while attached, so the playback callbacks arrive only during that span.
	 */
	@Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addListener(this);
        }
    }
	@Override
	public final void onDetach() {
		super.onDetach();
		FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeListener(this);
        }
    }
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called for this fragment.
		this.setHasOptionsMenu(true);
	}
	
	@Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Needs the menu to already hold at least two items, or getItem(1) throws.
		menu.getItem(1).setVisible(false);
		MenuItem browserTyItem = menu.findItem(R.id.action_browser_ty);
		if(browserTyItem != null)
			browserTyItem.setVisible(false);
	}
	
	@Override
	public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Uses the list's current scroll offset rather than the scrollY argument.
		applyScroll(recyclerView.getCurrentScrollY());
	}
	@Override
	public final void onDownMotionEvent() {
	}
	@Override
	public final void onUpOrCancelMotionEvent(com.github.ksoichiro.android.observablescrollview.ScrollState scrollState) {
	}
	/**
	 * Example with imageHeight 600, header height 168 and action bar 168. At scrollY 0 the header
	 * sits at 432, the background at 600, and the title alpha is 0. At scrollY 300, 132 - 168 <=
	 * 0, so the header is pinned at 168 with a top padding of 336. If the user is scrolling up,
	 * the second check drops that padding again, and the alpha is 300/432, about 0.69. From
	 * scrollY 432 on, the alpha is clamped to 1.
	 */
	protected final void applyScroll(int scrollY) {
		if(scrollReady) {
			// getFloat clamps the header offset to the range 0 to Float.MAX_VALUE.
			float translationY = ScrollUtils.getFloat(-scrollY
                    + imageHeight
                    - header.getHeight(), 0, Float.MAX_VALUE);
			// Once the header would move past the action bar, it is held just below it. The list
			// then gets a top padding of header plus action bar.
			if(translationY - actionBarHeight <= 0) {
				translationY = actionBarHeight;
				recyclerView.setPadding(0, header.getHeight() + actionBarHeight, 0, 0);
			} else{
				recyclerView.setPadding(0, 0, 0, 0);
			}
			header.setTranslationY(translationY);
			scrollBackground.setTranslationY(translationY + header.getHeight());
			
			// Scrolling back up while still inside the image area clears any padding set by the
			// pinned branch.
			if(imageHeight - scrollY >= 0 && lastScrollY > scrollY){
				recyclerView.setPadding(0, 0, 0, 0);
			}
			
			lastScrollY = scrollY;
			float alpha = Math.min(1, (float) scrollY / (imageHeight - header.getHeight()));
			toolbarTitle.setAlpha(alpha);
		}
		
	}
	
	/**
	 * Resolves the actionBarSize attribute to pixels; returns -1 if the attribute has no value and
	 * 0 if reading it throws.
	 */
	private static int getActionBarSize(Context context) {
		try {
			TypedValue typedValue = new TypedValue();
			int[] textSizeAttr = new int[] { R.attr.actionBarSize };
			int indexOfAttrTextSize = 0;
			TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);
			int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
			a.recycle();
			return actionBarSize;
		} catch(Exception e) {
			return 0;
		}
	}
	private AlbumDetailState detailState;
	TextView toolbarTitle;
	Album album;
	
	public static AlbumDetailFragment newInstance(long id, boolean fromNotification, String albumArtUri) {
		AlbumDetailFragment frag = new AlbumDetailFragment();
		Bundle args = new Bundle();
		args.putLong("album_id", id);//进入albumdetail页面的albumid
		args.putBoolean("transition", fromNotification);
		// transition_name is stored only for the notification case; onCreate reads only album_id.
		if(fromNotification) {
			args.putString("transition_name", albumArtUri);
		}
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			albumId = getArguments().getLong("album_id");
        }
		context = getActivity();
        detailState = new AlbumDetailState();
	}
	
	@Override
	public final void onMetaChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onRefresh() {
		// Album data changed: the songs are read again, not only redrawn.
		if (adapter != null) {
			adapter.updateDataSet(AlbumSongProvider.getAlbumSongs(getActivity(), albumId));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onPlaylistChanged() {
	}
}
