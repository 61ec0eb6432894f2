/*
 * Declares the playback commands and queries that MusicPlayer forwards to MusicService's binder.
 * NEXT and LAST are the enqueue actions: insert right after the current track, or append. Stub
 * never marshals calls, so a caller can only use it from within the service's own process.
 */
package com.pd.td;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The music service's binder interface, written by hand in the shape an aidl tool gives. Stub is
 * an in-process binder: asInterface hands back the service's own object.
 */
public interface ITimberService extends IInterface {
    int NEXT = 2;
    int LAST = 3;

    void open(long[] list, int position);

    void openFile(String path);

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    void next();

    void prev();

    long seek(long pos);

    long position();

    long duration();

    long getAudioId();

    long getNextAudioId();

    long getPreviousAudioId();

    long getAlbumId();

    long getArtistId();

    long getAlbumIdForTrack(long audioId);

    String getTrackName();

    String getArtistName();

    String getPath();

    long[] getQueue();

    int getQueuePosition();

    int getQueueSize();

    void enqueue(long[] list, int action);

    void clearQueue();

    void removeFromQueue(int index);

    void setShuffleMode(int mode);

    int getShuffleMode();

    void setRepeatMode(int mode);

    int getRepeatMode();

    int getAudioSessionId();

    abstract class Stub extends Binder implements ITimberService {
        private static final String DESCRIPTOR = "com.pd.td.ITimberService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object that the Stub constructor registered under DESCRIPTOR; a binder with
         * no such local interface, as from another process, gives null, as a null binder does.
         */
        public static ITimberService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITimberService ? (ITimberService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
