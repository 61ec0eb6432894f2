/*
 * Lists one artist's songs in a RecyclerView under a fixed header view and above an optional
 * footer view, so every song index is shifted by one for the header. onBindViewHolder fills the
 * song rows and shows the visualizer on the row that MusicPlayer reports as playing.
 * SongViewHolder turns a row tap into playback of the whole list from that song, and a tap on its
 * menu button into showMenu. showMenu builds an ActionMenu whose listeners play, queue, open the
 * album, add to a playlist or delete; each one dismisses the menu and logs an analytics event. The
 * songs list is shared with the caller, and setSongs and delete change it in place.
 */
package com.pd.td.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.data.MusicStore;
import com.pd.td.dialogs.ActionMenu;
import com.pd.td.dialogs.AddToPlaylistDialog;
import com.pd.td.dialogs.DeleteConfirmDialog;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.MusicVisualizer;

import java.util.List;

/**
 * The songs of one artist, between a header spacer (position 0) and an optional footer spacer.
 * Song i sits at position i + 1. A tap plays the artist's songs from that row.
 */
public final class ArtistDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Kept by reference, not copied: setSongs and the delete action change this same list, so the
     * caller sees those changes.
     */
    private final List<Song> songs;
    /**
     * Passed to MusicPlayer.playSongs with ListType.Artist as the source of playback.
     */
    private final long artistId;
    /**
     * headerView always fills position 0; footerView may be null, and then the last row is
     * dropped.
     */
    private final View headerView, footerView;
    /**
     * May be null; it only decides whether a delete calls the static
     * AlbumDetailState.notifyChanged.
     */
    private final AlbumDetailState state;

    public ArtistDetailAdapter(Activity activity, List<Song> songs, long artistId, View headerView, View footerView, AlbumDetailState state) {
        this.activity = activity;
        this.songs = songs;
        this.artistId = artistId;
        this.headerView = headerView;
        this.footerView = footerView;
        this.state = state;
    }

    /** Shows the given songs in place of the listed ones. */
    public void setSongs(List<Song> songs) {
        // Clears and refills the list the adapter already holds, so the caller's reference stays
        // the same. Nothing here notifies the RecyclerView, so the caller must call
        // notifyDataSetChanged for the rows to change.
        this.songs.clear();
        this.songs.addAll(songs);
    }

    // 0: header, 1: footer, 2: song
    @Override
    public int getItemViewType(int position) {
        // With 3 songs, position 0 is the header, 1 to 3 are songs and 4 is the footer. Without a
        // footer, position 4 is never asked for, because getItemCount stops at 4 rows.
        return position == 0 ? 0 : position == songs.size() + 1 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // Songs plus the header, plus one when a footer exists: 3 songs with a footer give 5 rows.
        return songs.size() + 1 + (footerView != null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Header and footer reuse the given views in empty anonymous holders; onBindViewHolder
            // skips them.
            return new RecyclerView.ViewHolder(headerView) { };
        } else if (viewType == 1) {
            return new RecyclerView.ViewHolder(footerView) { };
        }
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SongViewHolder)) {
            return;
        }
        SongViewHolder h = (SongViewHolder) holder;
        // Subtracting one undoes the header offset.
        Song song = songs.get(position - 1);
        h.title.setText(song.title);
        h.album.setText(song.albumName);
        // The visualizer marks a row only while its song is both the current track and playing;
        // otherwise the visualizer is removed from the layout.
        if (MusicPlayer.getCurrentTrackId() == song.id && MusicPlayer.isCurrentlyPlaying()) {
            h.visualizer.setVisibility(View.VISIBLE);
            h.visualizer.setColor(R.color.colorAccent);
        } else {
            h.visualizer.setVisibility(View.GONE);
        }
    }

    /**
     * index is a list index that the caller has already corrected for the header. The song is
     * captured once, so every listener acts on that song, and onPlay starts at the captured index.
     */
    private void showMenu(final int index) {
        final Song song = songs.get(index);
        final ActionMenu menu = new ActionMenu(activity, 4, song.title, song.albumName,
                MusicUtils.getAlbumArtUri(song.albumId).toString());
        menu.onPlay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the whole artist list from index, then rebinds every row so the visualizer
                // moves to the new song.
                MusicPlayer.playSongs(activity, MusicPlayer.toIds(songs), index, artistId, MusicUtils.ListType.Artist, false);
                notifyDataSetChanged();
                menu.dismiss();
                Analytics.logEvent(activity, "artistDetail", "play");
            }
        };
        menu.onPlayNext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this one song is handed over, with ListType.NA instead of the artist
                // source.
                MusicPlayer.playNext(activity, new long[]{song.id}, MusicUtils.ListType.NA);
                menu.dismiss();
                Analytics.logEvent(activity, "artistDetail", "playNext");
            }
        };
        menu.goAlbumListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToAlbum(activity, song.albumId);
                menu.dismiss();
                Analytics.logEvent(activity, "artistDetail", "goAlbum");
            }
        };
        menu.onAddQueue = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.enqueueSongs(activity, new long[]{song.id}, MusicUtils.ListType.NA);
                menu.dismiss();
                Analytics.logEvent(activity, "artistDetail", "addQueue");
            }
        };
        menu.onAddPlaylist = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddToPlaylistDialog(activity, song).show();
                menu.dismiss();
                Analytics.logEvent(activity, "artistDetail", "addPlaylist");
            }
        };
        menu.onDelete = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the confirm listener runs; closing the dialog without
                // confirming leaves the song in place.
                DeleteConfirmDialog dialog = new DeleteConfirmDialog(activity, 0);
                dialog.confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicStore.deleteSong(activity, song);
                        // Removes the song by object from the shared list, then rebinds all rows
                        // so the rows after it move up.
                        songs.remove(song);
                        notifyDataSetChanged();
                        if (state != null) {
                            AlbumDetailState.notifyChanged();
                        }
                        // Once the list is empty only the header would remain, so the screen is
                        // left.
                        if (songs.isEmpty()) {
                            activity.onBackPressed();
                        }
                    }
                };
                dialog.show();
                menu.dismiss();
                Analytics.logEvent(activity, "artistDetail", "delete");
            }
        };
        menu.show();
    }

    /**
     * Hides the album art of item_song; the whole row and its popup_menu button have separate
     * click handlers.
     */
    final class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title, album;
        final MusicVisualizer visualizer;

        SongViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            album = (TextView) view.findViewById(R.id.song_artist);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            view.findViewById(R.id.album_art).setVisibility(View.GONE);
            view.setOnClickListener(this);
            view.findViewById(R.id.popup_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while a change is pending, which
                    // gives -2 here. The range check drops such taps, as well as taps that land
                    // after the list has shrunk.
                    int index = getAdapterPosition() - 1;
                    if (index >= 0 && index < songs.size()) {
                        showMenu(index);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition() - 1;
            if (index >= 0 && index < songs.size()) {
                // Same playback as the menu's Play action, but logged as listPlay.
                MusicPlayer.playSongs(activity, MusicPlayer.toIds(songs), index, artistId, MusicUtils.ListType.Artist, false);
                notifyDataSetChanged();
                Analytics.logEvent(activity, "artistDetail", "listPlay");
            }
        }
    }
}
