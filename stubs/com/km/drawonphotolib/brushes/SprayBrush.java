package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.km.drawonphotolib.brushstyles.BrushStyle;

import java.util.Random;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): fine specks sprayed
 * around each touch point, as many as the density.
 */
public class SprayBrush extends Brush {
    /** Radius of a speck as a part of the size (at least one pixel). */
    protected float speck;

    public SprayBrush() {
        type = BrushStyle.SPRAY;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = stroke();
        paint.setStyle(Paint.Style.FILL);
        Random random = new Random(1);
        for (PointF point : points) {
            for (int i = 0; i < density; i++) {
                double angle = random.nextDouble() * 2 * Math.PI, distance = random.nextDouble() * size * width;
                canvas.drawCircle(point.x + (float) (Math.cos(angle) * distance),
                        point.y + (float) (Math.sin(angle) * distance), Math.max(1, size * speck), paint);
            }
        }
    }
}
