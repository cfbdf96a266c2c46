/*
 * An activity whose creation only defers to the base class, with a static accessor that returns
 * whatever mInstance holds.
 */
package com.cyvivan.calling;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GalleryActivity extends AppCompatActivity {

    private static GalleryActivity mInstance = null;

    public static final GalleryActivity getInstance() {
        return mInstance != null ? mInstance : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
