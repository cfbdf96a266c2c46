/*
 * An AppCompatTextView that sets its typeface to the Lato Regular asset in all three constructors,
 * after super has applied XML attributes.
 */
package com.cyvivan.calling.common.api.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextView_Lota_Regular extends AppCompatTextView {
    public TextView_Lota_Regular(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TextView_Lota_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TextView_Lota_Regular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // The name is fully qualified because this package has its own FontCache; the font is read
        // from the utils one. Extending AppCompatTextView means no lint suppression is needed.
        Typeface customFont = com.cyvivan.calling.utils.FontCache.getTypeface("fonts/Lato_Regular.ttf", context);
        setTypeface(customFont);
    }
}
