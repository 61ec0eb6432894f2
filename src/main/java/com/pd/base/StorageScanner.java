/*
 * Returns an insertion-ordered set of volume roots, free of duplicates, built from the app's
 * external files directories, skipping the primary volume and any entry that is null or not
 * mounted.
 */
package com.pd.base;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/** Finds the roots of mounted secondary storage (SD cards). */
public final class StorageScanner {
    public static Set<String> getStoragePaths(Context context) {
        Set<String> paths = new LinkedHashSet<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Entry 0 is the primary storage; the others are removable volumes.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int cut = path.indexOf("/Android/data/");
            // Strips the app-specific tail, so /storage/1234-ABCD/Android/data/pkg/files becomes
            // /storage/1234-ABCD; a path without that segment, or one where it starts at index 0,
            // is kept whole.
            paths.add(cut > 0 ? path.substring(0, cut) : path);
        }
        return paths;
    }
}
