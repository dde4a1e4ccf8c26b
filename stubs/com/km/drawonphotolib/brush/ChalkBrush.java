package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a rough, jagged
 * line.
 */
public class ChalkBrush extends com.km.drawonphotolib.brushes.ChalkBrush implements Brush {
    public ChalkBrush() {
        type = BrushStyles.CHALK;
    }
}
