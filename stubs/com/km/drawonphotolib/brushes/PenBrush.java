package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/** Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a plain round line. */
public class PenBrush extends Brush {
    public PenBrush() {
        type = BrushStyle.PEN;
    }
}
