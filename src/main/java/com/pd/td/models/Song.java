/*
 * Immutable value for one audio track: the ids that link it to its album and artist, its display
 * text, duration, track number and file path.
 */
package com.pd.td.models;

/** One MediaStore audio row. id is the audio _ID (for a playlist member, its audio_id). */
public class Song {
    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artist;
    public final String albumName;
    public final int duration;
    public final int trackNumber;
    public final String path;

    /**
     * Stores each argument as given, with no checks or conversion, so callers decide units and
     * defaults.
     */
    public Song(long id, long albumId, long artistId, String title, String artist, String albumName,
                int duration, int trackNumber, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.path = path;
    }
}
