/*
 * Grid view that, when its layout height is WRAP_CONTENT, measures with an effectively unbounded
 * AT_MOST height, so it grows to fit every row instead of taking a single row's height. Any other
 * height spec is passed through unchanged.
 */
package com.cyvivan.calling.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Check if height is set to WRAP_CONTENT
        // If so, use AT_MOST as measurespec

        int customHeightMeasureSpec;
        if(getLayoutParams().height==ViewGroup.LayoutParams.WRAP_CONTENT){
            // MeasureSpec keeps the mode in the top two bits and the size in the lower 30.
            // Integer.MAX_VALUE >> 2 is the largest size that fits in those bits without spilling
            // into the mode.
            customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }else{
            customHeightMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, customHeightMeasureSpec);
    }

}
