/*
 * A Button that sets its typeface to the Lato Regular asset in each of its three constructors. The
 * font is loaded through the FontCache imported from the utils package.
 */
package com.cyvivan.calling.common.api.views;

import android.annotation.SuppressLint;
import android.content.Context;
import com.cyvivan.calling.utils.FontCache;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The suppression silences lint's suggestion to extend the AppCompat button instead of the
 * platform Button.
 */
@SuppressLint("AppCompatCustomView")
public class Button_Lota_Regular extends Button {
    public Button_Lota_Regular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public Button_Lota_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public Button_Lota_Regular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * This runs after super, so the asset font overrides whatever typeface the XML or style
     * applied.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Lato_Regular.ttf", context);
        setTypeface(customFont);
    }
}
