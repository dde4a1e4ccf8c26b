package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a broad line with a
 * soft edge.
 */
public class FeltBrush extends com.km.drawonphotolib.brushes.PenBrush implements Brush {
    public FeltBrush() {
        type = BrushStyles.FELT;
        width = 1.6f;
        alpha = 220;
        blur = 0.15f;
    }
}
