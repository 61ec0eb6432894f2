/*
 * Shows a paged list of playlist items for the user's region. A loader first fetches a page count,
 * then fetches one page of items, and stores the next-page token on the fragment. The adapter
 * draws each row and asks for further pages. Row 0 also carries a header that opens a region
 * search in the parent TopListFragment, and tapping any row sends its URL there and logs
 * analytics. The loader, adapter callbacks and a 10-second timer all switch between the loading
 * and timeout layouts that the fragment shares with them.
 */
package com.pd.td.toplist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fw.basemodules.utils.StringUtils;
import com.pd.analytics.Analytics;
import com.pd.analytics.AppBootstrap;
import com.pd.td.R;
import com.pd.td.config.ApiConfig;
import com.pd.td.base.BaseLoader;
import com.pd.td.base.BaseResultsAdapter;
import com.pd.td.base.BaseSearchFragment;
import com.pd.td.model.PageCountModels.PageCountResult;
import com.pd.td.model.PlaylistModels.PlaylistResult;
import com.pd.td.model.PlaylistModels.PlaylistResult.PlaylistItem;
import com.pd.td.search.PageCountRequest;
import com.pd.td.search.PlaylistItemsRequest;
import com.pd.td.util.MusicUtils;

import java.util.List;

public class PopularMusicFragment extends BaseSearchFragment implements OnClickListener {

	/**
	 * Holds the fragment itself so it can read and advance pageToken and reach the handler,
	 * adapter and layouts from the background load.
	 */
	public static final class PopularMusicLoader extends BaseLoader<PlaylistItem> {

		private PopularMusicFragment fragment;

		private int position;
		
		public PopularMusicLoader(PopularMusicFragment fragment, int position) {
			super(fragment.getActivity());
			this.position = position;
			this.fragment = fragment;
		}

