package com.km.natureframes.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.natureframes.textoverimageview.ImageOverlay;

/**
 * A sticker (or a picture of text) on an editing view, placed by its centre, scale and rotation
 * (radians). A change that would take its centre off the screen is refused, so it can always be
 * grabbed again.
 */
public class BitmapSticker {
    /**
     * Package-private so subclasses here can read it. Null after release, when draw and hit tests
     * do nothing.
     */
    Bitmap bitmap;
    private float posX;
    private float posY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation;
    private boolean selected;
    private int screenWidth;
    private int screenHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapSticker(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        updateScreenSize(res);
    }

    void updateScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Places the sticker at its natural size and upright, with its top-left corner at pos {x, y}. */
    public void placeTopLeftAt(Resources res, int[] pos) {
        // Screen size is read again so the off-screen check uses the current orientation.
        updateScreenSize(res);
        placeAt(pos[0] + bitmap.getWidth() / 2f, pos[1] + bitmap.getHeight() / 2f, 1, 1, 0);
    }

    /** Places the sticker at its natural size and upright, centred in bounds. */
    public void load(Resources res, RectF bounds) {
        updateScreenSize(res);
        placeAt(bounds.centerX(), bounds.centerY(), 1, 1, 0);
    }

    /**
     * Uses the separate scales (scaleX, scaleY) when the transform has them, else its uniform one.
     */
    public boolean applyTransform(ImageOverlay.Transform transform) {
        // Both scales come from the same source, so a transform without separate scales scales the
        // sticker uniformly.
        float newScaleX = transform.hasScaleXY ? transform.getScaleX() : transform.getScale();
        float newScaleY = transform.hasScaleXY ? transform.getScaleY() : transform.getScale();
        // Bounds are inclusive. On a 1080 px wide screen x = 1080 is taken and x = 1081 refused,
        // leaving the sticker unchanged.
        if (transform.getX() < 0 || transform.getX() > screenWidth || transform.getY() < 0 || transform.getY() > screenHeight) {
            return false;
        }
        placeAt(transform.getX(), transform.getY(), newScaleX, newScaleY, transform.getRotation());
        return true;
    }

    void placeAt(float x, float y, float newScaleX, float newScaleY, float newRotation) {
        posX = x;
        posY = y;
        scaleX = newScaleX;
        scaleY = newScaleY;
        rotation = newRotation;
    }

    /** Hit test on the turned and scaled picture. */
    public boolean containsPoint(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        // Turns the touch by minus the rotation into the picture's own axes, so an axis-aligned
        // box test works at any angle.
        double cos = Math.cos(-rotation), sin = Math.sin(-rotation);
        double dx = x - posX, dy = y - posY;
        double localX = dx * cos - dy * sin;
        double localY = dx * sin + dy * cos;
        // For example, a 200 px wide picture at scale 1.5 takes touches up to 150 px either side
        // of its centre.
        return Math.abs(localX) <= bitmap.getWidth() * scaleX / 2 && Math.abs(localY) <= bitmap.getHeight() * scaleY / 2;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // Translate, rotate, then scale, so scaling and rotation happen about the centre.
        canvas.translate(posX, posY);
        canvas.rotate((float) Math.toDegrees(rotation));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void release() {
        bitmap = null;
    }
}
