package com.cyvivan.calling.common.api.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewLatoBlack extends TextView {
    public TextViewLatoBlack(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TextViewLatoBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TextViewLatoBlack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        // This goes through the FontCache in com.cyvivan.calling.utils, not the one in this
        // package. It runs after super, so it overrides any typeface set from XML.
        Typeface customFont = com.cyvivan.calling.utils.FontCache.getTypeface("fonts/Lato_Black.ttf", context);
        setTypeface(customFont);
    }
}
