/*
 * Directory entry whose fixed name and path come with a song list that is mutable and starts
 * empty, for callers to fill.
 */
package com.pd.td.models;

import java.util.ArrayList;

/** A directory holding songs directly; path has no trailing "/". */
public class Folder {
    public final String name;
    public final String path;
    public ArrayList<Song> songs = new ArrayList<>();

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
