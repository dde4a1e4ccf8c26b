package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a flat, slanted
 * nib.
 */
public class CalligraphyBrush extends com.km.drawonphotolib.brushes.CalligraphyBrush implements Brush {
    public CalligraphyBrush() {
        type = BrushStyles.CALLIGRAPHY;
    }
}
