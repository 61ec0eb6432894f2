/*
 * Searches the device's music library as the user types in the host SearchActivity, and lists
 * matching songs, albums and artists under section titles or shows an empty view with a hint.
 * While attached, the fragment registers with that activity as a SearchListener, so the activity
 * drives onQueryChanged and onClear. It also registers on the default EventBus in onCreate and
 * unregisters in onDestroy. onActivityCreated builds the adapter from the AlbumDetailState made in
 * onCreate, so it must run before the first query reaches onQueryChanged.
 */
package com.pd.td.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pd.td.R;
import com.pd.td.activities.SearchActivity;
import com.pd.td.adapters.SearchResultsAdapter;
import com.pd.td.data.AlbumQuery;
import com.pd.td.data.ArtistRepository;
import com.pd.td.data.MusicStore;
import com.pd.td.dialogs.HintDialog;
import com.pd.td.events.SearchEvent;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.models.Album;
import com.pd.td.models.Artist;
import com.pd.td.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地搜索
 */
public final class LocalSearchFragment  extends Fragment implements View.OnTouchListener,
        SearchActivity.SearchListener{

    private RecyclerView recyclerView;
    private SearchResultsAdapter adapter;
    private AlbumDetailState dataSource;
    /**
     * Mixed, raw-typed list handed to the adapter: String section titles, each followed by the
     * song, album or artist objects of that section. It starts as the shared empty list and is
     * replaced by a new ArrayList on each non-blank query.
     */
    private List results = Collections.emptyList();
    private View emptyLayout;
    private TextView emptyTitle;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Pairs with onDetach, so the activity only calls back while this fragment is attached;
        // under any other host activity no listener is added.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new AlbumDetailState();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_search, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        emptyLayout = view.findViewById(R.id.music_empty_layout);
        emptyTitle = (TextView) view.findViewById(R.id.music_empty_title);
        emptyTitle.setText(R.string.search_local_hint);

        // Only the title of the shared empty layout is used by this screen.
        view.findViewById(R.id.music_empty_desc).setVisibility(View.GONE);
        view.findViewById(R.id.music_empty_button).setVisibility(View.GONE);

        // Touching the root view clears the activity's search focus; see onTouch.
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        recyclerView.setLayoutManager( new LinearLayoutManager(getActivity()));
        int padding = getResources().getDimensionPixelSize(R.dimen.main_artist_list_divider_padding);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                padding));

        // dataSource comes from onCreate, which runs before this.
        adapter = new SearchResultsAdapter(getActivity(),dataSource);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onEvent(SearchEvent event){
        if(event != null) {
            // Each non-null SearchEvent builds a new HintDialog for the current activity; the
            // instance is not kept in a field.
            new HintDialog(getActivity());
        }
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

    @Override
    public void onQueryChanged(final String query) {
        // A blank or whitespace-only query skips every lookup; otherwise the untrimmed query is
        // used in the patterns.
        if (!query.trim().equals("")){
            results = new ArrayList();
            //模糊查询
            List songs = MusicStore.searchSongsByTitle(getActivity(), query);
            // The query is a bound argument wrapped in %, so "love" becomes "%love%" and matches
            // names that contain it anywhere; a % or _ typed by the user acts as a LIKE wildcard.
            List<Album> albums = AlbumQuery.readAlbums(getActivity(),
                    AlbumQuery.queryAlbums(getActivity(),"album LIKE ?",
                            new String[]{"%"+query+"%"}));

            List<Artist> artists =ArtistRepository.readArtists(getActivity(),
                    ArtistRepository.queryArtists(getActivity(),"artist LIKE ?",
                            new String[]{"%"+query+"%"}));
            // A section title is added only when that section has hits, and each section is capped
            // at 10 songs, 7 albums and 7 artists. With 15 songs, 3 albums and no artists, the
            // list holds "Songs", 10 songs, "Albums" and 3 albums, which is 15 entries.
            if(!songs.isEmpty()) results.add("Songs");
            results.addAll(songs.size() >= 10 ? songs.subList(0, 10) : songs);

            if(!albums.isEmpty()) results.add("Albums");
            results.addAll(albums.size() >= 7 ? albums.subList(0, 7) : albums);

            if(!artists.isEmpty()) results.add("Artists");
            results.addAll(artists.size() >= 7 ? artists.subList(0, 7) : artists);
        }else {
            results.clear();
            adapter.data = results;
            adapter.notifyDataSetChanged();
        }
        // The adapter reads this same list object, not a copy, and then redraws.
        adapter.data = results;
        adapter.notifyDataSetChanged();

        // A blank query also reaches the else branch, so it shows the no-result title rather than
        // the local hint that onClear restores.
        if(!results.isEmpty()){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            emptyTitle.setText(R.string.no_result_hint);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClear() {
        // Restores the title that an empty search replaced and hides the list; the adapter's data
        // is left unchanged.
        emptyTitle.setText(R.string.search_local_hint);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

}
