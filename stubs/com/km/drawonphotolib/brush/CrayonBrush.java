package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a grainy line of
 * small specks.
 */
public class CrayonBrush extends com.km.drawonphotolib.brushes.CrayonBrush implements Brush {
    public CrayonBrush() {
        type = BrushStyles.CRAYON;
    }
}
