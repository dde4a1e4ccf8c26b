package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a row of round dots
 * along the stroke.
 */
public class DotsBrush extends com.km.drawonphotolib.brushes.DotBrush implements Brush {
    public DotsBrush() {
        type = BrushStyles.DOTS;
    }
}
