/*
 * Searches YouTube for the text typed in the host SearchActivity and shows the videos in a paged
 * list, with a loading view, an empty view and a footer. onQueryChanged stores the query and
 * clears the page token. The first call creates a YouTubeSearchAdapter, which pages through the
 * LoaderManager and listens to scrolling; later calls clear the adapter and restart loader 0. Each
 * YouTubeSearchLoader reads the fragment's query and token, calls YoutubeApiClient in the
 * background and, if the query is still current, writes back the next token and the static
 * totalCount that the adapter uses as its maximum. A handler timeout shows the empty view when no
 * rows exist 10 seconds after a load began, and BaseSearchListener callbacks switch the loading
 * and empty layouts as pages succeed, fail or come back empty.
 */
package com.pd.td.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.pd.td.activities.BrowserFragmentActivity;
import com.pd.td.activities.SearchActivity;
import com.pd.td.base.BaseLoader;
import com.pd.td.base.BaseResultsAdapter;
import com.pd.td.base.BaseSearchFragment;
import com.pd.td.models.VideoListResult;
import com.pd.td.search.YoutubeApiClient;
import com.pd.td.util.MusicUtils;
import com.pd.td.model.PlaylistModels.PlaylistResult.PlaylistItem;

import java.net.URLEncoder;
import java.util.List;

