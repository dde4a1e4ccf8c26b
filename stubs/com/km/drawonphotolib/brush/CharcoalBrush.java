package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a wide, faint grain
 * of specks.
 */
public class CharcoalBrush extends com.km.drawonphotolib.brushes.CrayonBrush implements Brush {
    public CharcoalBrush() {
        type = BrushStyles.CHARCOAL;
        width = 1.6f;
        alpha = 130;
    }
}
