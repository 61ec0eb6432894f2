/*
 * A single completion callback that takes no arguments and returns nothing.
 */
package com.pd.td.listeners;

/** Told when a playlist action (create, rename, add songs) has finished. */
public interface Callback {
    void onComplete();
}
