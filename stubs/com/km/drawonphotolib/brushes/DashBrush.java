package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/** Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a dashed line. */
public class DashBrush extends Brush {
    public DashBrush() {
        type = BrushStyle.DASH;
    }

    @Override
    protected Paint stroke() {
        Paint paint = super.stroke();
        paint.setPathEffect(new DashPathEffect(new float[] {size * 2, size * 1.5f}, 0));
        return paint;
    }
}
