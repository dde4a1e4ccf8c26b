package com.km.drawonphotolib.brush;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyles;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a broad line of
 * diagonal stripes of the colour. The stripes repeat, so the view's size it is given is not needed.
 */
public class PatternBrush extends com.km.drawonphotolib.brushes.Brush implements Brush {
    public PatternBrush(int viewWidth, int viewHeight) {
        type = BrushStyles.PATTERN;
        width = 2;
    }

    @Override
    protected Paint stroke() {
        Paint paint = super.stroke();
        paint.setShader(new LinearGradient(0, 0, size / 2, size / 2, color, color & 0x00FFFFFF,
                Shader.TileMode.MIRROR));
        return paint;
    }
}
