/*
 * Binds a list of songs to RecyclerView rows. Each row shows the title and artist, a visualizer on
 * the song now playing, and a menu of song actions. A row tap or the menu's play item passes the
 * whole id array and the row index to MusicPlayer, so songIds must stay parallel to songs; the
 * constructor and setSongs rebuild it. Menu actions look the song up by the bound position when
 * clicked, log to Analytics under a category chosen by mode, and a delete edits the shared list
 * and tells the optional queue state.
 */
package com.pd.td.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.listeners.Callback;
import com.pd.td.data.MusicStore;
import com.pd.td.dialogs.ActionMenu;
import com.pd.td.dialogs.AddToPlaylistDialog;
import com.pd.td.dialogs.DeleteConfirmDialog;
import com.pd.td.fragments.SongListFragment;
import com.pd.td.fragments.state.AlbumDetailState;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.FastScrollAdapter;
import com.pd.td.widgets.MusicVisualizer;

import java.util.List;

public final class SongListAdapter extends RecyclerView.Adapter implements FastScrollAdapter {
    AppCompatActivity activity;
    Fragment fragment;
    List<Song> songs;
    /**
     * A value of 1 picks the "folderDetail" analytics category; any other value picks "allsongs".
     */
    int mode;
    /**
     * Ids in the same order as songs, so index i in one names the song at index i in the other;
     * rebuilt by collectSongIds whenever songs is replaced.
     */
    long[] songIds;
    /**
     * Row that the click handler redraws along with the tapped row after playback starts.
     */
    public int playingPosition;
    private boolean loaded;
    private int selectedPosition = -1;
    /**
     * May be null; when set, it is notified after a song is deleted.
     */
    AlbumDetailState playbackQueue;

