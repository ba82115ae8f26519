package com.engine;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix, not app code: Robolectric's AssetManager.list(folder) returns every file below the
 * folder ("pictures1/picture1.png"), where Android returns the folder's own entries
 * ("pictures1"). HomeActivity counts those entries to pick its layout, so the tests and the
 * start (registered in robolectric.properties) get Android's answer.
 */
@Implements(AssetManager.class)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // The stock implementation lists every file below the folder, as paths.
        String[] files = ShadowArscAssetManager10.nativeList(ptr, path);
        if (files == null) {
            // A null answer passes through unchanged.
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String file : files) {
            // Keeps the first path segment, so "pictures1/picture1.png" becomes "pictures1". The
            // set drops repeats and keeps first-seen order.
            entries.add(file.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
