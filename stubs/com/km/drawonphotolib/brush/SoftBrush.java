package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a line whose edge
 * blurs more with the softness.
 */
public class SoftBrush extends com.km.drawonphotolib.brushes.AirBrush implements Brush {
    public SoftBrush() {
        type = BrushStyles.SOFT;
    }
}
