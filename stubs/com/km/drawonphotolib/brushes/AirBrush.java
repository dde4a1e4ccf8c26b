package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a soft line whose
 * edge blurs more as the hardness falls.
 */
public class AirBrush extends Brush {
    public AirBrush() {
        type = BrushStyle.AIR;
        alpha = 160;
    }

    @Override
    protected Paint stroke() {
        blur = Math.max(0.1f, 1 - hardness);
        return super.stroke();
    }
}
