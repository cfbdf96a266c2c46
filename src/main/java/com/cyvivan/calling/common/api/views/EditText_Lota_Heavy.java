/*
 * An EditText that sets its typeface to the Lato Heavy asset in all three constructors. The font
 * comes from the FontCache imported from the utils package.
 */
package com.cyvivan.calling.common.api.views;

import android.content.Context;
import com.cyvivan.calling.utils.FontCache;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditText_Lota_Heavy extends EditText {
    public EditText_Lota_Heavy(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public EditText_Lota_Heavy(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public EditText_Lota_Heavy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * Called after super in every constructor, so this replaces any XML typeface. FontCache means
     * the utils import, not the same-named class in this package.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Lato_Heavy.ttf", context);
        setTypeface(customFont);
    }
}
