package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a thin, slightly
 * grey line.
 */
public class PencilBrush extends com.km.drawonphotolib.brushes.PenBrush implements Brush {
    public PencilBrush() {
        type = BrushStyles.PENCIL;
        width = 0.4f;
        alpha = 220;
    }
}
