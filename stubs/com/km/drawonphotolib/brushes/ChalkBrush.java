package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a rough, jagged,
 * slightly see-through line.
 */
public class ChalkBrush extends Brush {
    public ChalkBrush() {
        type = BrushStyle.CHALK;
        alpha = 200;
    }

    @Override
    protected Paint stroke() {
        Paint paint = super.stroke();
        paint.setPathEffect(new DiscretePathEffect(size / 2 + 1, size / 4));
        return paint;
    }
}
