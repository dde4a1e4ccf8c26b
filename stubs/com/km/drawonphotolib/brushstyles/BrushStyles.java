package com.km.drawonphotolib.brushstyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): the styles of
 * the brushes in package brush (the shape collage's set), as a brush's getStyle() gives them.
 */
public final class BrushStyles {
    public static final int PEN = 1, MARKER = 2, PENCIL = 3, CRAYON = 4, PATTERN = 5, TEXTURE = 6, SOFT = 7,
            CHALK = 8, INK = 9, HIGHLIGHTER = 10, CALLIGRAPHY = 11, CHARCOAL = 12, FELT = 13, SPRAY = 14, DOTS = 15,
            SCATTER = 16, SPARKLE = 17, STAMP = 18;
}
