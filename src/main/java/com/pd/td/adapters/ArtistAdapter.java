/*
 * Fills RecyclerView rows with artists, each showing a name, a song count, an artwork thumbnail, a
 * playing indicator and an overflow menu. Artwork URLs come from ArtworkLoader lookups by artist
 * name, are cached in artistImages, and are drawn by loadArtistImage through Universal Image
 * Loader with the default artist icon as placeholder. Each bound position is stored as the
 * ImageView tag, so an asynchronous lookup can tell whether its row still shows the same artist.
 * Menu actions load the artist's songs through SongQuery and hand their ids to the player, the
 * playlist dialog or MusicStore, while a row tap opens the artist with a shared-element
 * transition.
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
import com.pd.td.artwork.ArtworkLoader;
import com.pd.td.artwork.callbacks.ArtworkListener;
import com.pd.td.artwork.models.ArtistInfo;
import com.pd.td.artwork.models.ArtistInfoRequest;
import com.pd.td.data.MusicStore;
import com.pd.td.data.SongQuery;
import com.pd.td.dialogs.ActionMenu;
import com.pd.td.dialogs.AddToPlaylistDialog;
import com.pd.td.dialogs.DeleteConfirmDialog;
import com.pd.td.fragments.ArtistListFragment;
import com.pd.td.listeners.Callback;
import com.pd.td.models.Artist;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;
import com.pd.td.widgets.FastScrollAdapter;
import com.pd.td.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing FastScrollAdapter lets a fast scroller ask each position for a section label
 * through getSectionTitle.
 */
public final class ArtistAdapter extends RecyclerView.Adapter implements FastScrollAdapter {

    /**
     * Maps artist name to the chosen image URL; only successful lookups fill it, so two artists
     * with the same name share one entry.
     */
    HashMap<String, String> artistImages = new HashMap<>();
    /**
     * Taken once from the fragment in the constructor, so the fragment must already be attached to
     * an activity when the adapter is built.
     */
    AppCompatActivity activity;
    ArtistListFragment fragment;
    /**
     * Read by index on every bind, menu action and tap, so any change to it should be followed by
     * a RecyclerView notify call before rows use the new indexes.
     */
    public List<Artist> artists;

