package com.talvefen.ree;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once by its asset name and then shared.
 */
public class TypefaceCache {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            // A load that throws stores nothing, so a later call for the same name tries again.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
