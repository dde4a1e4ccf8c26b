package com.km.natureframes.listeners;

import android.graphics.Bitmap;

/**
 * Gets the bitmap that download.ImageLoadTask loaded (null when it failed), and the brush size
 * picked in DrawColorSelectionDialog.
 */
public interface BrushListener {

    /**
     * Called with null when the load failed, so implementations must check for it.
     */
    void onBitmapLoaded(Bitmap bitmap);

    /**
     * Empty by default, so a listener that only takes bitmaps needs no brush code.
     */
    default void onBrushSizeChanged(int brushSize) {
    }
}
