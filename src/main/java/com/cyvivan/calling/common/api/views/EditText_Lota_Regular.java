/*
 * An EditText that sets its typeface to the Lato Regular asset in all three constructors. The font
 * comes from the utils FontCache.
 */
package com.cyvivan.calling.common.api.views;

import android.annotation.SuppressLint;
import android.content.Context;
import com.cyvivan.calling.utils.FontCache;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * This suppresses the lint warning that asks custom views to extend the AppCompat widget rather
 * than the platform EditText.
 */
@SuppressLint("AppCompatCustomView")
public class EditText_Lota_Regular extends EditText {
    public EditText_Lota_Regular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public EditText_Lota_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public EditText_Lota_Regular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * This runs after super, so it overrides any typeface set in XML. Because of the import,
     * FontCache refers to the utils package.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Lato_Regular.ttf", context);
        setTypeface(customFont);
    }
}
