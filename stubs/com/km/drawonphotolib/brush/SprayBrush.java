package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): fine specks sprayed
 * around each touch point, as many as the density.
 */
public class SprayBrush extends com.km.drawonphotolib.brushes.SprayBrush implements Brush {
    public SprayBrush() {
        type = BrushStyles.SPRAY;
    }
}
