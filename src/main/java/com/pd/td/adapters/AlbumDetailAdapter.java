/*
 * Lists the songs of one album or playlist and starts playback from them. songIds is a parallel
 * array of song ids, rebuilt by collectSongIds through updateDataSet. Row taps and the menu's play
 * action pass songIds to MusicPlayer with an index of position minus headerRows(). getItemViewType
 * chooses a header, footer or song row for each position, and onCreateViewHolder builds the
 * matching holder around the header and footer views supplied from outside. The delete action
 * shrinks the list, resyncs the ids, rebinds the rows and closes the screen once the list is
 * empty.
 */
package com.pd.td.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.data.MusicStore;
import com.pd.td.dialogs.ActionMenu;
import com.pd.td.dialogs.AddToPlaylistDialog;
import com.pd.td.dialogs.DeleteConfirmDialog;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.listeners.Callback;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.MusicVisualizer;

import java.util.List;

/**
 * Lists the songs of one album or playlist, with an optional header row before them and an
 * optional footer row after them. With a header, adapter position 0 is the header and song i sits
 * at position i + 1. Every conversion from a position to a song index therefore subtracts
 * headerRows().
 */
public final class AlbumDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null. The playlist-add and delete callbacks check it before calling the static
     * AlbumDetailState.notifyChanged.
     */
    AlbumDetailState fragment;
    // 1 for a playlist, otherwise an album
    int sourceType;
    /**
     * Index i holds songs.get(i).id and is the array handed to playSongs, so it must be rebuilt
     * whenever songs changes.
     */
    long[] songIds;
    Activity activity;
    /**
     * Passed to playSongs as the source only for row taps; the menu's play action passes -1
     * instead.
     */
    private long sourceId;
    /**
     * Public, but replacing it directly leaves songIds stale, so updateDataSet is the way to swap
     * it.
     */
    public List<Song> songs;
    /**
     * Either may be null, and each non-null one adds one row. Each view is wrapped by a holder as
     * given, so it backs a single row.
     */
    private View headerView, footerView;

    public AlbumDetailAdapter(Activity activity, List<Song> songs, long sourceId, View headerView, View footerView, int sourceType, AlbumDetailState fragment) {
        this.songs = songs;
        this.activity = activity;
        // This runs before headerView and footerView are assigned, so both are still null and the
        // count is simply songs.size(). songs must already be set at this point.
        this.songIds = collectSongIds();
        this.sourceId = sourceId;
        this.headerView = headerView;
        this.footerView = footerView;
        this.sourceType = sourceType;
        this.fragment = fragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The values come from getItemViewType: 0 builds the header, 1 the footer, and anything
        // else (2) a song row.
        if (viewType == 0) {
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == 1) {
            holder = new FooterViewHolder(footerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
            holder = new SongViewHolder(view);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder itemHolder = (SongViewHolder) holder;
            // getSong shifts by headerRows(), so with a header, position 1 binds songs.get(0).
            Song song = getSong(position);
            itemHolder.title.setText(song.title);
            itemHolder.artist.setText(song.artist);
            // Album art is loaded per row only for playlists. The holder makes the art view
            // visible only in that case too.
            if (sourceType == 1) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                String artUri = MusicUtils.getAlbumArtUri(song.albumId).toString();
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                // Playlist art is cached in memory only and has no loading placeholder; the fail
                // image is the default song drawable.
                builder.cacheInMemory(true);
                builder.showImageOnFail(R.drawable.ic_song_default);
                builder.resetViewBeforeLoading(true);
                imageLoader.displayImage(artUri, itemHolder.albumArt, builder.build());
            }
            // The visualizer marks only the row whose song is both current and playing. The
            // notifyDataSetChanged calls after playback starts rebind every row so the marker
            // moves.
            if (MusicPlayer.getCurrentTrackId() == song.id && MusicPlayer.isCurrentlyPlaying()) {
                itemHolder.visualizer.setVisibility(View.VISIBLE);
                itemHolder.visualizer.setColor(R.color.colorAccent);
            } else {
                itemHolder.visualizer.setVisibility(View.GONE);
            }
            itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 4: menu for a single song
                    final ActionMenu menu = new ActionMenu(activity, 4, getSong(position).title,
                            getSong(position).artist, MusicUtils.getAlbumArtUri(getSong(position).albumId).toString());
                    menu.onPlay = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position - headerRows() turns the adapter position into an index in
                            // songIds; for example, position 3 below a header starts at the third
                            // song. Unlike a row tap, this play passes -1 as the source id and
                            // ListType.NA.
                            MusicPlayer.playSongs(activity, songIds, position - headerRows(), -1L, MusicUtils.ListType.NA, false);
                            notifyDataSetChanged();
                            menu.dismiss();
                            // The event is labelled playlistDetail when sourceType is 1 and
                            // albumDetail otherwise; the other menu actions do the same.
                            Analytics.logEvent(activity, sourceType == 1 ? "playlistDetail" : "albumDetail", "play");
                        }
                    };
                    menu.onPlayNext = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Play-next and add-to-queue each pass a one-element array holding
                            // only this song's id.
                            long[] ids = {getSong(position).id};
                            MusicPlayer.playNext(activity, ids, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, sourceType == 1 ? "playlistDetail" : "albumDetail", "playNext");
                        }
                    };
                    menu.onGoArtist = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the artist by the song's artistId.
                            Navigator.navigateToArtist(activity, getSong(position).artistId);
                            menu.dismiss();
                            Analytics.logEvent(activity, sourceType == 1 ? "playlistDetail" : "albumDetail", "goArtist");
                        }
                    };
                    menu.onAddQueue = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long[] ids = {getSong(position).id};
                            MusicPlayer.enqueueSongs(activity, ids, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, sourceType == 1 ? "playlistDetail" : "albumDetail", "addQueue");
                        }
                    };
                    menu.onAddPlaylist = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This dialog is given the Song itself, not an array of ids.
                            AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, getSong(position));
                            dialog.listener = new Callback() {
                                @Override
                                public void onComplete() {
                                    if (fragment != null) {
                                        // The detail screen is notified only while a fragment was
                                        // given to the adapter.
                                        AlbumDetailState.notifyChanged();
                                    }
                                }
                            };
                            dialog.show();
                            menu.dismiss();
                            Analytics.logEvent(activity, sourceType == 1 ? "playlistDetail" : "albumDetail", "addPlaylist");
                        }
                    };
                    menu.onDelete = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeleteConfirmDialog dialog = new DeleteConfirmDialog(activity, 0);
                            dialog.confirmListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The order matters. The song is removed first, then
                                    // updateDataSet rebuilds songIds from the shorter list so
                                    // later plays index the right ids, and only then are rows
                                    // rebound.
                                    Song deleted = getSong(position);
                                    MusicStore.deleteSong(activity, deleted);
                                    songs.remove(deleted);
                                    updateDataSet(songs);
                                    notifyDataSetChanged();
                                    if (fragment != null) {
                                        AlbumDetailState.notifyChanged();
                                    }
                                    // Receives the deleted song's title after the list and the
                                    // rows have already been updated.
                                    MusicUtils.showFinishAd(activity, deleted.title);
                                    // The screen closes itself once its last song has been
                                    // deleted.
                                    if (songs.size() == 0) {
                                        activity.onBackPressed();
                                    }
                                }
                            };
                            dialog.show();
                            menu.dismiss();
                            Analytics.logEvent(activity, sourceType == 1 ? "playlistDetail" : "albumDetail", "delete");
                        }
                    };
                    menu.show();
                }
            });
        }
    }

    /**
     * There is one extra row for each non-null header or footer view. For example, 10 songs with
     * both views gives 12 rows.
     */
    @Override
    public final int getItemCount() {
        if (headerView == null && footerView == null) {
            // With neither a header nor a footer, the count is just the song count, or 0 for a
            // null list.
            return songs != null ? songs.size() : 0;
        }
        if (headerView != null && footerView != null) {
            return songs != null ? songs.size() + 2 : 2;
        }
        // Reached when exactly one of the header and footer is present, which adds one row.
        return songs != null ? songs.size() + 1 : 1;
    }

    // 0: header, 1: footer, 2: song
    @Override
    public final int getItemViewType(int position) {
        // The type depends only on position. With 10 songs and a header, position 0 is the header,
        // 11 is the footer, and 1 to 10 are songs.
        int viewType = 1;
        if (position == 0 && headerView != null) {
            viewType = 0;
        } else if (position != (songs != null ? songs.size() : 0) + headerRows()) {
            viewType = 2;
        }
        return viewType;
    }

    // adapter positions start after the header, when there is one
    private Song getSong(int position) {
        Song song;
        if (songs != null) {
            // Math.max keeps the index at 0 or above, so a position below headerRows() reads the
            // first song rather than a negative index.
            song = songs.get(Math.max(position - headerRows(), 0));
        } else {
            song = null;
        }
        return song;
    }

    // 1 when there is a header row before the songs, else 0
    private int headerRows() {
        return headerView != null ? 1 : 0;
    }

    /**
     * Produces one id per song in list order, so index i matches adapter position i + headerRows().
     * Subtracting the header and footer rows undoes what getItemCount added. The array is empty
     * when songs is null.
     */
    private long[] collectSongIds() {
        // getItemCount adds the header and footer rows, and the steps below take them off again.
        // With songs null, the count ends at 0 and the loop never reads songs.
        int count = getItemCount();
        if (headerView != null) {
            count--;
        }
        if (footerView != null) {
            count--;
        }
        long[] ids = new long[count];
        // For 3 songs, ids becomes {songs[0].id, songs[1].id, songs[2].id}.
        for (int i = 0; i < count; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    /**
     * Replace the list through this method so songIds stays in step with songs. It does not notify
     * the adapter itself.
     */
    public final void updateDataSet(List<Song> songs) {
        // Header and footer stay as they are. Callers follow this with notifyDataSetChanged, as
        // the delete action does.
        this.songs = songs;
        this.songIds = collectSongIds();
    }

    public final class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, artist;
        protected ImageView popupMenu;
        private ImageView albumArt;
        private MusicVisualizer visualizer;

        public SongViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            albumArt = (ImageView) itemView.findViewById(R.id.album_art);
            popupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
            visualizer = (MusicVisualizer) itemView.findViewById(R.id.visualizer);
            itemView.setOnClickListener(this);
            // sourceType is checked once, when the holder is built. Album rows keep whatever
            // visibility the layout gives the art view.
            if (sourceType == 1) {
                albumArt.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            // The Handler posts to the looper of the thread handling the click, and playback
            // starts 100 ms later. The adapter position is read when the runnable runs, not at the
            // tap.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A row tap plays the whole list starting at this row, with sourceId and
                    // ListType.Album as the source.
                    MusicPlayer.playSongs(activity, songIds, getAdapterPosition() - headerRows(), sourceId, MusicUtils.ListType.Album, false);
                    // Rebinds every row so the visualizer moves to the song that just started.
                    AlbumDetailAdapter.this.notifyDataSetChanged();
                    Analytics.logEvent(activity, sourceType == 1 ? "playlistDetail" : "albumDetail", "listPlay");
                }
            }, 100);
        }
    }

    /**
     * Header and footer holders only wrap the given views. onBindViewHolder leaves them alone
     * because they are not SongViewHolders.
     */
    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
