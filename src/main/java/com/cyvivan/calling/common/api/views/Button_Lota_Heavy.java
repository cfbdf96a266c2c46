/*
 * A Button that sets its typeface to the Lato Heavy asset in each of its three constructors. The
 * font is loaded through the imported FontCache from the utils package.
 */
package com.cyvivan.calling.common.api.views;

import android.content.Context;
import com.cyvivan.calling.utils.FontCache;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class Button_Lota_Heavy extends Button {
    public Button_Lota_Heavy(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public Button_Lota_Heavy(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public Button_Lota_Heavy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * This runs after super, so it replaces any typeface set by XML attributes or a style.
     * FontCache here resolves to the utils import, not this package's class of the same name.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Lato_Heavy.ttf", context);
        setTypeface(customFont);
    }
}
