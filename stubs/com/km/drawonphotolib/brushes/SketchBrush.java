package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a thin line hatched
 * by short strokes between nearby points.
 */
public class SketchBrush extends Brush {
    public SketchBrush() {
        type = BrushStyle.SKETCH;
        width = 0.1f;
        alpha = 120;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        connect(canvas, size * 3, 0.2f, 0.8f);
    }
}
