package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a blurred line. The
 * view's size it is given is not needed for the blur.
 */
public class BlurBrush extends Brush {
    public BlurBrush(int viewWidth, int viewHeight) {
        type = BrushStyle.BLUR;
        width = 1.5f;
        blur = 1.5f;
    }
}
