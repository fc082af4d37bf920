/*
 * Memory cache for ImageLoader. It is an LruCache of bitmaps keyed by url, and each entry's weight
 * is its byte count, so maxSizeBytes bounds the total memory and the least recently used bitmaps
 * go first.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The ImageLoader's memory cache: keeps bitmaps up to a size in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows. A 100-pixel-wide ARGB_8888 bitmap has 400 row bytes, so 100
        // rows weigh 40000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
