/*
 * Keeps decoded bitmaps in memory by string key and drops the least recently used ones once their
 * summed pixel bytes pass a limit. The map runs in access order, so each get or put moves a key to
 * the end and iteration starts at the oldest entry. putBitmap keeps a running byte total and then
 * calls trimToMaxBytes, which removes entries from the front until the total fits.
 */
package com.km.natureframes.flickr;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {
    /**
     * The third constructor argument true selects access order rather than insertion order, which
     * is what makes removing from the front evict the least recently used entry.
     */
    private Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long totalBytes = 0;
    private long maxBytes = 1000000;

    public BitmapMemoryCache() {
        // The limit is a quarter of the heap ceiling, for example 64 MB for a 256 MB heap.
        setMaxBytes(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public synchronized Bitmap getBitmap(final String cacheKey) {
        if (!bitmaps.containsKey(cacheKey))
            return null;
        else
            return bitmaps.get(cacheKey);
    }

    public synchronized void putBitmap(final String cacheKey, final Bitmap bitmap) {
        try {
            if (bitmaps.containsKey(cacheKey))
                totalBytes -= sizeOf(bitmaps.get(cacheKey));
            bitmaps.put(cacheKey, bitmap);
            totalBytes += sizeOf(bitmap);
            trimToMaxBytes();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Evicts least recently used entries until the cache fits its limit.
    private void trimToMaxBytes() {
        if (totalBytes <= maxBytes)
            return;

        Iterator<Map.Entry<String, Bitmap>> entries = bitmaps.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Bitmap> entry = entries.next();
            totalBytes -= sizeOf(entry.getValue());
            entries.remove();
            if (totalBytes <= maxBytes)
                break;
        }
    }

    long sizeOf(final Bitmap bitmap) {
        if (bitmap == null) return 0;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
