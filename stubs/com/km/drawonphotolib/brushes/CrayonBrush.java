package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyle;

import java.util.Random;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a grainy line of
 * small specks scattered across its width.
 */
public class CrayonBrush extends Brush {
    public CrayonBrush() {
        type = BrushStyle.CRAYON;
        alpha = 200;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = stroke();
        paint.setStyle(Paint.Style.FILL);
        float spread = size * width / 2;
        Random random = new Random(1);
        for (PointF step : steps(2)) {
            for (int i = 0; i < size; i++) {
                canvas.drawCircle(step.x + (random.nextFloat() * 2 - 1) * spread,
                        step.y + (random.nextFloat() * 2 - 1) * spread, 1, paint);
            }
        }
    }
}
