/*
 * Holds a bitmap centered at a point, drawn at its natural size from drawX/drawY and hit-tested
 * against bounds. The constructor sets both from the same center, but draw reads drawX/drawY while
 * containsPoint reads bounds. Code that moves the item through its public fields must therefore
 * update both, or the drawn image and the touch area drift apart. No method here applies the scale
 * field.
 */
package com.km.natureframes.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapItem {
    public Bitmap bitmap;
    public float top;
    public float left;
    public float drawX;
    public float drawY;
    public float right;
    public float bottom;
    public float centerX;
    public float centerY;
    public RectF bounds = new RectF();
    public Matrix matrix = new Matrix();
    public Matrix tempMatrix = new Matrix();
    public float scale = 1.0f;
    public Boolean selected = false;
    private Paint paint = new Paint();
    public int zOrder = 0;
    public int index = 0;
    public boolean locked = false;

    public BitmapItem(Bitmap bit, float x, float y) {
        this.bitmap = bit;
        centerX = x;
        centerY = y;
        // The hit box is the drawn bitmap. For example, a 100x100 bitmap at (200, 200) hits and
        // draws 150..250.
        left = x - (bit.getWidth() / 2f);
        top = y - (bit.getHeight() / 2f);
        right = x + (bit.getWidth() / 2f);
        bottom = y + (bit.getHeight() / 2f);
        bounds.set(left, top, right, bottom);
        drawX = x - (bit.getWidth() / 2f);
        drawY = y - (bit.getHeight() / 2f);
        updateMatrix();
    }

    /**
     * Built from the hit-box corner, which is drawX/drawY.
     */
    public void updateMatrix() {
        matrix.reset();
        matrix.postTranslate(left, top);
    }

    /**
     * Draws the bitmap unscaled with its top-left corner at drawX/drawY; save/restore leaves the
     * canvas state as it was.
     */
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.save();
        canvas.drawBitmap(bitmap, drawX, drawY, paint);
        canvas.restore();
    }

    public Boolean containsPoint(float x, float y) {
        return bounds.contains(x, y);
    }
}
