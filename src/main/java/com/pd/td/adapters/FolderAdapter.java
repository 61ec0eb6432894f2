/*
 * Binds a list of Folder objects to RecyclerView rows built from the song-row layout, each showing
 * the folder name, a pluralized song count and a folder icon. Each row's overflow icon opens an
 * ActionMenu whose play, queue, playlist and delete handlers turn the folder's songs into an array
 * of song ids and pass it to MusicPlayer, AddToPlaylistDialog or MusicStore, then log an analytics
 * event. A row tap puts the folder's songs in SongListFragment's static cache and opens that
 * fragment over the current one. The fragment given to the constructor supplies the activity and
 * receives skip-reload flags after playlist adds and deletes.
 */
package com.pd.td.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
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
import com.pd.td.fragments.FoldersFragment;
import com.pd.td.fragments.SongListFragment;
import com.pd.td.models.Folder;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.widgets.FastScrollAdapter;
import com.pd.td.widgets.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;

public final class FolderAdapter extends RecyclerView.Adapter
        implements FastScrollAdapter
{
    /**
     * Public and read on every bind and click, so a list swapped or changed from outside shows up
     * at the next bind; getItemCount treats null as an empty list.
     */
    public List<Folder> folders;
    AppCompatActivity activity;
    FoldersFragment fragment;

    public FolderAdapter(FoldersFragment fragment, List<Folder> folders) {
        this.folders = folders;
        // The activity is read once here, so the fragment must already be attached; the cast
        // requires an AppCompatActivity host.
        this.activity = (AppCompatActivity)fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Folder rows reuse the song item layout, and FolderViewHolder looks up the title, artist,
        // art, menu and visualizer views inside it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions at or past the list size are left unbound rather than read from the list.
        if (position < folders.size()) {
            final Folder folder = folders.get(position);
            FolderViewHolder viewHolder = ((FolderViewHolder) holder);
            viewHolder.titleView.setText(folder.name);
            // The second line shows a count from the R.plurals.Nsongs resource, chosen by
            // folder.songs.size(), in place of an artist.
            viewHolder.artistView.setText(MusicUtils.getQuantityText(activity, R.plurals.Nsongs, folder.songs.size()));
            // Background and image are reset on every bind because holders are recycled between
            // rows.
            viewHolder.albumArtView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            viewHolder.albumArtView.setImageResource(R.drawable.ic_folder);
            //popup menu onclick
            viewHolder.popupMenuView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Unlike the row, the menu subtitle joins the raw count and the R.string.songs
                    // text rather than using the plural resource.
                    String subTitle = folders.get(position).songs.size() + " " + activity.getString(R.string.songs);
                    // A new menu is built on each overflow click with the folder's name, subtitle
                    // and path; every handler below dismisses it when done.
                    final ActionMenu menu = new ActionMenu(activity, 9,
                            folders.get(position).name, subTitle,
                            folders.get(position).path);
                    menu.onPlay = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Ids are copied in list order and playback starts at index 0, so
                            // songs with ids 5, 8, 2 are played as {5, 8, 2} starting with 5.
                            ArrayList<Song> songs =  folders.get(position).songs;
                            long[] list = new long[songs.size()];
                            int i = 0;
                            for (Song song : songs) {
                                list[i++] = song.id;
                            }
                            MusicPlayer.playSongs(activity, list, 0, -1,
                                    MusicUtils.ListType.NA, false);
                            menu.dismiss();
                            Analytics.logEvent(activity, "folder", "play");
                        }
                    };
                    menu.onAddQueue = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            List<Song> songs = folders.get(position).songs;
                            // An empty folder leaves list null, and null is what enqueueSongs
                            // receives.
                            long[] list = null;
                            if (songs.size() > 0) {
                                 list = new long[songs.size()];
                                for (int i = 0; i < songs.size(); i++) {
                                    list[i] = songs.get(i).id;
                                }
                            }
                            MusicPlayer.enqueueSongs(activity, list, MusicUtils.ListType.NA);
                            menu.dismiss();
                            Analytics.logEvent(activity, "folder", "addQueue");
                        }
                    };
                    menu.onAddPlaylist = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            List<Song> songs = folders.get(position).songs;
                            long[] list = null;
                            if (songs.size() > 0) {
                                list = new long[songs.size()];
                                for (int i = 0; i < songs.size(); i++) {
                                    list[i] = songs.get(i).id;
                                }
                            }
                            // The dialog gets the folder's song ids, or null when the folder has
                            // no songs.
                            AddToPlaylistDialog dialog = new AddToPlaylistDialog(activity, list);
                            // After a playlist add the fragment skips its next reload; after a
                            // delete it does not.
                            dialog.listener =  new Callback()
                            {
                                @Override
                                public void onComplete()
                                {
                                    fragment.setSkipReload(true);
                                }

                            };
                            dialog.show();
                            // The menu closes right after the playlist dialog is shown; the dialog
                            // stays up on its own.
                            menu.dismiss();
                            Analytics.logEvent(activity, "folder", "addPlaylist");
                        }
                    };
                    menu.onDelete = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The menu is dismissed and the delete event logged even when no
                            // confirm dialog is shown.
                            if (folders.get(position) != null)
                            {
                                DeleteConfirmDialog dialog = new DeleteConfirmDialog(activity, 1);
                                dialog.confirmListener = new View.OnClickListener()
                                {
                                    @Override public void onClick(View v)
                                    {
                                        // Ids are collected only when deletion is confirmed, so
                                        // they reflect the folder's songs at that moment.
                                        List<Song> songs = folders.get(position).songs;
                                        long[] list = null;
                                        if (songs.size() > 0) {
                                            list = new long[songs.size()];
                                            for (int i = 0; i < songs.size(); i++) {
                                                list[i] = songs.get(i).id;
                                            }
                                        }
                                        MusicStore.deleteSongs(activity, list);
                                        // Guards against a null fragment before flagging that its
                                        // next reload must run.
                                        if (fragment != null) {
                                            fragment.setSkipReload(false);
                                        }
                                    }
                                };

                                dialog.show();
                            }
                            menu.dismiss();
                            Analytics.logEvent(activity, "folder", "delete");
                        }
                    };

                    menu.show();
                }
            });
            // Transition names exist only from API 21; the per-position name matches the one the
            // holder's click handler uses for the shared element.
            if (MusicUtils.isApi21OrLater())
                viewHolder.albumArtView.setTransitionName("transition_album_art" + position);
            // Set when the directory of the current track equals this folder's path, which decides
            // whether the visualizer shows on this row.
            final boolean[] playingTrackFound = {false};
            if (MusicPlayer.hasCurrentTrack()) {
                String path = MusicPlayer.getCurrentTrackPath();
                if (path != null) {
                    // Drops the file name, so "/music/rock/a.mp3" becomes "/music/rock" before the
                    // comparison.
                    path = path.substring(0, path.lastIndexOf("/"));
                    // The match is exact, so a track in a subfolder of this folder does not mark
                    // this row.
                    if (path.equals(folder.path))
                        playingTrackFound[0] = true;
                    if (playingTrackFound[0] && MusicPlayer.hasCurrentTrack()) {
                        viewHolder.visualizer.setVisibility(View.VISIBLE);
                        viewHolder.visualizer.setColor(R.color.colorAccent);
                    } else {
                        // Each branch sets visibility explicitly so a recycled holder does not
                        // keep a visualizer shown for an earlier row.
                        viewHolder.visualizer.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.visualizer.setVisibility(View.GONE);
                }
            } else {
                viewHolder.visualizer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row holder. A tap opens SongListFragment with the tapped folder's songs.
     */
    public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;
        protected ImageView popupMenuView;
        private MusicVisualizer visualizer;

        public FolderViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.song_title);
            this.artistView = (TextView) view.findViewById(R.id.song_artist);
            this.albumArtView = (ImageView) view.findViewById(R.id.album_art);
            // The art view is made visible once at creation; binding only changes its image and
            // background.
            albumArtView.setVisibility(View.VISIBLE);
            this.popupMenuView = (ImageView) view.findViewById(R.id.popup_menu);
            this.visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            // The whole row is the click target; the overflow icon gets its own listener during
            // binding.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time; the range check drops taps while it is -1 during a
            // data change or is past the list's end.
            int pos = getAdapterPosition();
            if (pos <= folders.size() - 1 && pos >= 0)
            {
                Folder folder = folders.get(pos);
                List<Song> songList = folder.songs;
                String title = folder.name;
                // Pairs the art view with the same transition name set during binding, so the
                // shared-element transition finds its target.
                Pair[] pairs = new Pair[]{
                        new Pair<>(albumArtView, "transition_album_art" + pos)
                };
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                SongListFragment trackFragment;
                if (MusicUtils.isApi21OrLater()) {
                    // From API 21 the new fragment enters with the image_transform shared-element
                    // transition; older devices get fade animations for enter, exit, pop enter and
                    // pop exit.
                    Transition changeTransform = TransitionInflater.from(activity)
                            .inflateTransition(R.transition.image_transform);
                    ft.addSharedElement((View) pairs[0].first, (String) pairs[0].second);
                    trackFragment = new SongListFragment();
                    trackFragment.setSharedElementEnterTransition(changeTransform);
                } else {
                    ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
                    trackFragment = new SongListFragment();
                }
                // The folder's songs are handed over through the static cachedSongs, which the
                // new fragment takes in onCreate; type 1 marks the folder list.
                SongListFragment.cachedSongs = folder.songs;
                Bundle args = new Bundle();
                args.putInt("type", 1);
                // The title joins the song count, the R.string.songs text and the folder name in
                // parentheses.
                args.putString("title",songList.size() + " " + activity.getString(R.string.songs) + " (" + title + ")");
                trackFragment.setArguments(args);
                // The current fragment is hidden rather than replaced, so it keeps its state;
                // popping the back stack entry reverses both the hide and the add.
                ft.hide(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
                ft.add(R.id.fragment_container, trackFragment);
                ft.addToBackStack(null).commit();
            }
        }
    }

    @Override
    public int getItemCount() {
        return folders != null ? folders.size() : 0;
    }

    /**
     * Returns the first character of the folder name, with digits grouped under "#"; "2000s" gives
     * "#" and "rock" gives "r" with its case kept, and an empty or null list gives "".
     */
    @Override
    public String getSectionTitle(int position) {

        String c;
        if (folders != null && folders.size() != 0) {
            char ch = this.folders.get(position).name.charAt(0);
            if(Character.isDigit(ch))
                c="#";
            else
                c =  Character.toString(ch);
        } else {
            c = "";
        }

        return c;
    }
}
