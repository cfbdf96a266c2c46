package com.cyvivan.calling.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows images from URLs in list rows, through Glide (which loads off the main thread and
 * caches).
 */
public class ImageLoaderList {
    private final Context mContext;

    public ImageLoaderList(Context context) {
        mContext = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(mContext).load(url).into(imageView);
    }
}
