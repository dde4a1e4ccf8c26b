package com.km.natureframes.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Drawable decoding for the frame screens, and the shape mask cut to a frame's holes.
 */
public class BitmapUtils {

    /**
     * Orientation codes passed by the frame screens.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    /**
     * Frame bitmap pixels per frame unit, set by the last createFrameMask.
     */
    public static float scaleFactor = 1f;
    /**
     * Design size over decoded size of the last background, set by loadBackgroundBitmap: the
     * designer rects are given on 854 px wide landscape and 480 px wide portrait backgrounds.
     */
    public static float landscapeScaleFactor;
    public static float portraitScaleFactor;

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decodes a drawable at its own pixel size in ARGB, or returns null when it can't be decoded.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        // inScaled off keeps the drawable's own pixel size whatever the screen density, so the
        // scale factors below divide by the real width.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Sets only the factor for the decoded bitmap's orientation, and leaves the other as it was.
     * For example, a 1708 px wide landscape background gives 854 / 1708 = 0.5. A square bitmap
     * counts as portrait.
     */
    public static Bitmap loadBackgroundBitmap(Context context, int resId) {
        Bitmap bitmap = loadBitmap(context, resId);
        if (bitmap.getWidth() > bitmap.getHeight()) {
            landscapeScaleFactor = 854f / bitmap.getWidth();
        } else {
            portraitScaleFactor = 480f / bitmap.getWidth();
        }
        return bitmap;
    }

    /**
     * The shape drawable at the size of a hole, its diameter in frame units (the first hole's):
     * the editors' views centre it on each hole of the frame to cut the hole out of the frame
     * bitmap. Also sets scaleFactor.
     */
    public static Bitmap createFrameMask(Context context, List<FrameHole> holes, int bitmapWidth, int bitmapHeight,
                                         int shapeResId, int frameWidth, int frameHeight) {
        // For example, a 1200 px wide bitmap for a 600 unit wide frame gives 2.
        scaleFactor = (float) bitmapWidth / frameWidth;
        // A radius of 40.3 gives 81 px. The floor of 1 keeps createBitmap from getting a zero size
        // for a tiny or zero radius.
        int size = Math.max(1, Math.round(2 * holes.get(0).getRadius()));
        Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable shape = context.getResources().getDrawable(shapeResId);
        shape.setBounds(0, 0, size, size);
        shape.draw(new Canvas(mask));
        return mask;
    }
}
