package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a hollow line: two
 * thin edges of the colour, the picture showing between them.
 */
public class OutlineBrush extends Brush {
    public OutlineBrush() {
        type = BrushStyle.OUTLINE;
        width = 1.5f;
    }

    @Override
    public void draw(Canvas canvas) {
        int layer = canvas.saveLayer(null, null);
        super.draw(canvas);
        Paint inside = stroke();
        inside.setStrokeWidth(size * 0.75f);
        inside.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, inside);
        canvas.restoreToCount(layer);
    }
}
