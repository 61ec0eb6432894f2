/*
 * Shows the player's queue as song rows and marks with a visualizer the row whose id equals the
 * static currentSongId. A row tap replays the whole listed queue from that row and moves the mark
 * there. The remove button deletes the row both from MusicPlayer's queue and from this list,
 * re-reads the current track, redraws and tells the listener. Row positions are used as the
 * player's queue indexes, so this list must stay in the same order as the player's queue.
 */
package com.pd.td.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;
import com.pd.td.widgets.MusicVisualizer;

import java.util.List;

/**
 * The playing queue in queue order. The row of currentSongId is marked; a tap plays the queue
 * from that row, and its remove control takes the song out of the player's queue.
 */
public final class PlayingQueueAdapter extends RecyclerView.Adapter<PlayingQueueAdapter.QueueViewHolder> {
    /** The song marked as current; PlayerFragment.syncQueueState sets it after a skip. */
    public static long currentSongId = -1;
    /**
     * Public and may be null, in which case getItemCount reports no rows.
     */
    public List<Song> songs;
    /**
     * Optional; called after each remove so the owner can react to the new queue.
     */
    public QueueChangeListener listener;
    private final AppCompatActivity activity;

    public interface QueueChangeListener {
        void onQueueChanged();
    }

    public PlayingQueueAdapter(AppCompatActivity activity, List<Song> songs) {
        this.activity = activity;
        this.songs = songs;
        // The mark is static, so all instances share it; creating an adapter resets it to the
        // player's current track.
        currentSongId = MusicPlayer.getCurrentTrackId();
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        // The match is by id, so a song that appears twice in the queue is marked on every row
        // that holds it.
        if (song.id == currentSongId) {
            holder.visualizer.setVisibility(View.VISIBLE);
            holder.visualizer.setColor(R.color.colorAccent);
        } else {
            holder.visualizer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    final class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title, artist;
        final MusicVisualizer visualizer;

        QueueViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
            view.findViewById(R.id.album_art).setVisibility(View.GONE);
            // The popup_menu button of item_song becomes the remove control, with a clear icon and
            // a matching content description.
            ImageView remove = (ImageView) view.findViewById(R.id.popup_menu);
            remove.setImageResource(R.drawable.ic_clear);
            remove.setContentDescription(activity.getString(R.string.remove_from_queue));
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos < 0 || pos >= songs.size()) {
                        return;
                    }
                    // The player's queue is changed first with the same index, then the local
                    // list, so the two stay aligned. The current track is then read back from the
                    // player rather than worked out from pos.
                    MusicPlayer.removeFromQueue(pos);
                    songs.remove(pos);
                    currentSongId = MusicPlayer.getCurrentTrackId();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onQueueChanged();
                    }
                }
            });
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= songs.size()) {
                return;
            }
            // Sends the listed ids as a new play list, with ListType.NA and no source id, starting
            // at pos. The mark is set from the local ids without waiting for the player.
            long[] ids = MusicPlayer.toIds(songs);
            MusicPlayer.playSongs(activity, ids, pos, -1L, MusicUtils.ListType.NA, false);
            currentSongId = ids[pos];
            notifyDataSetChanged();
        }
    }
}
