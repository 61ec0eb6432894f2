/*
 * Immutable artist value holding its id, name, album count and song count.
 */
package com.pd.td.models;

/** One MediaStore artist; songCount counts the songs that pass MusicUtils.MUSIC_SELECTION. */
public class Artist {
    public final long id;
    public final String name;
    public final int albumCount;
    public final int songCount;

    /**
     * Placeholder artist with id -1, no name and zero counts.
     */
    public Artist() {
        this(-1, null, 0, 0);
    }

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}
