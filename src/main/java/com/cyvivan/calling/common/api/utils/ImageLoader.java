package com.cyvivan.calling.common.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.FileDescriptor;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread. A subclass turns the data handed to loadImage
 * into a bitmap in processBitmap, which runs on a worker thread. With addImageCache the results
 * are kept in a memory cache that survives configuration changes.
 */
public abstract class ImageLoader {
    private static final String CACHE_FRAGMENT_TAG = "ImageLoader.cache";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final int mImageSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The data each view waits for, so a late result for a recycled row is dropped.
     */
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageLoader(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    /**
     * Builds the bitmap for data; runs on a worker thread. May return null.
     */
    protected abstract Bitmap processBitmap(Object data);

    protected int getImageSize() {
        return mImageSize;
    }

    /**
     * Adds a memory cache of memCacheSizePercent of the app's heap. The cache is kept in a
     * retained fragment of fragmentManager, so it is reused after a configuration change.
     */
    public void addImageCache(FragmentManager fragmentManager, float memCacheSizePercent) {
        CacheFragment fragment = (CacheFragment) fragmentManager.findFragmentByTag(CACHE_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new CacheFragment();
            fragmentManager.beginTransaction().add(fragment, CACHE_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        if (fragment.cache == null) {
            int kiloBytes = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
            fragment.cache = new LruCache<String, Bitmap>(Math.max(kiloBytes, 1)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return Math.max(bitmap.getByteCount() / 1024, 1);
                }
            };
        }
        mMemoryCache = fragment.cache;
    }

    /**
     * Shows the image for data in imageView: at once from the cache, otherwise once processBitmap
     * has built it. A null result leaves the view unchanged.
     */
    public void loadImage(final Object data, final ImageView imageView) {
        if (data == null) {
            return;
        }
        final String key = String.valueOf(data);
        if (mMemoryCache != null) {
            Bitmap cached = mMemoryCache.get(key);
            if (cached != null) {
                mPending.remove(imageView);
                imageView.setImageBitmap(cached);
                return;
            }
        }
        mPending.put(imageView, key);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = processBitmap(data);
                if (bitmap != null && mMemoryCache != null) {
                    mMemoryCache.put(key, bitmap);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(mPending.get(imageView))) {
                            mPending.remove(imageView);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the image of fileDescriptor, downsampled by a power of two so that it is still at
     * least reqWidth by reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * Headless retained fragment that keeps the memory cache.
     */
    public static class CacheFragment extends Fragment {
        LruCache<String, Bitmap> cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