    public ArtistAdapter(ArtistListFragment fragment, List<Artist> artists) {
        this.artists = artists;
        this.activity = (AppCompatActivity) fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Reuses the song row layout: the title view holds the artist name and the artist view
        // holds the song count.
        android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        final ArtistViewHolder artistHolder = new ArtistViewHolder(view);
        return artistHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ArtistViewHolder artistHolder = (ArtistViewHolder) holder;
        // Positions beyond the list are left unbound rather than throwing.
        if (position < artists.size()) {
            final Artist currentArtist = artists.get(position);
            String artistName = currentArtist.name;
            artistHolder.name.setText(artistName);
            artistHolder.songCount.setText(MusicUtils.getQuantityText(activity, R.plurals.Nsongs, currentArtist.songCount));
            // The tag records which position this holder currently shows; the lookup callback
            // compares it against the position captured here.
            artistHolder.artImage.setTag(position);
            // An artist named "<unknown>", in any letter case, gets the default icon and no lookup
            // at all.
            if (artistName != null && artistName.equalsIgnoreCase("<unknown>"))
                artistHolder.artImage.setImageResource(R.drawable.ic_artist_default);
            else {
                // A cached URL is drawn straight away without a new lookup.
                if (artistImages.containsKey(currentArtist.name))
                    loadArtistImage(artistImages.get(currentArtist.name), artistHolder.artImage);
                else {
                    // a rebound holder shows the default icon, not the last artist's, until the lookup answers
                    loadArtistImage(null, artistHolder.artImage);
                    ArtworkLoader loader = ArtworkLoader.getInstance(activity);
                    loader.request(new ArtistInfoRequest(currentArtist.name), new ArtworkListener() {
                        @Override
                        public void onArtistInfoLoaded(ArtistInfo artistInfo) {
                            // A holder whose tag is null is treated as not showing any row, so the
                            // result is dropped.
                            if (artistHolder.artImage.getTag() == null) {
                                return;
                            }
                            // skip results for a holder that has been rebound meanwhile
                            int thisPosition = (int) artistHolder.artImage.getTag();
                            // Only the fifth image (index 4) is used, so a result with fewer than
                            // five images leaves the default icon. Only used results are
                            // cached; a failure or a stale result is looked up again on the next
                            // bind.
                            if (artistInfo != null && artistInfo.images != null
                                    && artistInfo.images.size() >= 5 && artistInfo.images.get(4) != null && thisPosition == position) {
                                // The URL is cached before it is drawn, so later binds of this
                                // artist skip the lookup.
                                artistImages.put(currentArtist.name, artistInfo.images.get(4).url);
                                loadArtistImage(artistInfo.images.get(4).url, artistHolder.artImage);
                            }
                        }

                        // Failure leaves the default icon already set and caches nothing, so the
                        // next bind of this artist asks again.
                        @Override
                        public void onLoadFailed() {
                        }
                    });
                }
            }
            // The name depends only on position, e.g. position 3 gives "transition_artist_art3",
            // the same string the holder's onClick pairs with artImage, so the shared-element
            // transition finds its view.
            if(MusicUtils.isApi21OrLater()) {
                artistHolder.artImage.setTransitionName("transition_artist_art" + position);
            }
            // A new listener is set on each bind and reads artists by the position captured here,
            // not by the holder's current adapter position.
            artistHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 7: menu for an artist
                    final ActionMenu menu = new ActionMenu(activity, 7, artists.get(position).name, MusicUtils.getQuantityText(activity, R.plurals.Nsongs, artists.get(position).songCount),
                            artists.get(position).name);
                    menu.onPlay = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MusicPlayer.playArtistSongs(activity, artists.get(position).id, false);
                            menu.dismiss();
                            Analytics.logEvent(activity, "artist", "play");
                        }
                    };
                    menu.onAddQueue = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies song ids in query order, e.g. three songs give a
                            // three-element array; an artist with no songs leaves songIds null.
                            ArrayList<Song> songs = SongQuery.getSongsByArtist(activity, artists.get(position).id);
                            long[] songIds = null;
                            if (songs.size() > 0) {
                                songIds = new long[songs.size()];
                                for (int i = 0; i < songs.size(); i++) {
                                    songIds[i] = songs.get(i).id;
                                }
                            }
                            MusicPlayer.enqueueSongs(activity, songIds, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, "artist", "addQueue");
                        }
                    };
                    menu.onAddPlaylist = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<Song> songs = SongQuery.getSongsByArtist(activity, artists.get(position).id);
                            long[] songIds = null;
                            if (songs.size() > 0) {
                                songIds = new long[songs.size()];
                                for (int i = 0; i < songs.size(); i++) {
                                    songIds[i] = songs.get(i).id;
                                }
                            }
                            // The dialog receives the same id array built above, including null
                            // when the artist has no songs.
                            AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, songIds);
                            dialog.listener = new Callback() {
                                @Override
                                public void onComplete() {
                                    // After a playlist is filled the fragment is told to skip its
                                    // next reload.
                                    fragment.setSkipReload(true);
                                }
                            };
                            dialog.show();
                            menu.dismiss();
                            Analytics.logEvent(activity, "artist", "addPlaylist");
                        }
                    };
                    menu.onDelete = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeleteConfirmDialog dialog = new DeleteConfirmDialog(activity, 0);
                            dialog.confirmListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Songs are queried again only after the user confirms, so the
                                    // ids reflect the library at that moment.
                                    ArrayList<Song> songs = SongQuery.getSongsByArtist(activity, artists.get(position).id);
                                    long[] songIds = null;
                                    if (songs.size() > 0) {
                                        songIds = new long[songs.size()];
                                        for (int i = 0; i < songs.size(); i++) {
                                            songIds[i] = songs.get(i).id;
                                        }
                                    }
                                    MusicStore.deleteSongs(activity, songIds);
                                    // After deletion, skip-reload is cleared so the fragment
                                    // reloads and drops the deleted artist.
                                    if (fragment != null) {
                                        fragment.setSkipReload(false);
                                    }
                                }
                            };
                            dialog.show();
                            menu.dismiss();
                            Analytics.logEvent(activity, "artist", "delete");
                        }
                    };
                    menu.show();
                }
            });
            // The indicator is recomputed only on bind, so a row reflects a change of track or
            // pause state only once it is rebound.
            if (MusicPlayer.getCurrentArtistId()==artists.get(position).id && MusicPlayer.isCurrentlyPlaying()) {
                artistHolder.visualizer.setVisibility(android.view.View.VISIBLE);
                artistHolder.visualizer.setColor(R.color.colorAccent);
            } else {
                artistHolder.visualizer.setVisibility(android.view.View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return artists != null ? artists.size() : 0;
    }

    @Override
    public String getSectionTitle(int position) {
        // An empty or null list gives an empty label; otherwise the label is the first character
        // of the name as stored, e.g. "abc" gives "a", with case kept.
        String sectionTitle = "";
        if (artists != null && artists.size() != 0) {
            sectionTitle = Character.toString(artists.get(position).name.charAt(0));
        }
        return sectionTitle;
    }

    /**
     * Holds the row views found once at creation and handles taps on the whole row.
     */
    public final class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView name, songCount;
        protected ImageView artImage, popupMenu;
        private MusicVisualizer visualizer;
        public ArtistViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.song_title);
            songCount = (TextView) view.findViewById(R.id.song_artist);
            artImage = (ImageView) view.findViewById(R.id.album_art);
            // The shared layout's art view is forced visible with the default icon, so a new row
            // never shows an empty image.
            artImage.setVisibility(android.view.View.VISIBLE);
            artImage.setImageResource(R.drawable.ic_artist_default);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps whose adapter position is unknown (-1) or lies past the end of the list are ignored.
            if (getAdapterPosition() >= 0 && getAdapterPosition() <= artists.size()-1) {
                Artist artist = artists.get(getAdapterPosition());
                if (artist != null) {
                    Pair<View, String> pair = new Pair<>(artImage, "transition_artist_art"+getAdapterPosition());
                    Navigator.showOtherFragmentWithTransition(activity, artist.id, pair);
                }
            }
        }
    }

    /**
     * Static and stateless; options are rebuilt on every call. A null URL falls to
     * showImageForEmptyUri, which is how a fresh bind clears the view to the default icon.
     */
    static void loadArtistImage(String url, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.ic_artist_default);
        builder.showImageOnLoading(R.drawable.ic_artist_default);
        builder.showImageOnFail(R.drawable.ic_artist_default);
        // Resetting before loading clears the previous bitmap, so a recycled view never briefly
        // shows another artist's picture.
        builder.resetViewBeforeLoading(true);
        builder.displayer(new SimpleBitmapDisplayer());
        imageLoader.displayImage(url, imageView, builder.build());
    }
}
