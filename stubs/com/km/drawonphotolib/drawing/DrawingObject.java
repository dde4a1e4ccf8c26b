package com.km.drawonphotolib.drawing;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib), which can't be
 * had: what a brush popup hands to its BrushStyleListener. The screens copy these values into the BrushSettings
 * of the next popup.
 */
public interface DrawingObject {
    int getColor();

    /** The brush's style constant (BrushStyle or BrushStyles). */
    int getStyle();

    /** Opacity of the brush's look, 0 to 255. */
    float getAlpha();

    /** Blur or glow radius of the brush's look in pixels, 0 for a sharp stroke. */
    int getShadow();

    /** How densely the brush fills its stroke with marks (its density). */
    int getFill();
}
