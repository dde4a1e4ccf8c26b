package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a wide, mostly
 * transparent line with flat ends.
 */
public class HighlighterBrush extends Brush {
    public HighlighterBrush() {
        type = BrushStyle.HIGHLIGHTER;
        width = 3;
        alpha = 90;
        cap = Paint.Cap.BUTT;
    }
}
