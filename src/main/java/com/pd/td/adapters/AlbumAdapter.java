/*
 * Binds a list of albums to rows that show the title, the artist with a song count, the album art
 * and a now-playing visualizer. Tapping a row opens that album through Navigator, with a
 * shared-element transition on its art. The overflow icon opens an ActionMenu whose actions play
 * the album, queue it, add it to a playlist or delete it, and each action fetches the album's
 * songs through AlbumSongProvider at tap time. The fragment given at construction is told whether
 * to skip its next refresh after playlist additions and deletions.
 */
package com.pd.td.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.data.AlbumSongProvider;
import com.pd.td.data.MusicStore;
import com.pd.td.dialogs.ActionMenu;
import com.pd.td.dialogs.AddToPlaylistDialog;
import com.pd.td.dialogs.DeleteConfirmDialog;
import com.pd.td.fragments.AlbumListFragment;
import com.pd.td.listeners.Callback;
import com.pd.td.models.Album;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.FastScrollAdapter;
import com.pd.td.widgets.MusicVisualizer;

import java.util.List;

/**
 * Each row here is an Album, not a song. Fast-scroll sections and taps all work on album entries.
 */
public final class AlbumAdapter extends RecyclerView.Adapter implements FastScrollAdapter {

    /**
     * Public and may be null, which getItemCount treats as empty. Binding and clicks read it
     * directly, so whoever replaces it must notify the adapter before the rows match the new list.
     */
    public List<Album> albums;
    /**
     * Read once from the fragment in the constructor. The cast requires the host activity to be an
     * AppCompatActivity.
     */
    AppCompatActivity activity;
    /**
     * Receives setSkipRefresh after a playlist add or a confirmed delete.
     */
    AlbumListFragment fragment;

    public AlbumAdapter(AlbumListFragment fragment, List<Album> albums) {
        this.albums = albums;
        this.activity = (AppCompatActivity) fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return albums != null ? albums.size() : 0;
    }

    @Override
    public String getSectionTitle(int position) {
        // An empty or null list gives an empty section title, without reading any album.
        if (albums != null && albums.size() != 0) {
            // Same section rule as song lists: first character of the album title, with digits
            // shown as '#'.
            Character c = albums.get(position).title.charAt(0);
            if (Character.isDigit(c)) c = '#';
            return Character.toString(c);
        } else
            return "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the song row layout, so its song_title, song_artist and album_art views hold the
        // album's title, artist and art.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        RecyclerView.ViewHolder holder = new AlbumViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AlbumViewHolder h = (AlbumViewHolder) holder;
        // Rows at or past the end of albums are left unbound.
        if (position < albums.size()) {
            Album album = albums.get(position);
            h.title.setText(album.title);
            // The artist and the plural song count are joined by two spaces, so an album with 12
            // songs shows the artist, two spaces, then the Nsongs text for 12.
            h.artist.setText(album.artist + "  " + MusicUtils.getQuantityText(activity, R.plurals.Nsongs, album.songCount));

            // The default album drawable covers loading, missing URIs and failed loads.
            // resetViewBeforeLoading clears a recycled view so it never briefly shows another
            // album's art.
            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(album.id).toString()
                    , h.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageOnLoading(R.drawable.ic_albums_default)
                            .showImageForEmptyUri(R.drawable.ic_albums_default)
                            .showImageOnFail(R.drawable.ic_albums_default)
                            .resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer()).build());

            h.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every menu action reads albums.get(position) when tapped, using the position
                    // captured at bind time. Each action acts on whatever album is at that index
                    // then.
                    final ActionMenu menu = new ActionMenu(activity, 2, albums.get(position).title, albums.get(position).artist, MusicUtils.getAlbumArtUri(albums.get(position).id).toString());

