/*
 * Runs playback for bound clients through PlayerBinder, its only entry point. Each command updates
 * the shared queue, order, orderPos and track fields, then broadcasts PLAYSTATE_CHANGED,
 * META_CHANGED or PLAYLIST_CHANGED for the UI to re-read. openCurrent is the single path that
 * loads a track: it resets the player, reads the current entry's MediaStore row, prepares, and
 * starts through binder.play. The completion listener calls trackEnded, which repeats, advances or
 * stops by the repeat mode, and the receivers registered in onCreate must match the unregisters in
 * onDestroy.
 */
package com.pd.td;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.pd.td.components.HeadsetStateReceiver;
import com.pd.td.components.LockscreenIntentReceiver;
import com.pd.td.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Plays the queue with one MediaPlayer. The queue holds MediaStore audio ids; order is the play
 * order over queue indices (the identity, or a shuffle that starts at the track playing then).
 * Repeat: 0 off, 1 the track, 2 all. Shuffle: 0 off, otherwise on.
 */
public class MusicService extends Service {
    public static final String META_CHANGED = "com.naman14.timber.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.naman14.timber.playstatechanged";
    public static final String REFRESH = "com.naman14.timber.refresh";
    public static final String PLAYLIST_CHANGED = "com.naman14.timber.playlistchanged";
    public static final String TRACK_ERROR = "com.naman14.timber.trackerror";

