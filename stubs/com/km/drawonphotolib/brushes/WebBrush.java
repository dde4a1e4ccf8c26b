package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a thin line webbed
 * to the nearby earlier points.
 */
public class WebBrush extends Brush {
    public WebBrush() {
        type = BrushStyle.WEB;
        width = 0.1f;
        alpha = 90;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        connect(canvas, size * 4, 0, 1);
    }
}
