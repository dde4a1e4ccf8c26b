package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): larger specks
 * scattered widely around each touch point.
 */
public class ScatterBrush extends com.km.drawonphotolib.brushes.SprayBrush implements Brush {
    public ScatterBrush() {
        type = BrushStyles.SCATTER;
        width = 2.5f;
        speck = 0.15f;
    }
}
