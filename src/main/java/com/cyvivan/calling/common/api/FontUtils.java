package com.cyvivan.calling.common.api;

import android.graphics.Typeface;

import com.cyvivan.calling.AppController;
import com.cyvivan.calling.utils.FontCache;

/**
 * Typefaces used by views that set their font in code rather than through a custom view class.
 */
public class FontUtils {

    /**
     * The same asset the Lato "Regular" views load, taken from the shared cache. Null when the
     * asset cannot be read, which setTypeface treats as the default font.
     */
    public static Typeface LotoRegular() {
        return FontCache.getTypeface("fonts/Lato_Regular.ttf", AppController.getInstance());
    }
}