public final class YouTubeSearchFragment extends BaseSearchFragment implements
        View.OnTouchListener,SearchActivity.SearchListener{

    private YouTubeSearchAdapter adapter;
    /**
     * Shared by all instances. The loader sets it from each accepted response, the adapter reads
     * it as its maximum count, and onDestroy resets it to 0.
     */
    private static int totalCount;
    /**
     * Page token for the next request; "" or null makes the loader ask for the first page. The
     * loader replaces it after each accepted response.
     */
    private String nextPageToken;
    /**
     * Read by the loader on its background thread and compared after the fetch, so answers for an
     * older query are dropped.
     */
    public String query;

    private ProgressBar progressBar;
    TextView emptyTitle;
    private TextView emptyDesc;
    private TextView emptyButton;
    private ImageView emptyImage;
    View loadingLayout;
    LinearLayout emptyLayout;
    private  ListView listView;

    //默认黑色背景
    private boolean darkTheme = false;

    /**
     * As the only constructor, it sets darkTheme on every instance. The dark branches in
     * onCreateView, onActivityCreated and getView therefore always run, and item clicks open the
     * browser activity.
     */
    public YouTubeSearchFragment(){
        darkTheme = true;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if(getActivity() instanceof SearchActivity){
            ((SearchActivity) getActivity()).addListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity() instanceof SearchActivity){
            ((SearchActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view returned by the base class is discarded; the layout inflated below is what this
        // fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_nt_search, container, false);
        loadingLayout = view.findViewById(R.id.loading_layout);
        progressBar = (ProgressBar)view.findViewById(R.id.pg);
        emptyLayout = (LinearLayout) view.findViewById(R.id.music_empty_layout);
        emptyLayout.setVisibility(View.GONE);
        emptyTitle = (TextView) view.findViewById(R.id.music_empty_title);
        updateEmptyTitle();
        emptyDesc = (TextView) view.findViewById(R.id.music_empty_desc);
        emptyDesc.setVisibility(View.GONE);
        emptyButton = (TextView) view.findViewById(R.id.music_empty_button);
        emptyImage = (ImageView) view.findViewById(R.id.music_empty_img);
        emptyImage.setImageResource(R.drawable.ic_nt_search_default);
        emptyButton.setVisibility(View.GONE);

        // Light colours are set first and then overwritten when darkTheme is set.
        emptyLayout.setBackgroundColor(getResources().getColor(R.color.white));
        emptyTitle.setTextColor(getResources().getColor(R.color.black));
        if(darkTheme){
            emptyTitle.setTextColor(getResources().getColor(R.color.white));
            emptyLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            ((TextView)loadingLayout.findViewById(R.id.pg_txt)).setTextColor(getResources().getColor(R.color.white));
        }

        view.setOnTouchListener(this);
        return view;
    }

    @Override
    protected void onLoadStarted() {

    }

    @Override
    protected void onLoadFinished(final int count) {
        // Only an empty result is handled here: the loading view gives way to the empty view.
        // Other counts leave the layouts to the listener callbacks.
        if (count == 0) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = getListView();
        // The footer is added before any adapter is set, since that only happens in
        // onQueryChanged; older ListView versions require this order for addFooterView.
        listView.addFooterView(footerView);
        // With this set, the ListView itself shows emptyLayout whenever the adapter is empty.
        listView.setEmptyView(emptyLayout);
        if(darkTheme){
            listView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Nothing loads until the first query, so the spinner starts hidden.
        loadingLayout.setVisibility(View.GONE);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(getActivity() instanceof SearchActivity){
            ((SearchActivity) getActivity()).clearSearchFocus();
        }

        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }

    /**
     * Passed to the adapter, which reports load outcomes per page. Each callback runs the base
     * behaviour first and then sets the two layouts; an error hides both, leaving any rows already
     * in the list.
     */
    private BaseSearchListener listener = new BaseSearchListener(){
        @Override
        public void onLoadSuccess(final int page) {
            super.onLoadSuccess(page);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadError(final int page) {
            super.onLoadError(page);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadEmpty(final int page) {
            super.onLoadEmpty(page);
            emptyTitle.setText(R.string.no_result_hint);
            emptyLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            // Logged only while attached, because getActivity needs the activity.
            if (isAdded())
                Analytics.logEvent(getActivity(), "search", "empty");
        }

        @Override
        public void onLoadEnd(final int page) {
            super.onLoadEnd(page);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Cached in each row's tag, so recycled rows skip the findViewById calls.
     */
    final static class ViewHolder {
        TextView title;
        TextView channel;
        TextView views;
        TextView duration;
        ImageView image;
        View imageLayout;
        LinearLayout itemLayout;
        View divider;
        View moreLayout;
        TextView listName;
    }

    @Override
    public void onQueryChanged(final String query) {
        this.query = query;
        // A new query starts again from the first page.
        nextPageToken = "";
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // The first query builds the adapter and makes it the scroll listener, through which it
        // can ask for further pages. Later queries empty the adapter and restart loader 0,
        // discarding any loader still running for the old text. That restart needs the fragment
        // attached, because it uses getLoaderManager.
        if (adapter == null) {
            adapter = new YouTubeSearchAdapter(getActivity(),listener);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
        } else {
            adapter.clear();
            if (isAdded()) {
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                getLoaderManager().restartLoader(0, null, adapter);
            }
        }
    }

    @Override
    public void onClear() {
        // Returns to the start state: hint text, empty view, no spinner and no rows.
        updateEmptyTitle();
        emptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if(adapter != null)
            adapter.clear();
        listView.setEmptyView(emptyLayout);
    }

    private void updateEmptyTitle() {
        emptyTitle.setText(getString(R.string.search_yt_hint,
                StringUtils.nullToEmpty("")));
    }

    /**
     * Static, so the static loader and the adapter share one value.
     */
    public static int getTotalCount() {
        return totalCount;
    }

    /**
     * An inner class, so rows can use the fragment's theme flag, resources, getString and
     * startActivity.
     */
    public final class YouTubeSearchAdapter extends BaseResultsAdapter<PlaylistItem> {

        private int itemWidth, itemHeight;

        public YouTubeSearchAdapter(Activity context,BaseSearchListener listener) {
            super(context,listener);
            itemWidth = getResources().getDimensionPixelSize(R.dimen.music_item_width);
            itemHeight = getResources().getDimensionPixelSize(R.dimen.music_item_height);
        }

        @Override
        public android.support.v4.content.Loader<List<PlaylistItem>> createLoader(int id) {
            // The id is ignored: every loader reads the fragment's current query and token when it
            // runs.
            return new YouTubeSearchLoader(YouTubeSearchFragment.this);
        }

        @Override
        public int getMaxCount() {
            return YouTubeSearchFragment.getTotalCount();
        }

        @Override
        public void loadPage(int page) {
            // The page number serves as the loader id. initLoader reuses a loader that already
            // exists for that id instead of starting a new one, so each page id loads once until
            // restartLoader is called. The call is skipped when the fragment is detached.
            if (isAdded())
                getLoaderManager().initLoader(page, null, this);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PlaylistItem item = getItem(position);
            final ViewHolder holder;
            // Views are inflated and looked up only for a new row; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ytm_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.music_title);
                holder.channel = (TextView) convertView.findViewById(R.id.music_channel);
                holder.views = (TextView) convertView.findViewById(R.id.music_views);
                holder.duration = (TextView) convertView.findViewById(R.id.music_duration);
                holder.image = (ImageView) convertView.findViewById(R.id.music_img);
                holder.imageLayout = convertView.findViewById(R.id.image_layout);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.moreLayout = convertView.findViewById(R.id.more_layout);
                holder.listName = (TextView) convertView.findViewById(R.id.music_list_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(darkTheme){
                convertView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.title.setTextColor(getResources().getColor(R.color.white));
                holder.listName.setTextColor(getResources().getColor(R.color.white));
                holder.image.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                holder.divider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                convertView.setBackground(getResources().getDrawable(R.drawable.list_item_bg));
                holder.moreLayout.setBackground(getResources().getDrawable(R.drawable.list_item_bg));
                holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.list_item_bg));
            }

            // Each thumbnail frame is forced to the fixed item size in pixels; a view without
            // layout params keeps its own size.
            ViewGroup.LayoutParams params = holder.imageLayout.getLayoutParams();
            if (params != null) {
                params.width = itemWidth;
                params.height = itemHeight;
                holder.imageLayout.setLayoutParams(params);
            }
            holder.title.setText(item.title);
            holder.channel.setText(item.channelTitle);
            // The view count is grouped by thousands through MusicUtils and placed into the
            // view_count string.
            holder.views.setText(getString(R.string.view_count, MusicUtils.formatThousands(item.viewCount)));

            holder.duration.setText(MusicUtils.formatIsoDuration(item.duration));
            holder.views.setVisibility(View.VISIBLE);

            // The shared ImageLoader fetches the thumbnail asynchronously into the reused image
            // view.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.thumbnailUrl, holder.image);
            holder.divider.setVisibility(View.GONE);
            // The popular-music header shows only on the first row in the light theme; because
            // darkTheme is always set, every row hides it.
            if (position == 0 && !darkTheme) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.listName.setText(getString(R.string.popular_music));
            } else {
                holder.moreLayout.setVisibility(View.GONE);
            }

            // A new listener per bind captures this row's item, so a recycled view never opens the
            // item it showed before. Both tracking events are logged on every click, whether or
            // not the browser opens.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(darkTheme) {
                        // The item's url is passed in the "url" extra.
                        startActivity(new Intent(getActivity(), BrowserFragmentActivity.class).putExtra("url", item.url));
                    }
                    AppBootstrap.trackEvent(getActivity(),"Click_Dl_Button","1");
                    Analytics.logEvent(getActivity(), "search", "dl_top");
                }
            });

            return convertView;
        }
    }

    /**
     * Static, so it holds the fragment only through parent and reads and writes that fragment's
     * fields directly.
     */
    public static final class YouTubeSearchLoader extends BaseLoader<PlaylistItem> {

        private YouTubeSearchFragment parent;

        public YouTubeSearchLoader(YouTubeSearchFragment parent) {
            super(parent.getActivity());
            this.parent = parent;
        }

        @Override
        public List<PlaylistItem> loadInBackground() {
            // Query and token are captured before the network call, so the result can be checked
            // against the current query at the end.
            String query = parent.query;
            String token = parent.nextPageToken;
            // Each load restarts the 10 second timeout: any pending timeout is removed before the
            // new one is posted. The handler was created with the fragment, so the runnable runs
            // on that thread, not on this background one.
            parent.handler.removeCallbacks(parent.timeoutRunnable);
            parent.handler.postDelayed(parent.timeoutRunnable, 10000);
            // The single-argument encode uses the platform default charset; a null token is sent
            // as an empty string.
            VideoListResult videoListResult = (VideoListResult) new YoutubeApiClient(parent.getActivity()).fetch(
                    URLEncoder.encode(query), token == null ? "" : token);
            // Stays null when the client gives no response or the query changed during the fetch.
            List<PlaylistItem> result = null;
            // A load of an earlier query leaves the page count and token of the current one alone.
            if (videoListResult != null && query.equals(parent.query)) {
                totalCount = videoListResult.totalCount;
                parent.nextPageToken = videoListResult.result.nextPageToken;
                result = videoListResult.result.items;
            }
            return result;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot touch this fragment's views after destroy. Also
        // resets the shared count and the token, so a later instance starts from zero.
        handler.removeCallbacks(timeoutRunnable);
        totalCount = 0;
        nextPageToken = "";

    }

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler();

    // Shows the empty view if nothing has arrived 10 seconds after a load started
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Any row present, from any page, counts as an arrival; only an empty adapter brings
            // up the empty view.
            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };
}
