package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a flat, slanted
 * nib: the line is broad or thin with the direction of the stroke.
 */
public class CalligraphyBrush extends Brush {
    public CalligraphyBrush() {
        type = BrushStyle.CALLIGRAPHY;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = stroke();
        paint.setStrokeWidth(2);
        for (float t = -size / 2; t <= size / 2; t++) {
            canvas.save();
            canvas.translate(t * 0.7f, -t * 0.7f);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
