package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): hairs: short lines
 * pointing away from the nearby earlier points.
 */
public class FurBrush extends Brush {
    public FurBrush() {
        type = BrushStyle.FUR;
        alpha = 150;
    }

    @Override
    public void draw(Canvas canvas) {
        connect(canvas, size * 4, 0.5f, -0.5f);
    }
}
