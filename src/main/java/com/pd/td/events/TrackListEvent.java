/*
 * Event that holds the list of picked tracks as given, without copying it.
 */
package com.pd.td.events;

import com.pd.td.models.Song;

import java.util.List;

/** Carries a list of picked tracks to MainActivity's track listener. */
public class TrackListEvent {
    public final List<Song> tracks;

    public TrackListEvent(List<Song> tracks) {
        this.tracks = tracks;
    }
}
