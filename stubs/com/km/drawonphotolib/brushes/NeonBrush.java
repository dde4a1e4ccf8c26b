package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a glow of the
 * colour around a white core.
 */
public class NeonBrush extends Brush {
    public NeonBrush() {
        type = BrushStyle.NEON;
        blur = 1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint core = stroke();
        core.setMaskFilter(null);
        core.setColor(Color.WHITE);
        core.setStrokeWidth(Math.max(1, size / 3));
        canvas.drawPath(path, core);
    }
}
