package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/** Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a plain round line. */
public class PenBrush extends com.km.drawonphotolib.brushes.PenBrush implements Brush {
    public PenBrush() {
        type = BrushStyles.PEN;
    }
}
