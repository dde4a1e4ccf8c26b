package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a row of round dots
 * along the stroke.
 */
public class DotBrush extends Brush {
    public DotBrush() {
        type = BrushStyle.DOT;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = stroke();
        paint.setStyle(Paint.Style.FILL);
        for (PointF step : steps(size * 1.5f)) {
            canvas.drawCircle(step.x, step.y, Math.max(1, size / 2), paint);
        }
    }
}
