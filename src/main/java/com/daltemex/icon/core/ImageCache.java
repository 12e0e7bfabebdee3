/*
 * Process-wide bitmap cache keyed by string, capped at one eighth of the VM's maximum heap and
 * measured in kilobytes. sharedInstance lazily creates the single instance and builds the static
 * LruCache, so it must be called before any other method uses memoryCache.
 */
package com.daltemex.icon.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {
    private static LruCache<String, Bitmap> memoryCache;
    private static ImageCache imageCache = null;

    public static ImageCache sharedInstance() {
        if (imageCache == null) {
            imageCache = new ImageCache();
            imageCache.initImagesCache();
        }
        return imageCache;
    }

    void initImagesCache() {
        // Heap limit in KB so the cap matches sizeOf's unit; a 256 MB heap gives 262,144 KB and a
        // 32,768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // in kb
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 100x100 bitmap at 4 bytes per pixel (40,000 bytes) weighs 39.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    void replaceBitmapatMemoryCache(String key, Bitmap bitmap)
    {
        memoryCache.remove(key);
        memoryCache.put(key, bitmap);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        // An existing entry under the key is kept, not overwritten; use replaceBitmapatMemoryCache
        // to swap it.
        if (getBitmapFromMemoryCache(key) == null)
        {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String key)
    {
        return memoryCache.get(key);
    }

    public void removeFromMemoryCache(String key)
    {
        memoryCache.remove(key);
    }

    public void clearMemoryCache()
    {
        memoryCache.evictAll();
    }

}
