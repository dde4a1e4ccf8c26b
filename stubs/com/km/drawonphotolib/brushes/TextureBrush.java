package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyle;
import com.km.natureframes.R;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a line filled with
 * a tiled texture (drawable drawonphotolib_texture) in the colour.
 */
public class TextureBrush extends Brush {
    private final Bitmap texture;

    public TextureBrush(Context context) {
        type = BrushStyle.TEXTURE;
        width = 1.5f;
        texture = BitmapFactory.decodeResource(context.getResources(), R.drawable.drawonphotolib_texture);
    }

    @Override
    protected Paint stroke() {
        Paint paint = super.stroke();
        paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return paint;
    }
}
