package com.km.natureframes.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.km.natureframes.textoverimageview.ImageOverlay;

/**
 * A line of text on an editing view, in a font family, size and colour. It is rendered once to a
 * picture and placed, moved, scaled and turned like a BitmapSticker. With the border on, the text
 * sits on a white box; with clipping on, it shows and answers touches only inside the bounds it
 * was placed in.
 */
public class StickerItem {
    /**
     * Margin in pixels on each side of the text, used only while the border is on.
     */
    private static final int BORDER_PADDING = 5;
    private final String font;
    private final String text;
    private final int textSize;
    private final int color;
    private final BitmapSticker sticker;
    private RectF bounds;
    private boolean showBorder;
    private boolean clipEnabled;
    private boolean selected;

    /**
     * The first render runs with showBorder still false, so a new item never starts with a border.
     */
    public StickerItem(String font, String text, int textSize, int color, String colorHex, Resources res, Context context) {
        this.font = font;
        this.text = text;
        this.textSize = textSize;
        this.color = color;
        this.sticker = new BitmapSticker(render(), res);
    }

    private Bitmap render() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int pad = showBorder ? BORDER_PADDING : 0;
        // Math.max(1, ...) keeps empty text from giving a zero-width bitmap, which createBitmap
        // rejects. Example: text 37.2 px wide with the border gives 38 + 10 = 48.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text))) + 2 * pad;
        // Ascent is negative, so descent - ascent is the full line height.
        int height = Math.max(1, metrics.descent - metrics.ascent) + 2 * pad;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        if (showBorder) {
            canvas.drawColor(Color.WHITE);
        }
        // A baseline at pad - ascent puts the top of the tallest glyph at pad.
        canvas.drawText(text, pad, pad - metrics.ascent, paint);
        return picture;
    }

    /** Centres the text, upright and at its natural size, in bounds (which also become the clip). */
    public void placeInBounds(Resources res, RectF bounds) {
        // Copied, so later changes to the caller's rect move neither the clip nor the touch area.
        this.bounds = new RectF(bounds);
        sticker.updateScreenSize(res);
        sticker.placeAt(bounds.centerX(), bounds.centerY(), 1, 1, 0);
    }

    public void draw(Canvas canvas) {
        // save/restore keeps the clip from reaching later drawing on the same canvas.
        canvas.save();
        if (clipEnabled && bounds != null) {
            canvas.clipRect(bounds);
        }
        sticker.draw(canvas);
        canvas.restore();
    }

    public boolean containsPoint(float x, float y) {
        // With clipping on, a touch on a clipped-off part of the text does not count.
        return sticker.containsPoint(x, y) && (!clipEnabled || bounds == null || bounds.contains(x, y));
    }

    public boolean applyTransform(ImageOverlay.Transform transform) {
        return sticker.applyTransform(transform);
    }

    /** The current placement, with uniform scale and rotation on. */
    public ImageOverlay.Transform getTransform() {
        ImageOverlay.Transform transform = new ImageOverlay.Transform();
        // The uniform scale is the mean of the two axes; for example, 1.2 and 0.8 give 1.0.
        transform.setWithFlags(getPosX(), getPosY(), true, (getScaleX() + getScaleY()) / 2, false, getScaleX(), getScaleY(), true, getRotation());
        return transform;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        // The padding and white box are part of the picture, so it is drawn again: 2 *
        // BORDER_PADDING wider and taller with the border on.
        sticker.bitmap = render();
    }

    public void setClipEnabled(boolean clipEnabled) {
        // Takes effect at the next draw or touch test; the picture stays as it is.
        this.clipEnabled = clipEnabled;
    }

    public float getPosX() {
        return sticker.getPosX();
    }

    public float getPosY() {
        return sticker.getPosY();
    }

    public float getScaleX() {
        return sticker.getScaleX();
    }

    public float getScaleY() {
        return sticker.getScaleY();
    }

    public float getRotation() {
        return sticker.getRotation();
    }

    public String getText() {
        return text;
    }

    public String getFont() {
        return font;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void release() {
        sticker.release();
    }
}
