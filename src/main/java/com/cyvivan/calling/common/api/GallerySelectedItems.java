package com.cyvivan.calling.common.api;

import java.util.List;

/**
 * Receives the files picked in the gallery: from tells photo (1) or video, mPaths holds the
 * picked file paths, tag is passed through as given.
 */
public interface GallerySelectedItems {
    void SelectedGalleryItems(int from, List<String> mPaths, String tag);
}
