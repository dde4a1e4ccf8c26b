/*
 * Holds one bitmap overlay with a center, a scale per axis, a rotation in radians and the edge
 * rect it is drawn into, and places, hit-tests and draws it on a canvas. Each placement method
 * (placeInBounds, placeRandomly, placeRandomlyInRect, applyTransform) works out a candidate center
 * and edges and passes them to placeAt or placeWithBounds. Those commit the values only if the
 * rect stays within the 100 px screen margin; otherwise the previous placement stays.
 * needsPlacement makes the first placement pick fresh values, while later ones reuse or clamp the
 * current ones. draw and containsPoint both read the committed edges, plus the bounds rect from
 * placeInBounds when clipping is on.
 */
package com.km.natureframes.textoverimageview;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class ImageOverlay {
    /**
     * Carries a requested center, scale and rotation. Each has* flag decides whether its getter
     * returns the stored value or the neutral one (scale 1, rotation 0).
     */
    public static class Transform {
        public float x;
        public float y;
        public boolean hasScale;
        public boolean hasScaleXY;
        public boolean hasRotation;
        public float scale;
        public float scaleX;
        public float scaleY;
        public float rotation;

        /**
         * Zero scales are stored as 1, so a caller passing 0 for a factor it does not use never
         * shrinks the overlay to nothing.
         */
        public void setWithFlags(float x, float y, boolean hasScale, float scale, boolean hasScaleXY, float scaleX,float scaleY, boolean hasRotation, float rotation) {
            this.x = x;
            this.y = y;
            this.hasScale = hasScale;
            this.scale = (scale == 0) ? 1 : scale;
            this.hasScaleXY = hasScaleXY;
            this.scaleX = (scaleX == 0) ? 1 : scaleX;
            this.scaleY = (scaleY == 0) ? 1 : scaleY;
            this.hasRotation = hasRotation;
            this.rotation = rotation;
        }

        /**
         * Changes only the values. The has* flags keep what setWithFlags last set, so with a flag
         * off the new value is stored but its getter still returns the neutral one.
         */
        public void setValues(float x, float y, float scale, float scaleX,float scaleY, float rotation) {
            this.x = x;
            this.y = y;
            this.scale = (scale == 0) ? 1 : scale;
            this.scaleX = (scaleX == 0) ? 1 : scaleX;
            this.scaleY = (scaleY == 0) ? 1 : scaleY;
            this.rotation = rotation;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            if (!hasScale)
                return 1;
            else
                return scale;
        }

        public float getScaleX() {
            if (!hasScaleXY)
                return 1;
            else
                return scaleX;
        }

        public float getScaleY() {
            // Shares the hasScaleXY flag with scaleX.
            if (!hasScaleXY)
                return 1;
            else
                return scaleY;
        }

        public float getRotation() {
            if (!hasRotation)
                return 0;
            else
                return rotation;
        }
    }

    /**
     * A placement is refused when the left edge is past screenWidth minus this margin or the right
     * edge is before it, and likewise vertically.
     */
    private static final float OFFSCREEN_PADDING = 100f;
    /**
     * Only bit 2 is tested, in applyTransform. At 1 that bit is clear, so a transform's uniform
     * scale is used for both axes.
     */
    private int flags = 1;
    private Bitmap bitmap;
    private RectF bounds;
    /**
     * True until the first placement. Placement methods then start from fresh values and clear it;
     * later calls reuse or clamp the current values.
     */
    private boolean needsPlacement;
    private float posX;
    private float posY;
    private float scaleX;
    private float scaleY;
    private boolean mirrored = false;
    private float rotation;
    private int screenWidth;
    private int screenHeight;
    private int bitmapWidth;
    private int bitmapHeight;

    private Paint paint = new Paint();

    /**
     * Edges of the rect the bitmap is drawn into and hit-tested against, in screen pixels. The
     * place methods keep them in step with posX/posY.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    private String text;
    private RectF clipBounds;
    /**
     * When true and bounds is set, draw clips to bounds and containsPoint tests bounds instead of
     * the edges.
     */
    private boolean clipEnabled = true;
    /**
     * Pixels the white border extends past each edge when showBorder is on.
     */
    public int borderPadding = 5;
    private boolean showBorder;
    /**
     * Alpha from 0 to 255, applied to the paint at each draw.
     */
    private int alpha = 255;
    /**
     * When true, draw composites the bitmap with DST_OVER so it shows behind what the canvas
     * already holds.
     */
    private boolean drawBehind=false;

    public ImageOverlay(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        this.needsPlacement = true;
        // Placement is left to a place method. Until one runs, the edges are all 0 and draw's
        // target rect is empty.
        updateScreenSize(res);
    }
    public ImageOverlay(Bitmap bitmap, Resources res,boolean behind) {
        this.bitmap = bitmap;
        this.needsPlacement = true;
        this.drawBehind=behind;
        updateScreenSize(res);
    }

    /**
     * Takes the longer display side as width in landscape and the shorter one otherwise. A
     * 1080x1920 metrics pair gives 1920x1080 in landscape and 1080x1920 in portrait, whichever
     * order the metrics report.
     */
    private void updateScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        this.screenWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        this.screenHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Centers the bitmap in newBounds at its natural size. When fillBounds is set, it takes
     * newBounds' own edges and size instead.
     */
    public void placeInBounds(Resources res, RectF newBounds, boolean fillBounds) {
        // bounds is assigned before the off-screen check, so even a refused placement changes what
        // draw clips to and what containsPoint tests.
        bounds = newBounds;
        // getWidth() / 2 is integer division, so a 101 px wide bitmap gets a half width of 50 and
        // a 100 px rect.
        float newRight = bounds.centerX() + bitmap.getWidth() / 2;
        float newBottom = bounds.centerY() + bitmap.getHeight() / 2;
        float newLeft = bounds.centerX() - bitmap.getWidth() / 2;
        float newTop = bounds.centerY() - bitmap.getHeight() / 2;
        float newCenterX = bounds.centerX();
        float newCenterY = bounds.centerY();
        float newPosX, newPosY, newScaleX, newScaleY, newRotation;

        updateScreenSize(res);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        if (fillBounds) {
            newRight = bounds.right;
            newBottom = bounds.bottom;
            newLeft = bounds.left;
            newTop = bounds.top;
            newCenterX = bounds.centerX();
            newCenterY = bounds.centerY();
            updateScreenSize(res);
            // With fillBounds, the edges and size come from newBounds, and the sizes are truncated
            // to int.
            bitmapWidth = (int) bounds.width();
            bitmapHeight = (int) bounds.height();
        }

        // The first call centers on the bounds. Later calls also start from the center but pull it
        // to the margin when the previous edges had left the screen; for example, a previous right
        // edge of 40 sets x to 100.
        if (needsPlacement) {
            newPosX = newCenterX;
            newPosY = newCenterY;
            this.needsPlacement = false;
        } else {
            newPosX = newCenterX;
            newPosY = newCenterY;

            if (right < OFFSCREEN_PADDING)
                newPosX = OFFSCREEN_PADDING;
            else if (left > screenWidth - OFFSCREEN_PADDING)
                newPosX = screenWidth - OFFSCREEN_PADDING;

            if (bottom < OFFSCREEN_PADDING)
				newPosY = OFFSCREEN_PADDING;
            else if (top > screenHeight - OFFSCREEN_PADDING)
				newPosY = screenHeight - OFFSCREEN_PADDING;
        }
        // Rotation resets to 0. Scale is passed as 0, but the explicit edges, not the scale,
        // decide the drawn rect in placeWithBounds.
        newRotation = 0;
        newScaleX = 0;
        newScaleY = 0;
        placeWithBounds(newPosX, newPosY, newScaleX, newScaleY, newRotation, newLeft, newRight, newTop, newBottom);
    }

    /**
     * On first use, picks a random center at least 100 px inside the screen and a uniform scale.
     * Later calls re-commit the current center and scale with rotation reset to 0, which checks
     * them again against the current screen size.
     */
    public void placeRandomly(Resources res) {
        updateScreenSize(res);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float newPosX, newPosY, newScaleX, newScaleY, newRotation;
        if (needsPlacement) {
            newPosX = (float) (Math.random() * (screenWidth - OFFSCREEN_PADDING - OFFSCREEN_PADDING)) + OFFSCREEN_PADDING;
            newPosY = (float) (Math.random() * (screenHeight - OFFSCREEN_PADDING - OFFSCREEN_PADDING)) + OFFSCREEN_PADDING;
            // Scale is (longer screen side / longer bitmap side) * random * 0.3 + 0.2. With a 1920
            // screen and a 960 bitmap the ratio is 2, giving a scale from 0.2 up to just under
            // 0.8.
            newScaleX = (float) ((((float) Math.max(screenWidth, screenHeight) / Math.max(bitmapWidth, bitmapHeight)) * Math
                    .random()) * 0.3 + 0.2);
            newScaleY = newScaleX;
            newRotation = 0;
            needsPlacement = false;
        } else {
            newPosX = posX;
            newPosY = posY;
            newScaleX = scaleX;
            newScaleY = scaleY;
            newRotation = 0;
        }
        placeAt(newPosX, newPosY, newScaleX, newScaleY, newRotation);
    }

    /**
     * Works like placeRandomly, but the center and the scale ratio come from rect. The off-screen
     * check in placeAt still uses the screen, not rect.
     */
    public void placeRandomlyInRect(Resources res, Rect rect) {
        updateScreenSize(res);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float newPosX, newPosY, newScaleX, newScaleY, newRotation;
        if (needsPlacement) {
            // A random center anywhere inside the rect.
            newPosX = rect.left + (float) (Math.random() * rect.width());
            newPosY = rect.top + (float) (Math.random() * rect.height());
            // The ratio uses rect's longer side: a 600x400 rect and a 300x200 bitmap give 2, so
            // the scale falls between 0.2 and just under 0.8.
            newScaleX = (float) ((((float) Math.max(rect.width(), rect.height()) / Math.max(bitmapWidth, bitmapHeight)) * Math
                    .random()) * 0.3 + 0.2);
            newScaleY = newScaleX;
            newRotation = 0;
            needsPlacement = false;
        } else {
            newPosX = posX;
            newPosY = posY;
            newScaleX = scaleX;
            newScaleY = scaleY;
            newRotation = 0;
        }
        placeAt(newPosX, newPosY, newScaleX, newScaleY, newRotation);
    }

    /**
     * After this, draw draws nothing. The place methods read the bitmap's size, so a bitmap must
     * be set with setBitmap before placing again.
     */
    public void release() {
        bitmap = null;
    }

    /**
     * Returns false, leaving the placement unchanged, when placeAt refuses the transformed rect.
     */
    public boolean applyTransform(Transform transform) {
        // flag bit 2 selects the separate x and y scale factors instead of the uniform one
        return placeAt(transform.getX(), transform.getY(), ((flags & 2) != 0) ? transform.getScaleX() : transform
                .getScale(), ((flags & 2) != 0) ? transform.getScaleY() : transform
                .getScale(), transform.getRotation());
    }

    /**
     * Like placeAt, but takes explicit edges; all four edges at 0 signals that they should be
     * derived from center and scale.
     */
    private boolean placeWithBounds(float newPosX, float newPosY, float newScaleX, float newScaleY, float newRotation, float newLeft, float newRight, float newTop, float newBottom) {
        float halfWidth = bitmapWidth / 2 * newScaleX;
        float halfHeight = bitmapHeight / 2 * newScaleY;

        // If bounds weren't specified, set them.
        if (newLeft == 0 && newRight == 0 && newTop == 0 && newBottom == 0) {
            newLeft = newPosX - halfWidth;
            newTop = newPosY - halfHeight;
            newRight = newPosX + halfWidth;
            newBottom = newPosY + halfHeight;
        }

        // Example with a 1080 wide screen: a left edge of 1000 is past 980, so the call returns
        // false and no field changes.
        if (newLeft > screenWidth - OFFSCREEN_PADDING || newRight < OFFSCREEN_PADDING || newTop > screenHeight - OFFSCREEN_PADDING
                || newBottom < OFFSCREEN_PADDING) {
            return false;
        }

        posX = newPosX;
        posY = newPosY;
        scaleX = newScaleX;
        scaleY = newScaleY;
        rotation = newRotation;

        left = newLeft;
        right = newRight;
        top = newTop;
        bottom = newBottom;
        return true;
    }

    /**
     * Edges are the center plus or minus half the scaled bitmap. A 200x100 bitmap at scale 0.5
     * centered at (500, 500) gives 450..550 by 475..525.
     */
    private boolean placeAt(float newPosX, float newPosY, float newScaleX, float newScaleY, float newRotation) {
        float halfWidth = bitmapWidth / 2 * newScaleX;
        float halfHeight = bitmapHeight / 2 * newScaleY;
        float newLeft = newPosX - halfWidth;
        float newTop = newPosY - halfHeight;
        float newRight = newPosX + halfWidth;
        float newBottom = newPosY + halfHeight;
        if (newLeft > screenWidth - OFFSCREEN_PADDING || newRight < OFFSCREEN_PADDING || newTop > screenHeight - OFFSCREEN_PADDING
                || newBottom < OFFSCREEN_PADDING) {
            return false;
        }

        posX = newPosX;
        posY = newPosY;
        scaleX = newScaleX;
        scaleY = newScaleY;
        rotation = newRotation;

        left = newLeft;
        top = newTop;
        right = newRight;
        bottom = newBottom;
        return true;
    }

    /**
     * With clipping on, hits are tested against the placement bounds set by placeInBounds (the
     * edges when there are none). Coordinates are truncated to int.
     */
    public boolean containsPoint(float x, float y) {
        if (clipEnabled && bounds != null)
            return bounds.contains((int) x, (int) y);
        else
            return (x >= left && x <= right && y >= top && y <= bottom);
    }

    /**
     * Rotates the canvas about the rect's center and stretches the whole bitmap (null source) into
     * the edge rect. The save/restore pair keeps the clip and rotation from carrying into later
     * drawing.
     */
    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.save();

        float midX = (right + left) / 2;
        float midY = (bottom + top) / 2;

        // With no bitmap (after release), nothing is drawn and the save is undone.
        if (bitmap == null) {
            canvas.restore();
        } else {
            // Destination rect built from the edges, truncated to int.
            Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
            if (clipEnabled && bounds != null)
                canvas.clipRect(bounds);

            canvas.translate(midX, midY);
            // rotation is in radians; this converts it to the degrees Canvas.rotate expects, so
            // pi/2 turns 90 degrees.
            canvas.rotate((rotation * 180) / 3.1415927f);
            canvas.translate(-midX, -midY);

            // The border is a filled white rect, borderPadding larger on each side, drawn before
            // the bitmap under the same clip and rotation.
            if (isShowBorder()) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                Path p = new Path();
                src.width();
                src.height();
                canvas.drawRect(new Rect((int) left - borderPadding, (int) top - borderPadding, (int) right + borderPadding, (int) bottom + borderPadding), paint);
            }
            // DST_OVER keeps existing destination pixels on top and fills only where they are
            // transparent. This branch uses a fresh paint, so alpha is not applied.
            if(drawBehind) {
                Paint p = new Paint();
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(bitmap, null, src, p);
            }else{
                canvas.drawBitmap(bitmap, null, src, paint);
            }
            canvas.restore();

        }
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setBitmap(Bitmap b) {
        this.bitmap = b;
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

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setText(String value) {
        this.text = value;
    }

    public void setClipEnabled(boolean value) {
        this.clipEnabled = value;
    }

    public void setClipBounds(RectF value) {
        this.clipBounds = value;
    }

    /**
     * Replaces the paint used on the normal draw path; draw still overwrites its alpha with this
     * object's alpha.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
