package com.km.drawonphotolib.brushstyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): the styles of
 * the brushes in package brushes, as a brush's getStyle() gives them.
 */
public final class BrushStyle {
    public static final int PEN = 1, MARKER = 2, NEON = 3, HIGHLIGHTER = 4, GRADIENT = 5, BLUR = 6, AIR = 7,
            CRAYON = 8, CHALK = 9, DASH = 10, DOT = 11, OUTLINE = 12, CALLIGRAPHY = 13, SPRAY = 14, FUR = 15,
            SKETCH = 16, WEB = 17, TEXTURE = 18;
}
