/*
 * Holds a sticker bitmap placed by its center and a uniform scale. It draws the whole bitmap
 * stretched into the bounds rect and hit-tests that same rect. The constructor computes the edges,
 * bounds and startX/startY once; draw and containsPoint read only bounds, so code that moves or
 * rescales the sticker through the public fields must update bounds itself.
 */
package com.km.natureframes.textoverimageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class ImageSticker {
    public Bitmap bitmap;
    public float top;
    public float left;
    public float startX;
    public float startY;
    public float right;
    public float bottom;
    public float centerX;
    public float centerY;
    public RectF bounds = new RectF();
    public Matrix matrix = new Matrix();
    private Rect srcRect;
    public Matrix tempMatrix = new Matrix();
    public float scale = 1.0f;
    public Boolean selected = false;
    private Paint paint = new Paint();
    public int zOrder = 0;
    public int index = 0;
    public boolean locked = false;

    /**
     * Example: a 200x100 bitmap at scale 0.5 centered at (300, 300) gets bounds 250..350 by
     * 275..325.
     */
    public ImageSticker(Bitmap bit, float x, float y, float scale) {
        this.bitmap = bit;
        centerX = x;
        centerY = y;
        left = x - (bit.getWidth() * scale) / 2f;
        top = y - (bit.getHeight() * scale) / 2f;
        right = x + (bit.getWidth() * scale) / 2f;
        bottom = y + (bit.getHeight() * scale) / 2f;
        bounds.set(left, top, right, bottom);
        startX = x - (bit.getWidth() * scale) / 2f;
        startY = y - (bit.getHeight() * scale) / 2f;
        srcRect = new Rect(0, 0, bit.getWidth(), bit.getHeight());
        updateMatrix();
    }

    /**
     * Holds only the translation to the top-left edge; draw does not use it.
     */
    public void updateMatrix() {
        matrix.reset();
        matrix.postTranslate(left, top);
    }

    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.save();
        canvas.drawBitmap(bitmap, srcRect, bounds, paint);
        canvas.restore();
    }

    public Boolean containsPoint(float x, float y) {
        // Logs every touch test at error level.
        Log.e("touch", "x : " + x + " Y : " + y + " contains:" + bounds.contains(x, y));
        return bounds.contains(x, y);
    }
}
