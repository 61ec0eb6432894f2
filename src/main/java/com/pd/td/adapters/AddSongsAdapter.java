/*
 * Shows a list of songs, each row with a title, an artist and a check image, and lets the user
 * pick any number of them by tapping rows. A tap adds or removes the row's song in selectedSongs,
 * redraws every row, then passes the whole selection to the listener. Section titles for fast
 * scrolling come from each song title's first character.
 */
package com.pd.td.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pd.td.R;
import com.pd.td.activities.AddSongsListActivity;
import com.pd.td.models.Song;
import com.pd.td.widgets.FastScrollAdapter;

import java.util.ArrayList;
import java.util.List;

public final class AddSongsAdapter extends RecyclerView.Adapter implements FastScrollAdapter {

    public List<Song> songs;
    /**
     * Starts empty on each new adapter. Songs stay in the order they were tapped, and the toggle
     * keeps any song from being added twice.
     */
    public List<Song> selectedSongs;
    public AddSongsListActivity.SongSelectionListener listener;
    private AppCompatActivity activity;

    public AddSongsAdapter(AppCompatActivity activity, List<Song> songs, AddSongsListActivity.SongSelectionListener listener) {
        this.songs = songs;
        this.activity = activity;
        selectedSongs = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null song list shows as an empty list rather than failing.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public String getSectionTitle(int position) {
        if (songs != null && songs.size() != 0) {
            Character c = songs.get(position).title.charAt(0);
            // Digits are grouped under one section, so "99 Luftballons" gives "#" while "Alive"
            // gives "A". Letters keep their case.
            if (Character.isDigit(c)) c = '#';
            return Character.toString(c);
        } else
            return "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_song, parent, false);
        RecyclerView.ViewHolder holder = new AddSongViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AddSongViewHolder h = (AddSongViewHolder) holder;
        final Song song = songs.get(position);
        h.title.setText(song.title);
        h.artist.setText(song.artist);
        // Both branches are needed because a recycled holder keeps the check state of the song it
        // showed before.
        if (selectedSongs.contains(song)) {
            h.checkbox.setSelected(true);
        } else {
            h.checkbox.setSelected(false);
        }
        // A new click listener is set on every bind, so the captured song always matches the row's
        // current position.
        h.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedSongs.contains(song)) {
                    selectedSongs.remove(song);
                } else {
                    selectedSongs.add(song);
                }
                // This redraws every row, so the tapped row's check image updates.
                AddSongsAdapter.this.notifyDataSetChanged();
                // The listener gets the adapter's own list object, not a copy.
                listener.onSelectionChanged(selectedSongs);
            }
        });


    }

    public final class AddSongViewHolder extends RecyclerView.ViewHolder {

        protected View itemLayout;
        protected TextView title;
        protected TextView artist;
        protected ImageView checkbox;

        /**
         * Each child view is looked up once here and reused on every bind.
         */
        public AddSongViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.item_layout);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            checkbox = (ImageView) v.findViewById(R.id.checkbox);
        }
    }
}