		@Override
		public final List<PlaylistItem> loadInBackground() {
			// The token is read before either request, so the page asked for follows the last page
			// loaded; it is null before the first load.
			String nextPageToken = fragment.pageToken;

			// show the timeout view if nothing has arrived after 10 seconds
			fragment.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The check looks only at whether any rows exist, so a slow first page that
					// has already arrived is not replaced by the timeout view.
					if (fragment.adapter.getCount() == 0) {
						fragment.emptyLayout.setVisibility(View.VISIBLE);
						fragment.loadingLayout.setVisibility(View.GONE);
					}
				}
			}, 10 * 1000);

			// The page count is fetched first; if it fails, the load returns null and the token
			// stays unchanged.
			PageCountResult pageResult = (PageCountResult) new PageCountRequest(fragment.getActivity()).fetch(fragment.region);
			if (pageResult == null) {
				return null;
			}
			
			totalCount = pageResult.totalCount;
			
			// A missing token is sent as an empty string, which asks for the first page.
			PlaylistResult result = (PlaylistResult) new PlaylistItemsRequest(fragment.getActivity()).fetch(fragment.region, nextPageToken == null ? "" : nextPageToken);
			if (result == null) {
				return null;
			}

			// The token advances only after items arrive, so a failed fetch retries the same page
			// on the next load.
			fragment.pageToken = result.nextPageToken;
			return result.items;
		}
	}
	
	public final class PopularMusicAdapter extends BaseResultsAdapter<PlaylistItem> {

		/**
		 * Read once from resources and applied to every row's image area in getView.
		 */
		private int itemWidth;
		private int itemHeight;

		final class ViewHolder {
			View imageLayout;
			LinearLayout itemLayout;

			TextView titleView;
			TextView channelView;
			TextView viewsView;
			TextView durationView;
			ImageView thumbView;

			View dividerView;
			View moreLayout;
			TextView listNameView;
		}

		public PopularMusicAdapter(Activity context, BaseSearchListener listener) {
			super(context, listener);

			itemWidth = getResources().getDimensionPixelSize(R.dimen.music_item_width);
			itemHeight = getResources().getDimensionPixelSize(R.dimen.music_item_height);
		}

		@Override
    public final int getCount() {
			return super.getCount();
    }

		@Override
		public final int getMaxCount() {
			// The maximum row count comes from getTotalCount(), not from the rows already loaded.
			return getTotalCount();
		}

		@Override
		public final void loadPage(int position) {
			// Loader calls need an attached fragment, so requests made after detach are dropped.
			// Each page position is its own loader id, and initLoader reuses an existing loader
			// with that id instead of loading again.
			if (isAdded()) {
				getLoaderManager().initLoader(position, null, this);
			}
		}

		@Override
		public final android.support.v4.content.Loader<List<PlaylistItem>> createLoader(int position) {
			return new PopularMusicLoader(PopularMusicFragment.this, position);
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			final PlaylistItem item = getItem(position);

			ViewHolder holder;
			// Views are inflated and looked up only when no recycled row is given; a recycled row
			// brings its holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.ytm_list_item, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.music_title);
				holder.channelView = (TextView) convertView.findViewById(R.id.music_channel);
				holder.viewsView = (TextView) convertView.findViewById(R.id.music_views);
				holder.durationView = (TextView) convertView.findViewById(R.id.music_duration);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.music_img);
				holder.imageLayout = convertView.findViewById(R.id.image_layout);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.dividerView = convertView.findViewById(R.id.divider);
				holder.moreLayout = convertView.findViewById(R.id.more_layout);
				holder.listNameView = (TextView) convertView.findViewById(R.id.music_list_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ViewGroup.LayoutParams params = holder.imageLayout.getLayoutParams();
			// The image area is forced to the fixed item size only when it already has layout
			// params.
			if (params != null) {
				params.width = itemWidth;
				params.height = itemHeight;
				holder.imageLayout.setLayoutParams(params);
			}

			// set up the list item contents
			holder.titleView.setText(item.title);
			holder.channelView.setText(item.channelTitle);

			// The raw view count is formatted first and then placed into the view_count string.
			String viewCount = MusicUtils.formatThousands(item.viewCount);
			holder.viewsView.setText(getString(R.string.view_count, viewCount));
			holder.durationView.setText(MusicUtils.formatIsoDuration(item.duration));

			holder.viewsView.setVisibility(View.VISIBLE);

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.thumbnailUrl, holder.thumbView);
			holder.dividerView.setVisibility(View.GONE);

			// Only row 0 shows the header with the popular-music label. Other rows hide it
			// explicitly because a recycled view may come from row 0.
			if (position == 0) {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.listNameView.setText(getString(R.string.popular_music));
			} else {
				holder.moreLayout.setVisibility(View.GONE);
			}

			holder.moreLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The region search format is filled on the first tap and cached in ApiConfig.
					if (ApiConfig.regionFormat == null) {
						ApiConfig.regionFormat = StringUtils.decode("");
					}

					// An empty or null region falls back to the default region name.
					String search = String.format(ApiConfig.regionFormat, TextUtils.isEmpty(region) ? ApiConfig.getDefaultRegionName() : region);

					Fragment fragment = getParentFragment();
					// Does nothing unless the parent fragment is a TopListFragment.
					if (fragment != null && fragment instanceof TopListFragment) {
						TopListFragment topListFg = (TopListFragment) fragment;
						topListFg.openSearch(search);
					}
				}
			});

			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment fragment = getParentFragment();
					if (fragment != null && fragment instanceof TopListFragment) {
						TopListFragment topListFg = (TopListFragment) fragment;
						topListFg.openSearch(item.url);
					}

					// The events are logged on every row tap, even without a TopListFragment
					// parent.
					AppBootstrap.trackEvent(getActivity(), "Click_Dl_Button", "1");
					Analytics.logEvent(getActivity(), "toplist", "dl_top");
				}
			});

			return convertView;
		}
	}

	private ListView listView;
	private TextView emptyTitle;
	private TextView emptyDesc;
	private TextView emptyButton;
	private ImageView emptyImage;

	/**
	 * Package-private so the loader's timeout check can read its count.
	 */
	PopularMusicAdapter adapter;
	/**
	 * Next-page token shared with the loader; null before the first load and set to an empty
	 * string on destroy.
	 */
	private String pageToken;
	Handler handler = new Handler();

	public String region;

	private View headerView;
	private ProgressBar progressBar;

	LinearLayout emptyLayout;

	View loadingLayout;
	
	/**
	 * Static, so it is shared by every instance until onDestroy clears it.
	 */
	private static int totalCount;
	
	public PopularMusicFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.browser_popular_music_layout, container, false);

		loadingLayout = rootView.findViewById(R.id.loading_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pg);
		headerView = rootView.findViewById(R.id.browser_entry);
		headerView.setOnClickListener(this);

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.music_empty_layout);
		// The timeout layout starts hidden and is shown only by the timer, an empty load or
		// onLoadFinished with no rows.
		emptyLayout.setVisibility(View.GONE);
		emptyTitle = (TextView) rootView.findViewById(R.id.music_empty_title);
		emptyTitle.setText(getActivity().getString(R.string.request_timeout));
		emptyDesc = (TextView) rootView.findViewById(R.id.music_empty_desc);
		emptyDesc.setText(getActivity().getString(R.string.request_timeout_desc));
		emptyButton = (TextView) rootView.findViewById(R.id.music_empty_button);
		emptyImage = (ImageView) rootView.findViewById(R.id.music_empty_img);
		emptyImage.setImageResource(R.drawable.ic_request_timeout);
		emptyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isAdded()) {
					emptyLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					// Restarting loader id 0 discards its earlier result. Because pageToken is
					// left as it is, a first load that failed (token still null) asks for the
					// first page again.
					getLoaderManager().restartLoader(0, null, adapter);
				}
			}
		});
		
		emptyLayout.setBackgroundColor(getResources().getColor(R.color.white));
		emptyTitle.setTextColor(getResources().getColor(R.color.black));

		TextView title = (TextView) headerView.findViewById(R.id.entry_title);
		title.setText(StringUtils.decode("") + " " + getString(R.string.music));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = getActivity();

		// The region is read again each time the activity is created, so the loader and header
		// search use the current value.
		region = MusicUtils.getRegionName(activity);

		listView = getListView();
		// The footer is added before setAdapter; older ListView versions reject footers added
		// after an adapter is set.
		listView.addFooterView(footerView);
		// The adapter survives view recreation while this fragment instance lives, keeping its
		// rows and listener.
		if (adapter == null) {
			adapter = new PopularMusicAdapter(activity, new BaseSearchListener() {
				@Override
				public void onLoadSuccess(int count) {
					super.onLoadSuccess(count);
					loadingLayout.setVisibility(View.GONE);
				}

				@Override
				public void onLoadError(int count) {
					super.onLoadError(count);
					// On error both layouts are hidden, leaving only the list.
					emptyLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				}

				@Override
				public void onLoadEmpty(int count) {
					super.onLoadEmpty(count);
					emptyLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					// The event is logged only while attached, because getActivity() needs the
					// host.
					if (isAdded()) {
						Analytics.logEvent(getActivity(), "toplist", "empty");
					}
				}

				@Override
				public void onLoadEnd(int count) {
					super.onLoadEnd(count);
					emptyLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				}
			});
		}
		listView.setAdapter(adapter);
		// The adapter also receives scroll events, which it can use to request further pages.
		listView.setOnScrollListener(adapter);
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = getParentFragment();
		if (fragment != null && fragment instanceof TopListFragment) {
			TopListFragment topListFg = (TopListFragment) fragment;
			// If the parent's list container is hidden, it is shown and the prompt hidden before
			// the refresh.
			if(topListFg.listContainer.getVisibility() == View.GONE)
			{
				topListFg.listContainer.setVisibility(View.VISIBLE);
				topListFg.promptLayout.setVisibility(View.GONE);
			}
			
			topListFg.refresh();

			Analytics.logEvent(getActivity(), "toplist", "yt");
		}
	}
	
	public static int getTotalCount() {
		return totalCount;
	}
	
	@Override
	protected final void onLoadStarted() {
		
	}

	@Override
	protected final void onLoadFinished(int count) {
		// A finished load with no rows swaps the loading view for the timeout view, without
		// waiting for the timer.
		if(count == 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending timeout callbacks would otherwise keep this fragment and touch its views.
		handler.removeCallbacksAndMessages(null);
		// totalCount is static, so it is cleared for the next instance; the token is reset
		// alongside it.
		totalCount = 0;
		pageToken = "";
	}
}
