/*
 * Caches Typefaces loaded from assets in a static map keyed by asset path, so each font file is
 * loaded once per process.
 */
package com.cyvivan.calling.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = fontCache.get(fontname);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontname);
            } catch (Exception e) {
                // A failed load returns null and stores nothing, so the next call with the same
                // name tries the asset again.
                return null;
            }

            fontCache.put(fontname, typeface);
        }

        return typeface;
    }
}
