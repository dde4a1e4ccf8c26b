package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.km.drawonphotolib.drawing.DrawingObject;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a brush of the
 * shape collage's set. Each one is a brushes.Brush underneath, which records and draws the stroke; this type
 * adds the set's names for touching and for softness (the opposite of hardness).
 */
public interface Brush extends DrawingObject {
    void setColor(int color);

    void setSize(float size);

    int getSize();

    void setHardness(float hardness);

    float getHardness();

    void setDensity(int density);

    int getDensity();

    void setStrokeCap(Paint.Cap cap);

    void onTouch(MotionEvent event);

    void draw(Canvas canvas);

    default void handleTouch(MotionEvent event) {
        onTouch(event);
    }

    default void setSoftness(float softness) {
        setHardness(1 - softness);
    }

    default float getSoftness() {
        return 1 - getHardness();
    }
}
