package com.km.drawonphotolib.settings;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): the last picked
 * brush's values, handed to the next brush popup, which opens on that style.
 */
public class BrushSettings {
    private int color, style, alpha, shadow, fill;

    public void setColor(int color) {
        this.color = color;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    public void setFill(int fill) {
        this.fill = fill;
    }
}
