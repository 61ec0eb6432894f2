/*
 * Shows one flat, untyped list that mixes section headers with Song, Album and Artist results,
 * choosing each row's view type from the element's class. A header binds String.valueOf of its
 * element into a header layout. Every result row reuses item_song with the menu button hidden and
 * the art shown according to its kind. A song tap collects all Song entries in list order and
 * plays them from the tapped one; album and artist taps open those pages. data is public, so the
 * owner fills it and notifies the adapter.
 */
package com.pd.td.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.models.Album;
import com.pd.td.models.Artist;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Local search results: String section headers followed by their Song, Album and Artist rows. A
 * song row plays the found songs from that song; album and artist rows open their pages.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A raw List: any element that is not a Song, Album or Artist counts as a header.
     */
    public List data = new ArrayList();
    private final FragmentActivity activity;

    /** state: the search screen's change hub; the rows need nothing from it. */
    public SearchResultsAdapter(FragmentActivity activity, AlbumDetailState state) {
        this.activity = activity;
    }

    // 0: header, 1: song, 2: album, 3: artist
    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        // Anything else, such as a String, falls through to type 0.
        return item instanceof Song ? 1 : item instanceof Album ? 2 : item instanceof Artist ? 3 : 0;
    }

    @Override
    public int getItemCount() {
        // data can be set to null from outside, which yields no rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_search_header, parent, false)) { };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = data.get(position);
        // A header holder's root view is used as a TextView and given the element's text;
        // String.valueOf also turns null into text.
        if (!(holder instanceof ItemViewHolder)) {
            ((TextView) holder.itemView).setText(String.valueOf(item));
            return;
        }
        ItemViewHolder h = (ItemViewHolder) holder;
        if (item instanceof Song) {
            h.title.setText(((Song) item).title);
            h.subtitle.setText(((Song) item).artist);
            // Song rows hide the art, while album rows load it through the shared ImageLoader.
            h.art.setVisibility(View.GONE);
        } else if (item instanceof Album) {
            Album album = (Album) item;
            h.title.setText(album.title);
            h.subtitle.setText(album.artist);
            h.art.setVisibility(View.VISIBLE);
            // Caches the image in memory and clears the reused view before loading, so the
            // previous row's art is not shown. On failure it falls back to the default album icon.
            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(album.id).toString(), h.art,
                    new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_albums_default)
                            .resetViewBeforeLoading(true).build());
        } else {
            // Every element that reaches this branch is cast to Artist, because headers never get
            // an ItemViewHolder.
            Artist artist = (Artist) item;
            h.title.setText(artist.name);
            // The subtitle is a plural string chosen by artist.songCount.
            h.subtitle.setText(MusicUtils.getQuantityText(activity, R.plurals.Nsongs, artist.songCount));
            h.art.setVisibility(View.VISIBLE);
            h.art.setImageResource(R.drawable.ic_artist_default);
        }
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title, subtitle;
        final ImageView art;

        ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            subtitle = (TextView) view.findViewById(R.id.song_artist);
            art = (ImageView) view.findViewById(R.id.album_art);
            // Result rows have no action menu.
            view.findViewById(R.id.popup_menu).setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position < 0 || position >= data.size()) {
                return;
            }
            Object item = data.get(position);
            if (item instanceof Song) {
                // Gathers only Song entries, so headers and other kinds don't shift the indexes.
                // With data [header, songA, header, songB], a tap on songB plays [songA, songB]
                // from index 1.
                List<Song> songs = new ArrayList<>();
                for (Object o : data) {
                    if (o instanceof Song) {
                        songs.add((Song) o);
                    }
                }
                // If the same Song appears twice, indexOf makes playback start at its first
                // occurrence.
                MusicPlayer.playSongs(activity, MusicPlayer.toIds(songs), songs.indexOf(item), -1L, MusicUtils.ListType.NA, false);
            } else if (item instanceof Album) {
                Navigator.navigateToAlbum(activity, ((Album) item).id);
            } else if (item instanceof Artist) {
                Navigator.navigateToArtist(activity, ((Artist) item).id);
            }
        }
    }
}
