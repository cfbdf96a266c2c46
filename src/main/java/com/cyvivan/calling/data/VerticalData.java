/*
 * A mutable wrapper around a single int, read and written as an image through getImage and
 * setImage.
 */
package com.cyvivan.calling.data;

public class VerticalData {
    private int mElement;

    public VerticalData(int image) {
        mElement = image;
    }

    public int getImage() {
        return mElement;
    }
    public void setImage(int image) {
        mElement = image;
    }


}
