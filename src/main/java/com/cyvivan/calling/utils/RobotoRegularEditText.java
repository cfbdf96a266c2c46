package com.cyvivan.calling.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the app's regular font (the Lato Regular asset). The font is set last in the
 * constructor, so it wins over an XML typeface.
 */
@SuppressLint("AppCompatCustomView")
public class RobotoRegularEditText extends EditText {

    public RobotoRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("fonts/Lato_Regular.ttf", context);
        setTypeface(customFont);
    }
}
