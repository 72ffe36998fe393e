/*
 * Keeps one shared instance, created lazily on first use, that loads typefaces from assets and
 * applies them to TextViews. Each asset path is loaded at most once and then reused from the map.
 * A null or empty path, or a view in layout-editor mode, leaves the view unchanged.
 */
package com.philips.cl.di.saecoavanti.util;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private Map<String, Typeface> typefaceCache = new HashMap<>();

    private static TypefaceCache instance;

    private TypefaceCache() {
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    public void applyTypeface(final TextView textView, final String assetPath) {
        if (assetPath == null) {
            return;
        }

        if (assetPath.isEmpty()) {
            return;
        }

        if (!textView.isInEditMode()) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), assetPath);
                typefaceCache.put(assetPath, typeface);
            }
            textView.setTypeface(typeface);
        }

    }
}
