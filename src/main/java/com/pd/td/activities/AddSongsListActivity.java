/*
 * Lets the user pick songs from the device library and hands the picks back. onCreate loads all
 * songs on a background task and drops those whose paths arrived in the "songs" extra. It then
 * builds the adapter on the main thread in onPostExecute. The adapter reports each selection
 * change through SongSelectionListener, which replaces the selected field. The done menu item
 * posts a copy of that list on the default EventBus and closes the screen.
 */
package com.pd.td.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.fw.basemodules.utils.BackgroundTask;
import com.pd.td.R;
import com.pd.td.adapters.AddSongsAdapter;
import com.pd.td.data.MusicStore;
import com.pd.td.events.TrackListEvent;
import com.pd.td.models.Song;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Picks songs to add to a playlist. Songs whose paths come in the "songs" extra (already in the
 * playlist) are left out; the chosen ones go back to MainActivity as a TrackListEvent.
 */
public class AddSongsListActivity extends AppCompatActivity {
    private AddSongsAdapter adapter;
    /**
     * Starts empty, so pressing done before the list loads just closes the screen. Each selection
     * callback replaces this list rather than adding to it.
     */
    private List<Song> selected = new ArrayList<>();

    /**
     * Receives the whole current selection on every change, not just the song that changed.
     */
    public interface SongSelectionListener {
        void onSelectionChanged(List<Song> selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_songs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_add);
        final RecyclerView list = findViewById(R.id.add_songs_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Null when the caller sent no "songs" extra, in which case no song is filtered out.
        final ArrayList<String> existing = getIntent().getStringArrayListExtra("songs");
        new BackgroundTask<Void, Void, List<Song>>() {
            @Override
            protected List<Song> doInBackground(Void... params) {
                List<Song> songs = new ArrayList<>();
                for (Song song : MusicStore.getAllSongs(AddSongsListActivity.this)) {
                    // contains scans the list, so each library song's path is compared against
                    // every existing path.
                    if (existing == null || !existing.contains(song.path)) {
                        songs.add(song);
                    }
                }
                return songs;
            }

            @Override
            protected void onPostExecute(List<Song> songs) {
                adapter = new AddSongsAdapter(AddSongsListActivity.this, songs, new SongSelectionListener() {
                    @Override
                    public void onSelectionChanged(List<Song> songs) {
                        selected = songs;
                        // The title becomes the action_add text followed by the count in brackets;
                        // after three picks it ends with " (3)".
                        setTitle(getString(R.string.action_add) + " (" + songs.size() + ")");
                    }
                });
                list.setAdapter(adapter);
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_songs_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_songs_done) {
            // With nothing selected no event is posted, and done simply closes the screen.
            if (!selected.isEmpty()) {
                // The copy keeps the posted list separate from the list object the adapter handed
                // over.
                EventBus.getDefault().post(new TrackListEvent(new ArrayList<>(selected)));
            }
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
