package com.km.natureframes.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a size: CROP fills exactly width x height and cuts off the overflow around
 * the centre, FIT keeps the whole picture inside width x height (the result may be smaller on one
 * side).
 */
public class ImageResizer {

    public enum ScaleMode {
        CROP, FIT
    }

    /**
     * Needs a bitmap with a positive width and height; a zero side gives an infinite scale.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        if (mode == ScaleMode.FIT) {
            float scale = Math.min(scaleX, scaleY);
            // Math.max(1, ...) keeps a very thin picture from rounding to a zero side, which
            // createScaledBitmap rejects.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // The larger scale makes the source window fit inside the bitmap. Example: 400x200 into
        // 100x100 gives scale 0.5 and a 200x200 window at left 100, top 0.
        float scale = Math.max(scaleX, scaleY);
        int srcWidth = Math.round(width / scale);
        int srcHeight = Math.round(height / scale);
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