    /**
     * Audio ids in the order they were added; the same id may appear more than once.
     */
    private final ArrayList<Long> queue = new ArrayList<>();
    /**
     * A permutation of 0 to queue.size()-1, so every insert into or removal from the queue must
     * shift these indices to keep them in step.
     */
    private final ArrayList<Integer> order = new ArrayList<>();
    private final Random random = new Random();
    private final PlayerBinder binder = new PlayerBinder();
    /**
     * Position in order of the current track, or -1 when there is none; currentIndex maps it to a
     * queue index.
     */
    private int orderPos = -1;
    /**
     * Starts at 2, repeat all, so the end of the queue wraps back to the first track until this
     * changes.
     */
    private int repeatMode = 2;
    private int shuffleMode = 0;
    private MediaPlayer player;
    /**
     * True only after a successful prepare; play, seek, position and duration check it first,
     * since MediaPlayer throws when those calls come in its idle or error states.
     */
    private boolean prepared;
    private boolean playing;
    /**
     * Set once the current load has called incrementAppOpenCount, so resuming after a pause
     * doesn't count again; each openCurrent clears it.
     */
    private boolean counted;
    private long audioId = -1;
    private long albumId = -1;
    private long artistId = -1;
    private String trackName;
    private String artistName;
    private String path;
    private LockscreenIntentReceiver lockscreenReceiver;
    private HeadsetStateReceiver headsetReceiver;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A becoming-noisy event, such as headphones being unplugged, pauses playback only
            // when the toggle_headphone_pause setting is on, and that setting defaults to off.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("toggle_headphone_pause", false)) {
                binder.pause();
            }
        }
    };

    /** Tells the lists to reload when the media library's audio table changes. */
    private final ContentObserver mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            send(REFRESH);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                trackEnded();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and trackEnded doesn't move on.
                prepared = false;
                playing = false;
                player.reset();
                send(TRACK_ERROR);
                send(PLAYSTATE_CHANGED);
                send(META_CHANGED);
                return true;
            }
        });
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        lockscreenReceiver = new LockscreenIntentReceiver();
        registerReceiver(lockscreenReceiver, screen);
        headsetReceiver = new HeadsetStateReceiver();
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Passing true also watches descendant uris, so a change to a single row sends REFRESH
        // too.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockscreenReceiver);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(noisyReceiver);
        getContentResolver().unregisterContentObserver(mediaObserver);
        player.release();
        super.onDestroy();
    }

    private void send(String action) {
        sendBroadcast(new Intent(action));
    }

    private void queueChanged() {
        send(PLAYLIST_CHANGED);
        send(META_CHANGED);
    }

    private int currentIndex() {
        // Gives -1 when nothing is current, as after clearQueue or after openFile of a file
        // outside the library.
        return orderPos >= 0 && orderPos < order.size() ? order.get(orderPos) : -1;
    }

    private int nextOrderPos() {
        if (order.isEmpty()) {
            return -1;
        }
        if (orderPos + 1 < order.size()) {
            return orderPos + 1;
        }
        // Example: with 3 entries and orderPos 2, the end has been reached, so this gives 0 under
        // repeat 1 or 2 and -1 under repeat 0.
        return repeatMode == 0 ? -1 : 0;
    }

    private int prevOrderPos() {
        if (order.isEmpty()) {
            return -1;
        }
        if (orderPos > 0) {
            return orderPos - 1;
        }
        return repeatMode == 0 ? -1 : order.size() - 1;
    }

    private long idAt(int pos) {
        return pos < 0 ? -1 : queue.get(order.get(pos));
    }

    /** Play order over the whole queue, starting at queue index first when shuffled. */
    private void buildOrder(int first) {
        order.clear();
        for (int i = 0; i < queue.size(); i++) {
            order.add(i);
        }
        // Without shuffle, order is the identity, so play follows the queue as listed and orderPos
        // equals the queue index.
        if (shuffleMode != 0) {
            Collections.shuffle(order, random);
            if (first >= 0) {
                // Integer.valueOf makes this remove the value first rather than the element at
                // index first; moving it to the front makes the current track the start of the
                // shuffled run.
                order.remove(Integer.valueOf(first));
                order.add(0, first);
            }
        }
        // Example: in a queue of 4 with shuffle off, first 2 gives order [0,1,2,3] and orderPos 2;
        // shuffled, first sits at position 0. A first of -1 starts at position 0.
        orderPos = order.isEmpty() ? -1 : first < 0 ? 0 : order.indexOf(first);
    }

    /** Loads the track at orderPos (or the file at path when the queue is empty) and starts it if asked. */
    private void openCurrent(boolean start) {
        prepared = false;
        playing = false;
        counted = false;
        // Reset comes first so setDataSource always reaches an idle player, whatever state the
        // last track left it in.
        player.reset();
        // When no queue entry is current, the fields that openFile set for a file outside the
        // library are kept, and path is played as it is.
        if (currentIndex() >= 0) {
            // Clearing first means a track with no MediaStore row keeps none of the previous
            // track's fields.
            clearTrack();
            audioId = queue.get(currentIndex());
            readTrack(MediaStore.Audio.Media._ID + "=?", String.valueOf(audioId));
        }
        try {
            player.setDataSource(path);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            player.reset();
            send(TRACK_ERROR);
        }
        // A load that did not start still sends both broadcasts, so the UI shows the loaded track
        // or the error; play sends its own broadcasts.
        if (prepared && start) {
            binder.play();
        } else {
            send(PLAYSTATE_CHANGED);
            send(META_CHANGED);
        }
    }

    /** Reads the current track's columns from MediaStore; false when there is no such row. */
    private boolean readTrack(String selection, String arg) {
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA},
                    selection, new String[]{arg}, null);
        } catch (Exception ignored) {
        }
        // Only the first matching row is read, and the fields keep their old values when no row
        // matches.
        boolean found = c != null && c.moveToFirst();
        if (found) {
            audioId = c.getLong(0);
            trackName = c.getString(1);
            artistName = c.getString(2);
            albumId = c.getLong(3);
            artistId = c.getLong(4);
            path = c.getString(5);
        }
        if (c != null) {
            c.close();
        }
        return found;
    }

    private void trackEnded() {
        // Repeat 1 reloads the same track from the start through openCurrent, rather than seeking.
        if (repeatMode == 1) {
            openCurrent(true);
            return;
        }
        int next = nextOrderPos();
        // At the end with repeat off, prepared stays true and orderPos is unchanged, so a later
        // play calls start on the completed player, which begins the track again.
        if (next < 0) {
            playing = false;
            counted = false;
            send(PLAYSTATE_CHANGED);
            send(META_CHANGED);
        } else {
            orderPos = next;
            openCurrent(true);
        }
    }

    private void clearTrack() {
        audioId = albumId = artistId = -1;
        trackName = artistName = path = null;
    }

    final class PlayerBinder extends ITimberService.Stub {
        @Override
        public void open(long[] list, int position) {
            queue.clear();
            if (list != null) {
                for (long id : list) {
                    queue.add(id);
                }
            }
            clearTrack();
            // Clamps position into range, so 7 in a 5-song queue becomes 4 and -3 becomes 0.
            buildOrder(queue.isEmpty() ? -1 : Math.max(0, Math.min(position, queue.size() - 1)));
            queueChanged();
            if (!queue.isEmpty()) {
                openCurrent(true);
            } else {
                // An empty list stops the player and leaves nothing current.
                stop();
            }
        }

        @Override
        public void openFile(String file) {
            queue.clear();
            order.clear();
            orderPos = -1;
            clearTrack();
            // A null file only clears the queue and the track fields.
            if (file == null) {
                return;
            }
            // A file known to MediaStore becomes a one-entry queue, so next, prev and the ids work
            // as for any queue; otherwise only path and the file name as title are set, and
            // currentIndex stays -1.
            if (readTrack(MediaStore.Audio.Media.DATA + "=?", file)) {
                queue.add(audioId);
                buildOrder(0);
                queueChanged();
            } else {
                path = file;
                trackName = new File(file).getName();
            }
            openCurrent(false);
        }

        @Override
        public void play() {
            if (!prepared) {
                // Unprepared with something to load, it retries through openCurrent, which calls
                // play again only after a successful prepare, so this can't loop; with no path and
                // no current entry it returns quietly.
                if (path == null && currentIndex() < 0) {
                    return;
                }
                openCurrent(true);
                return;
            }
            player.start();
            playing = true;
            if (!counted) {
                counted = true;
                MusicUtils.incrementAppOpenCount(MusicService.this);
            }
            send(PLAYSTATE_CHANGED);
            send(META_CHANGED);
        }

        @Override
        public void pause() {
            if (playing) {
                player.pause();
                playing = false;
                send(PLAYSTATE_CHANGED);
                send(META_CHANGED);
            }
        }

        @Override
        public void stop() {
            // stop is valid only on a prepared player, and reset follows either way so the next
            // openCurrent starts from idle.
            if (prepared) {
                player.stop();
            }
            player.reset();
            prepared = false;
            playing = false;
            send(PLAYSTATE_CHANGED);
            send(META_CHANGED);
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void next() {
            // Under repeat 1, next still moves on through nextOrderPos, because only natural
            // completion repeats the track; at the end with repeat off nothing happens.
            int next = nextOrderPos();
            if (next >= 0) {
                orderPos = next;
                openCurrent(true);
            }
        }

        @Override
        public void prev() {
            int prev = prevOrderPos();
            if (prev >= 0) {
                orderPos = prev;
                openCurrent(true);
            } else {
                // From the first position with repeat off, prev restarts the current track
                // instead.
                seek(0);
            }
        }

        @Override
        public long seek(long pos) {
            if (!prepared) {
                return -1;
            }
            // Clamped to 0 through the duration, so 9000 on a 5000 ms track seeks to 5000, while
            // the unclamped pos is what gets returned.
            player.seekTo((int) Math.max(0, Math.min(pos, player.getDuration())));
            return pos;
        }

        @Override
        public long position() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public long duration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public long getAudioId() {
            return audioId;
        }

        @Override
        public long getNextAudioId() {
            return idAt(nextOrderPos());
        }

        @Override
        public long getPreviousAudioId() {
            return idAt(prevOrderPos());
        }

        @Override
        public long getAlbumId() {
            return albumId;
        }

        @Override
        public long getArtistId() {
            return artistId;
        }

        @Override
        public long getAlbumIdForTrack(long id) {
            long result = -1;
            Cursor c = null;
            try {
                c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media._ID + "=?",
                        new String[]{String.valueOf(id)}, null);
            } catch (Exception ignored) {
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                }
                c.close();
            }
            return result;
        }

        @Override
        public String getTrackName() {
            return trackName;
        }

        @Override
        public String getArtistName() {
            return artistName;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public long[] getQueue() {
            // A copy in queue order, not play order, so shuffled playback still shows the list as
            // it was queued.
            long[] ids = new long[queue.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = queue.get(i);
            }
            return ids;
        }

        @Override
        public int getQueuePosition() {
            return currentIndex();
        }

        @Override
        public int getQueueSize() {
            return queue.size();
        }

        @Override
        public void enqueue(long[] list, int action) {
            if (list == null || list.length == 0) {
                return;
            }
            if (queue.isEmpty()) {
                // An empty queue is opened with the list and starts playing, whatever the action.
                open(list, 0);
                return;
            }
            // NEXT inserts at the queue index after the current one, which is index 0 when nothing
            // is current.
            int at = action == NEXT ? currentIndex() + 1 : queue.size();
            for (int i = 0; i < order.size(); i++) {
                // Order entries at or past the insert point move up by the list's length, so they
                // keep naming the same songs.
                if (order.get(i) >= at) {
                    order.set(i, order.get(i) + list.length);
                }
            }
            for (int i = 0; i < list.length; i++) {
                queue.add(at + i, list[i]);
                if (action == NEXT) {
                    // The new songs follow orderPos in play order, so they play next even when
                    // shuffled. Example: queue [a,b,c], order [2,0,1], orderPos 1 (a); NEXT with
                    // [x] gives queue [a,x,b,c] and order [3,0,1,2], so x plays after a.
                    order.add(orderPos + 1 + i, at + i);
                } else {
                    order.add(at + i);
                }
            }
            queueChanged();
        }

        @Override
        public void clearQueue() {
            queue.clear();
            order.clear();
            orderPos = -1;
            clearTrack();
            // The fields are cleared before stop, so its broadcasts report no track.
            stop();
            queueChanged();
        }

        @Override
        public void removeFromQueue(int index) {
            if (index < 0 || index >= queue.size()) {
                return;
            }
            if (queue.size() == 1) {
                clearQueue();
                return;
            }
            boolean current = index == currentIndex();
            // The play-order position holding this queue index, found before the indices are
            // shifted.
            int at = order.indexOf(index);
            queue.remove(index);
            // remove(int) removes by position here, not by value.
            order.remove(at);
            for (int i = 0; i < order.size(); i++) {
                if (order.get(i) > index) {
                    order.set(i, order.get(i) - 1);
                }
            }
            // Removing an entry before the current one moves orderPos down by one, keeping it on
            // the same song.
            if (at < orderPos) {
                orderPos--;
            }
            if (current) {
                // The next song in play order takes the removed one's place, from the start past the end.
                if (orderPos >= order.size()) {
                    orderPos = 0;
                }
                // Reloads in the same play state, so a playing queue goes on with the next song
                // and a paused one just stays loaded. Example: order [0,1,2] playing at orderPos
                // 2; removing index 2 leaves order [0,1], and orderPos 2 wraps to 0.
                openCurrent(playing);
            }
            queueChanged();
        }

        @Override
        public void setShuffleMode(int mode) {
            // Only a switch between off and on rebuilds the order, while changing one nonzero mode
            // to another just stores it; the rebuild keeps the current song current.
            boolean changed = (mode != 0) != (shuffleMode != 0);
            shuffleMode = mode;
            if (changed) {
                buildOrder(currentIndex());
            }
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public void setRepeatMode(int mode) {
            // Takes effect at the next track end or skip, and no broadcast is sent.
            repeatMode = mode;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }
    }
}
