package com.km.drawonphotolib.brush;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a wide, mostly
 * transparent line.
 */
public class HighlighterBrush extends com.km.drawonphotolib.brushes.HighlighterBrush implements Brush {
    public HighlighterBrush() {
        type = BrushStyles.HIGHLIGHTER;
    }
}
