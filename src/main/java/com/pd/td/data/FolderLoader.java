/*
 * Groups every song from MusicStore by its parent directory. The folders are then sorted by song
 * count or by name, as the folder sort preference says.
 */
package com.pd.td.data;

import android.content.Context;

import com.pd.td.models.Folder;
import com.pd.td.models.Song;
import com.pd.td.util.DefaultPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/** All songs grouped by the folder that holds them, sorted by the folder sort order. */
public final class FolderLoader {

    public static ArrayList<Folder> loadFolders(Context context) {
        // The linked map keeps first-seen order, which survives only for ties, since the later
        // sort is stable.
        Map<String, Folder> byPath = new LinkedHashMap<>();
        for (Song song : MusicStore.getAllSongs(context)) {
            // Songs with no path, or with no parent directory such as a bare file name, are
            // skipped.
            if (song.path == null) {
                continue;
            }
            File dir = new File(song.path).getParentFile();
            if (dir == null) {
                continue;
            }
            Folder folder = byPath.get(dir.getPath());
            if (folder == null) {
                folder = new Folder(dir.getName(), dir.getPath());
                byPath.put(folder.path, folder);
            }
            folder.songs.add(song);
        }
        ArrayList<Folder> folders = new ArrayList<>(byPath.values());
        if ("folder_song_number".equals(DefaultPreferences.getInstance(context).getFolderSortOrder())) {
            Collections.sort(folders, new Comparator<Folder>() {
                @Override
                public int compare(Folder a, Folder b) {
                    // Descending by song count, e.g. a folder with 12 songs comes before one with
                    // 3; both sizes are non-negative, so the subtraction cannot overflow.
                    return b.songs.size() - a.songs.size();
                }
            });
        } else {
            Collections.sort(folders, new Comparator<Folder>() {
                @Override
                public int compare(Folder a, Folder b) {
                    // Any other preference value, null included, sorts by name ignoring case.
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
        }
        return folders;
    }
}
