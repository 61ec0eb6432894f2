/*
 * Binds Playlist objects to song-layout rows showing the playlist name, a pluralized song count
 * and the album art of its first song, loaded through Universal Image Loader. The overflow icon
 * opens an ActionMenu whose play and queue handlers re-read the playlist's songs from
 * PlaylistRepository and pass their ids to MusicPlayer, while rename and delete open dialogs and
 * ask the owning PlaylistsFragment to reload once they succeed. A row tap opens
 * PlaylistDetailFragment over the current fragment with fade animations and a back stack entry.
 * Fast scrolling gets an empty section title for every row.
 */
package com.pd.td.adapters;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.listeners.Callback;
import com.pd.td.data.PlaylistRepository;
import com.pd.td.dialogs.ActionMenu;
import com.pd.td.dialogs.DeletePlaylistDialog;
import com.pd.td.dialogs.PlaylistNameDialog;
import com.pd.td.fragments.PlaylistDetailFragment;
import com.pd.td.fragments.PlaylistsFragment;
import com.pd.td.models.Playlist;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.widgets.FastScrollAdapter;
import com.pd.td.widgets.MusicVisualizer;

import java.util.List;

public final class PlaylistAdapter extends RecyclerView.Adapter
        implements FastScrollAdapter {
    public List<Playlist> playlists;
    private int selectedPosition = -1;
    private boolean initialized;
    AppCompatActivity activity;
    PlaylistsFragment fragment;

    public PlaylistAdapter(PlaylistsFragment fragment, List<Playlist> playlists) {
        super();
        this.playlists = playlists;
        this.fragment = fragment;
        // The activity comes from the fragment's context, so the fragment must be attached to an
        // AppCompatActivity when the adapter is built.
        this.activity = (AppCompatActivity)fragment.getContext();
        this.initialized = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions at or past the list size are left unbound.
        if (position < playlists.size()) {
            final Playlist playlist = playlists.get(position);
            PlaylistViewHolder viewHolder = ((PlaylistViewHolder) holder);
            viewHolder.titleView.setText(playlist.name);
            // The count comes from the stored songCount, not from a repository query.
            viewHolder.artistView.setText(MusicUtils.getQuantityText(activity, R.plurals.Nsongs, playlist.songCount));
            viewHolder.albumArtView.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            // getFirstSongAlbumId runs a repository query on every bind. When the playlist is empty or
            // the query fails, the URI is built from id 0.
            String artUri = MusicUtils.getAlbumArtUri(getFirstSongAlbumId(playlist.id)).toString();
            // Art is cached in memory, falls back to the default song icon when loading fails, and
            // is cleared before loading so a recycled row does not briefly show another playlist's
            // art.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.showImageOnFail(R.drawable.ic_song_default);
            optionsBuilder.resetViewBeforeLoading(true);
            imageLoader.displayImage(artUri, viewHolder.albumArtView, optionsBuilder.build());
            viewHolder.popupMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Building the menu calls getFirstSongAlbumId again, which runs a second
                    // repository query for the same playlist.
                    final ActionMenu menu = new ActionMenu(activity, 3,
                            playlists.get(position).name, MusicUtils.getQuantityText
                            (activity, R.plurals.Nsongs, playlists.get(position).songCount),
                            MusicUtils.getAlbumArtUri(getFirstSongAlbumId(playlists.get(position).id)).toString());

                    menu.onPlay = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Songs are re-read from PlaylistRepository on each click. The queued
                            // list reflects the playlist's current contents, not the songCount
                            // shown in the row.
                            List<Song> songs = PlaylistRepository.getPlaylistSongs(activity, playlists.get(position).id);
                            // An empty playlist leaves list null, and null is what playSongs
                            // receives.
                            long[] list = null;
                            if (songs.size() > 0) {
                                 list = new long[songs.size()];
                                for (int i = 0; i < songs.size(); i++) {
                                    list[i] = songs.get(i).id;
                                }
                            }
                            MusicPlayer.playSongs(activity, list, 0, -1,
                                    MusicUtils.ListType.NA, false);
                            menu.dismiss();
                            Analytics.logEvent(activity, "playlist", "play");
                        }
                    };
                    menu.onAddQueue= new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            List<Song> songs = PlaylistRepository.getPlaylistSongs(activity, playlists.get(position).id);
                            // Same id collection as play; an empty playlist passes null to
                            // enqueueSongs.
                            long[] list = null;
                            if (songs.size() > 0) {
                                list = new long[songs.size()];
                                for (int i = 0; i < songs.size(); i++) {
                                    list[i] = songs.get(i).id;
                                }
                            }
                            MusicPlayer.enqueueSongs(activity, list, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, "playlist", "addQueue");
                        }
                    };
                    menu.onRename = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The playlist is looked up from the bind-time position when the
                            // rename item is tapped.
                            Playlist playlist = playlists.get(position);
                            if (playlist != null) {
                                PlaylistNameDialog dialog = new PlaylistNameDialog(activity, 1, playlist.name,
                                        playlist.id);
                                // The list is reloaded only when the rename dialog reports
                                // completion, so a cancelled dialog causes no reload.
                                dialog.listener = new Callback()
                                {
                                    @Override
                                    public void onComplete()
                                    {
                                        if (fragment != null
                                                && fragment instanceof PlaylistsFragment) {
                                            fragment.reload();
                                        }
                                    }
                                };
                                dialog.show();
                            }
                            menu.dismiss();
                            Analytics.logEvent(activity, "playlist", "rename");
                        }
                    };
                    menu.onDelete = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The playlist is captured here, so the confirm handler deletes the
                            // object chosen when the menu was used.
                            final Playlist playlist = playlists.get(position);
                            if (playlist != null)
                            {
                                DeletePlaylistDialog dialog = new DeletePlaylistDialog(activity, 0);
                                dialog.confirmListener = new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // A result above zero counts as success and reloads the
                                        // list, for example 1 after one playlist is removed; 0 or
                                        // less shows a short toast instead.
                                        long deleted = MusicPlayer.deletePlaylist(activity, playlist.id);
                                        if (deleted > 0) {
                                            if (fragment != null
                                                    && fragment instanceof PlaylistsFragment) {
                                                fragment.reload();
                                            }
                                        } else {
                                            Toast.makeText(activity, "Unable to delete playlist",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                };

                                dialog.show();
                            }
                            // The menu is dismissed and the delete event logged whether or not the
                            // dialog is shown or confirmed.
                            menu.dismiss();
                            Analytics.logEvent(activity, "playlist", "delete");
                        }
                    };
                    menu.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }

    /**
     * Returns the first song's album id, which keys the art URI. An empty playlist or any
     * exception gives 0.
     */
    private long getFirstSongAlbumId(long playListId) {
        long albumId=0;
        try{
            List<Song> songList = PlaylistRepository.getPlaylistSongs(activity, playListId);
            // The album id comes from the first song in the order the repository returns them.
            if (songList.size() > 0)
                albumId = songList.get(0).albumId;
        }catch(Exception e){
            }
        return albumId;
    }

    @Override
    public String getSectionTitle(int position) {
        // Every position yields an empty string, so the fast scroller has no section letter to
        // show for playlists.
        return "";
    }

    public final class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;
        protected ImageView popupMenuView;
        private MusicVisualizer visualizer;

        public PlaylistViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.song_title);
            this.artistView = (TextView) view.findViewById(R.id.song_artist);
            this.albumArtView = (ImageView) view.findViewById(R.id.album_art);
            this.popupMenuView = (ImageView) view.findViewById(R.id.popup_menu);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            view.setOnClickListener(this);
        }

        /**
         * A row tap opens PlaylistDetailFragment with the playlist id, name and song count. A tap
         * while the row's position is unknown (-1), during a data change, is ignored.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() < 0) {
                return;
            }
            // The playlist is read at the current adapter position, so inserts or removals since
            // binding are taken into account.
            Playlist playlist = playlists.get(getAdapterPosition());

            String title = playlist.name;
            int numberOfSongs = playlist.songCount;

            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            // The detail fragment receives the id, name and stored song count rather than the song
            // list itself.
            final PlaylistDetailFragment playlistFragment = PlaylistDetailFragment.newInstance(playlist.id, title, numberOfSongs);
            // Hiding the current fragment instead of replacing it keeps its state; the back stack
            // entry brings it back on back press.
            ft.hide(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            ft.add(R.id.fragment_container, playlistFragment);
            ft.addToBackStack(null).commit();
        }
    }
}
