/*
 * Process-wide cache of typefaces loaded from assets by file name, so each font file is read once.
 * Lookups hold the map's lock, which lets several threads use it.
 */
package com.zenvevia.tst.apps.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(final Context context, final String fontName) {
        synchronized (cache) {
            if (!cache.containsKey(fontName)) {
                // The application context is used so cached typefaces keep no reference to an
                // activity.
                Typeface tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
                cache.put(fontName, tf);
            }

            return cache.get(fontName);
        }
    }
}
