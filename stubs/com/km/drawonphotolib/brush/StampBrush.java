package com.km.drawonphotolib.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.natureframes.R;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): a picture
 * (drawable drawonphotolib_stamp) stamped in the colour along the stroke, twice the size across.
 */
public class StampBrush extends com.km.drawonphotolib.brushes.Brush implements Brush {
    private final Bitmap stamp;

    public StampBrush(Context context) {
        type = BrushStyles.STAMP;
        stamp = BitmapFactory.decodeResource(context.getResources(), R.drawable.drawonphotolib_stamp);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = stroke();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        for (PointF step : steps(size * 2.5f)) {
            canvas.drawBitmap(stamp, null, new RectF(step.x - size, step.y - size, step.x + size, step.y + size),
                    paint);
        }
    }
}
