package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a broad, slightly
 * see-through line with square ends.
 */
public class MarkerBrush extends Brush {
    public MarkerBrush() {
        type = BrushStyle.MARKER;
        width = 2;
        alpha = 200;
        cap = Paint.Cap.SQUARE;
    }
}