    /**
     * Looks up the row views once at creation and makes the whole row its click target; the menu
     * button gets its listener in onBindViewHolder instead.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView menuButton;

        private MusicVisualizer visualizer;

        public SongViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            menuButton = (ImageView) view.findViewById(R.id.popup_menu);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Playback starts 100 ms after the tap, and getAdapterPosition is read at that moment,
            // so the index is the row's place in the list then, not when it was bound.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playSongs(activity, songIds, getAdapterPosition(), -1, MusicUtils.ListType.NA, false);
                    // notify previous playing song if any
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(playingPosition);
                            notifyItemChanged(getAdapterPosition());
                        }
                    }, 50);
                    Analytics.logEvent(activity, "allsongs", "listPlay");
                }
            }, 100);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates SongViewHolder.
        SongViewHolder viewHolder = (SongViewHolder) holder;

        // A position past the end of the list leaves the row as it was.
        if (position < songs.size()) {
            final Song song = songs.get(position);

            viewHolder.title.setText(song.title);
            viewHolder.artist.setText(song.artist);

            viewHolder.albumArt.setVisibility(View.GONE);

            // The visualizer shows only when this song's id is the current track and playback is
            // running; a paused current track gets the white title like any other row.
            if (MusicPlayer.getCurrentTrackId() == song.id && MusicPlayer.isCurrentlyPlaying()) {
                viewHolder.visualizer.setVisibility(View.VISIBLE);
                viewHolder.visualizer.setColor(R.color.colorAccent);
            } else {
                viewHolder.title.setTextColor(Color.WHITE);
                viewHolder.visualizer.setVisibility(View.GONE);
            }

            // The listener captures the bound position, and each action reads songs at that index
            // when clicked, so it acts on whichever song sits there at that time.
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ActionMenu menu = new ActionMenu(activity, 1, songs.get(position).title, songs.get(position).artist, null);
                    menu.onPlay = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plays the whole list from this row, like a row tap but with no
                            // delay.
                            MusicPlayer.playSongs(activity, songIds, position, -1L, MusicUtils.ListType.NA, false);
                            menu.dismiss();
                            Analytics.logEvent(activity, mode == 1 ? "folderDetail" : "allsongs", "play");
                        }
                    };
                    menu.onPlayNext = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Play next and add to queue pass a one-element array with only this
                            // song's id, while play passes the whole list.
                            long[] songIds = new long[1];
                            songIds[0] = songs.get(position).id;
                            MusicPlayer.playNext(activity, songIds, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, mode == 1 ? "folderDetail" : "allsongs", "playNext");
                        }
                    };
                    menu.goAlbumListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.navigateToAlbum(activity, songs.get(position).albumId);
                            menu.dismiss();
                            Analytics.logEvent(activity, mode == 1 ? "folderDetail" : "allsongs", "goAlbum");
                        }
                    };
                    menu.onGoArtist = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.navigateToArtist(activity, songs.get(position).artistId);
                            menu.dismiss();
                            Analytics.logEvent(activity, mode == 1 ? "folderDetail" : "allsongs", "goArtist");
                        }
                    };
                    menu.onAddQueue = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long[] songIds = new long[1];
                            songIds[0] = songs.get(position).id;
                            MusicPlayer.enqueueSongs(activity, songIds, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, mode == 1 ? "folderDetail" : "allsongs", "addQueue");
                        }
                    };
                    menu.onAddPlaylist = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, songs.get(position));
                            // After the song is added, a SongListFragment host gets skipReload set
                            // before its dataObserver is notified; any other host gets no notice.
                            dialog.listener = new Callback() {
                                @Override
                                public void onComplete() {
                                    if (fragment instanceof SongListFragment) {
                                        ((SongListFragment) fragment).skipReload = true;
                                        ((SongListFragment) fragment).dataObserver.notifyChanged();
                                    }
                                }
                            };
                            dialog.show();
                            menu.dismiss();
                            Analytics.logEvent(activity, mode == 1 ? "folderDetail" : "allsongs", "addPlaylist");
                        }
                    };
                    menu.onDelete = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeleteConfirmDialog dialog = new DeleteConfirmDialog(activity, 0);
                            dialog.confirmListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The order matters: the song leaves storage and the list,
                                    // setSongs rebuilds songIds so later taps index the shorter
                                    // array, and then the view and queue state refresh.
                                    Song song = songs.get(position);
                                    MusicStore.deleteSong(activity, song);
                                    songs.remove(song);
                                    setSongs(songs);
                                    notifyDataSetChanged();
                                    if (playbackQueue != null) {
                                        playbackQueue.notifyChanged();
                                    }
                                    // An emptied list leaves the screen through the activity's
                                    // back handling.
                                    if (songs.size() == 0) {
                                        activity.onBackPressed();
                                    }
                                    MusicUtils.showFinishAd((Context) activity, song.title);
                                    Analytics.logEvent(activity, mode == 1 ? "folderDetail" : "allsongs", "delete");
                                }
                            };
                            dialog.show();
                            menu.dismiss();
                        }
                    };
                    menu.show();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also makes collectSongIds return a zero-length array.
        return songs != null ? songs.size() : 0;
    }

    /**
     * songs is assigned before collectSongIds runs because that method sizes and fills its array
     * from it; the activity is taken from the fragment once, here.
     */
    public SongListAdapter(Fragment fragment, List<Song> songs, int mode, AlbumDetailState playbackQueue) {
        this.songs = songs;
        loaded = false;
        this.activity = (AppCompatActivity) fragment.getActivity();
        songIds = collectSongIds();
        this.mode = mode;
        this.fragment = fragment;
        this.playbackQueue = playbackQueue;
    }

    /**
     * Builds the id array parallel to songs; songs with ids 5, 9 and 2 give {5, 9, 2}.
     */
    private long[] collectSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    @Override
    public String getSectionTitle(int position) {
        String result = "";
        if (songs != null && songs.size() != 0) {
            Character character = songs.get(position).title.charAt(0);
            result = Character.isDigit(character) ? "#" : Character.toString(character);
        }
        return result;
    }

    /**
     * Replaces the list and rebuilds songIds but does not notify the view; callers such as the
     * delete handler call notifyDataSetChanged themselves.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        songIds = collectSongIds();
    }
}