                    menu.onPlay = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Album plays go by album id with the false flag. Unlike the queue and
                            // playlist actions, no song list is fetched here.
                            MusicPlayer.playAlbum(activity, albums.get(position).id, false);
                            menu.dismiss();
                            // Every album menu event uses the category "album", with an action
                            // named after the menu item.
                            Analytics.logEvent(activity, "album", "play");
                        }
                    };
                    menu.onAddQueue = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ids stays null when the album has no songs, and null is what enqueue
                            // then receives.
                            List<Song> songs = AlbumSongProvider.getAlbumSongs(activity, albums.get(position).id);
                            long[] ids = null;
                            // For an album with 3 songs, ids becomes a 3-element array of their
                            // ids in the order the provider returns them.
                            if (songs.size() > 0) {
                                ids = new long[songs.size()];
                                for (int j = 0; j < songs.size(); j++) {
                                    ids[j] = songs.get(j).id;
                                }
                            }
                            MusicPlayer.enqueueSongs(activity, ids, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, "album", "addQueue");
                        }
                    };
                    menu.onAddPlaylist = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The same song-to-id conversion as the queue action, but the ids go
                            // to the playlist dialog instead.
                            List<Song> songs = AlbumSongProvider.getAlbumSongs(activity, albums.get(position).id);
                            long[] ids = null;
                            if (songs.size() > 0) {
                                ids = new long[songs.size()];
                                for (int j = 0; j < songs.size(); j++) {
                                    ids[j] = songs.get(j).id;
                                }
                            }
                            AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, ids);
                            // A completed playlist add sets skip-refresh true on the fragment; a
                            // confirmed delete sets it false.
                            dialog.listener = new Callback() {
                                @Override
                                public void onComplete() {
                                    fragment.setSkipRefresh(true);
                                }
                            };
                            dialog.show();
                            menu.dismiss();
                            Analytics.logEvent(activity, "album", "addPlaylist");
                        }
                    };
                    menu.onDelete = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Songs are only deleted from the confirm listener. The action menu
                            // closes as soon as the dialog opens, before the user confirms.
                            DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(activity, 0);
                            deleteDialog.confirmListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The song list is fetched at confirm time, so the delete
                                    // covers the album's songs as they are when confirmed.
                                    List<Song> songs = AlbumSongProvider.getAlbumSongs(activity, albums.get(position).id);
                                    long[] ids = null;
                                    if (songs.size() > 0) {
                                        ids = new long[songs.size()];
                                        for (int j = 0; j < songs.size(); j++) {
                                            ids[j] = songs.get(j).id;
                                        }
                                    }
                                    MusicStore.deleteSongs(activity, ids);
                                    // Deletion still proceeds when no fragment is attached; only
                                    // the refresh flag is skipped.
                                    if (fragment != null) {
                                        fragment.setSkipRefresh(false);
                                    }
                                }
                            };
                            deleteDialog.show();
                            menu.dismiss();
                            Analytics.logEvent(activity, "album", "delete");
                        }
                    };
                    // The menu is built fresh on every tap of the overflow icon, so its listeners
                    // always capture the current bind's position.
                    menu.show();
                }
            });
            // setTransitionName exists only from API 21. The name carries the position so each
            // row's art is a distinct shared element.
            if (MusicUtils.isApi21OrLater()) {
                h.albumArt.setTransitionName("transition_album_art" + position);
            }
            // Visibility is set in both branches because a recycled row may still show the
            // visualizer.
            if (MusicPlayer.getCurrentAlbumId() == album.id && MusicPlayer.isCurrentlyPlaying()) {
                // setColor receives a color resource id, not a resolved color value.
                h.visualizer.setVisibility(View.VISIBLE);
                h.visualizer.setColor(R.color.colorAccent);
            } else {
                h.visualizer.setVisibility(View.GONE);
            }
        }

    }

    public final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Holder fields are looked up once per inflated row and reused each time the row is
         * rebound.
         */
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        /**
         * Shown or hidden on every bind, depending on whether this album is the one now playing.
         */
        private MusicVisualizer visualizer;

        public AlbumViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            albumArt = (ImageView) v.findViewById(R.id.album_art);
            // Every new holder starts with visible default art until the loader replaces it.
            albumArt.setVisibility(View.VISIBLE);
            albumArt.setImageResource(R.drawable.ic_albums_default);
            popupMenu = (ImageView) v.findViewById(R.id.popup_menu);
            visualizer = (MusicVisualizer) v.findViewById(R.id.visualizer);
            // The whole row handles plain taps, while the overflow icon gets its own listener at
            // bind time.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while the adapter is updating, and the list may have
            // shrunk since binding. Either case ignores the tap.
            int pos = getAdapterPosition();
            if (pos > albums.size() - 1 || pos < 0) {
                return;
            }
            Album album = albums.get(pos);
            if (album != null) {
                // The transition name must match the one given in onBindViewHolder, or the
                // shared-element animation has no target.
                Navigator.showFragmentWithTransition(activity, album.id, new Pair<View, String>(albumArt, "transition_album_art" + pos));
            }
        }
    }
}
