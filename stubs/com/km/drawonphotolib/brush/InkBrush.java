package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a solid line whose
 * edge bleeds a little.
 */
public class InkBrush extends com.km.drawonphotolib.brushes.PenBrush implements Brush {
    public InkBrush() {
        type = BrushStyles.INK;
        blur = 0.25f;
        blurStyle = android.graphics.BlurMaskFilter.Blur.SOLID;
    }
}
