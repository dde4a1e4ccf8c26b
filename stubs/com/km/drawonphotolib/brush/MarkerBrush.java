package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a broad, slightly
 * see-through line.
 */
public class MarkerBrush extends com.km.drawonphotolib.brushes.MarkerBrush implements Brush {
    public MarkerBrush() {
        type = BrushStyles.MARKER;
    }
}
