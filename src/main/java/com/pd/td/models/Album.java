/*
 * Immutable album value; the constructor derives details, the subtitle line, from artist and year.
 */
package com.pd.td.models;

/** One MediaStore album; songCount counts the songs that pass MusicUtils.MUSIC_SELECTION. */
public class Album {
    public final long id;
    public final String title;
    public final String artist;
    public final long artistId;
    public final int songCount;
    public final int year;
    public final String details;

    public Album() {
        this(-1, null, null, -1, 0, 0);
    }

    /**
     * Derives details this way: artist "A" with year 2001 gives "A · 2001", year 0 gives "A", and
     * a null artist gives null whatever the year.
     */
    public Album(long id, String title, String artist, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
        this.details = artist == null ? null : (year > 0 ? artist + " · " + year : artist);
    }
}
