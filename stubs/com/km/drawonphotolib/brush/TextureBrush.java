package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyles;

import java.util.Random;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a broad line of
 * the colour with a grainy texture. The grain tiles, so the view's size it is given is not needed.
 */
public class TextureBrush extends com.km.drawonphotolib.brushes.Brush implements Brush {
    private final Bitmap grain = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);

    public TextureBrush(int viewWidth, int viewHeight) {
        type = BrushStyles.TEXTURE;
        width = 1.5f;
        Random random = new Random(1);
        for (int i = 0; i < 16 * 16; i++) {
            grain.setPixel(i % 16, i / 16, random.nextInt(256) << 24);
        }
    }

    @Override
    protected Paint stroke() {
        Paint paint = super.stroke();
        paint.setShader(new BitmapShader(grain, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return paint;
    }
}
