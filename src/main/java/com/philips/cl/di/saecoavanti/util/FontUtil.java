/*
 * Lazily creates the typeface from the asset path on the first call and returns that same instance
 * afterwards; synchronized keeps two concurrent first calls from loading it twice.
 */
package com.philips.cl.di.saecoavanti.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Gives the app's asset font, loaded once and shared.
 */
public class FontUtil {

    private static final String FONT_PATH = "fonts/GillSansStdLight.otf";

    private static Typeface typeface;

    private FontUtil() {
    }

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        return typeface;
    }
}
