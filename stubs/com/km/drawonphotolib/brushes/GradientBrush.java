package com.km.drawonphotolib.brushes;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a line shaded from
 * the colour to its opposite across the view.
 */
public class GradientBrush extends Brush {
    private final int viewWidth, viewHeight;

    public GradientBrush(int viewWidth, int viewHeight) {
        type = BrushStyle.GRADIENT;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    protected Paint stroke() {
        Paint paint = super.stroke();
        paint.setShader(new LinearGradient(0, 0, Math.max(1, viewWidth), Math.max(1, viewHeight), color,
                color ^ 0x00FFFFFF, Shader.TileMode.CLAMP));
        return paint;
    }
}
