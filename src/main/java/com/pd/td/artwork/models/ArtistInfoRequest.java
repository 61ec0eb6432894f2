/*
 * Immutable request that carries only the artist name to look up.
 */
package com.pd.td.artwork.models;

/** The artist whose info is looked up. */
public class ArtistInfoRequest {
    public final String artistName;

    public ArtistInfoRequest(String artistName) {
        this.artistName = artistName;
    }
}
