/*
 * Three argument-free callbacks through which listeners learn of changes.
 */
package com.pd.td.listeners;

/** Playback broadcasts that BaseActivity hands on to its listeners. */
public interface AlbumDetailListener {
    void onMetaChanged();

    void onRefresh();

    void onPlaylistChanged();
}
