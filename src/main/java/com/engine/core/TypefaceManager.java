/*
 * Caches typefaces by asset name, so each font file is loaded only once per process. The method is
 * synchronized, so threads share one map safely; a failed load throws and is not cached.
 */
package com.engine.core;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface createFromAsset(AssetManager assets, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
