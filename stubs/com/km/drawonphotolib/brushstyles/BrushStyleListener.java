package com.km.drawonphotolib.brushstyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): told by a brush
 * popup when the user picks a brush. The object is a Brush, which is also a DrawingObject.
 */
public interface BrushStyleListener {
    void onDrawingObjectLoaded(Object drawingObject);
}
