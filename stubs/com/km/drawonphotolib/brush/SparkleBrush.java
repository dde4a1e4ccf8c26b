package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyles;

import java.util.Random;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): little
 * eight-rayed stars of the colour around each touch point, more of them with the density.
 */
public class SparkleBrush extends com.km.drawonphotolib.brushes.Brush implements Brush {
    public SparkleBrush() {
        type = BrushStyles.SPARKLE;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = stroke();
        paint.setStrokeWidth(Math.max(1, size / 8));
        Random random = new Random(1);
        for (PointF point : points) {
            for (int i = 0; i < Math.max(1, density / 4); i++) {
                float x = point.x + (random.nextFloat() * 2 - 1) * size;
                float y = point.y + (random.nextFloat() * 2 - 1) * size;
                float ray = 1 + random.nextFloat() * size / 2, half = ray * 0.6f;
                canvas.drawLine(x - ray, y, x + ray, y, paint);
                canvas.drawLine(x, y - ray, x, y + ray, paint);
                canvas.drawLine(x - half, y - half, x + half, y + half, paint);
                canvas.drawLine(x - half, y + half, x + half, y - half, paint);
            }
        }
    }
}
