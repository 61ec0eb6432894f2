/*
 * Callback pair through which an artist lookup reports either the loaded info or its failure.
 */
package com.pd.td.artwork.callbacks;

import com.pd.td.artwork.models.ArtistInfo;

/** Told on the main thread how an artist lookup ended. */
public interface ArtworkListener {
    void onArtistInfoLoaded(ArtistInfo artistInfo);

    void onLoadFailed();
}
