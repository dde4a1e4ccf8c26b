package com.km.natureframes.cache;

import android.graphics.Bitmap;

import com.km.natureframes.flickr.BitmapMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One process-wide memory cache of bitmaps loaded through the image loader; a plain file path
 * is loaded as a file:// uri.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final BitmapMemoryCache memoryCache = new BitmapMemoryCache();

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String uri) {
        Bitmap bitmap = memoryCache.getBitmap(uri);
        if (bitmap == null) {
            bitmap = ImageLoader.getInstance().loadImageSync(uri.contains("://") ? uri : "file://" + uri);
            if (bitmap != null) {
                memoryCache.putBitmap(uri, bitmap);
            }
        }
        return bitmap;
    }
}
