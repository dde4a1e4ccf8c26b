package com.km.natureframes.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.natureframes.utils.BitmapLoader;

/**
 * Loads a saved cut-out for pasting, upright and down-sampled towards maxWidth x maxHeight.
 */
public class StickerBitmapLoader {

    private final Context context;
    private final int maxWidth;
    private final int maxHeight;

    public StickerBitmapLoader(Context context, int maxWidth, int maxHeight) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * With fitInside set, a bitmap still larger than maxWidth x maxHeight after decoding is scaled
     * down, keeping its shape, to fit inside them. Returns null when the file can't be decoded.
     */
    public Bitmap loadBitmap(String path, boolean fitInside) {
        Bitmap bitmap = BitmapLoader.loadBitmap(context, path, maxWidth, maxHeight);
        // Returns the decoded bitmap as it is when it already fits or fitInside is off.
        if (bitmap == null || !fitInside || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio wins so both sides fit. A 300 x 200 bitmap into 150 x 150 uses 0.5 and
        // becomes 150 x 100. Each side stays at least 1 px.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
