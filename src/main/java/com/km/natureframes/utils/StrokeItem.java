package com.km.natureframes.utils;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A finished free-hand stroke: its path and the paint it is drawn with, which already holds its
 * size and colour.
 */
public class StrokeItem {
    private final Path path;
    private final Paint paint;

    /**
     * The paint is kept, not copied, so later changes to it change how this stroke draws.
     */
    public StrokeItem(Path path, int size, int color, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
