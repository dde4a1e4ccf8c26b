/*
 * Shows sub-sampled copies of picture files in image views, keyed by path. A path already in the
 * memory cache is shown at once; otherwise the file is decoded towards the constructor's width and
 * height and stored. clear() swaps in an empty cache, so every path decodes again afterwards.
 */
package com.km.natureframes.cutpaste.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.km.natureframes.flickr.BitmapMemoryCache;
import com.km.natureframes.utils.BitmapLoader;

/**
 * Shows small sub-sampled copies of picture files in image views, keeping them in memory until
 * clear().
 */
public class ThumbnailCache {
    private final Context context;
    private final int width;
    private final int height;
    private BitmapMemoryCache memoryCache = new BitmapMemoryCache();

    public ThumbnailCache(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void loadThumbnail(String path, ImageView imageView) {
        Bitmap bitmap = memoryCache.getBitmap(path);
        if (bitmap == null) {
            bitmap = BitmapLoader.loadBitmap(context, path, width, height);
            // A null decode is not stored, so the same path is tried again next time, and the view
            // is still given the null.
            if (bitmap != null) {
                memoryCache.putBitmap(path, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    public void clear() {
        memoryCache = new BitmapMemoryCache();
    }
}
