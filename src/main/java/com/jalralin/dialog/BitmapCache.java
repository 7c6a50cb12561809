package com.jalralin.dialog;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of bitmaps by key that drops the least recently used ones beyond its size.
 */
public final class BitmapCache {
    private final LruCache<String, Bitmap> cache;

    /**
     * @param sizeMb the cache size in megabytes
     */
    public BitmapCache(int sizeMb) {
        // The limit is in bytes, to match sizeOf. sizeMb must stay below 2048, or the byte count
        // overflows int.
        cache = new LruCache<String, Bitmap>(sizeMb * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times rows. For example, a 100x100 ARGB_8888 bitmap counts 400 *
                // 100 = 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Null when the key is not cached.
     */
    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // LruCache throws on a null key or value, so these are ignored instead.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
