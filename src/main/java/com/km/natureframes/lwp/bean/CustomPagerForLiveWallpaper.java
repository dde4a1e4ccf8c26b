/*
 * A view that shows one featured image inside a frame. setImageResource only stores the uri; when
 * the view receives its size, onSizeChanged decodes that uri at reduced resolution, scales it to
 * fit, centres it, and computes bounds for the frame and for the picture inset 10 pixels within
 * it. onDraw paints the frame and then the bitmap over it. setImageResource must be called before
 * the first size change, because onSizeChanged reads the stored uri with no null check.
 */
package com.km.natureframes.lwp.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.km.natureframes.R;
import com.km.natureframes.utils.ImageResizer;

public class CustomPagerForLiveWallpaper extends View {

    Context context;
    Bitmap bitmap;
    Paint paint;
    Drawable frameDrawable;
    Rect imageBounds;
    int viewWidth, viewHeight;
    int imageLeft, imageTop;
    private String imageSource;

    public CustomPagerForLiveWallpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
    }

    public CustomPagerForLiveWallpaper(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
    }

    /**
     * Nothing is drawn until onSizeChanged has produced a bitmap; the frame is drawn first so the
     * picture covers its inner area.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {

            frameDrawable.draw(canvas);
            canvas.drawBitmap(bitmap,
                    null, imageBounds, paint);

        }
    }

    public void setImageResource(String imagePath) {
        this.imageSource = imagePath;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        prepareLayout();

        if (imageSource.contains("drawable://")) {
            int imageId = BackgroundConfig
                    .getFeaturedDrawableId(imageSource);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps one pixel in four along each axis; for example, a 2000x1200
            // resource decodes to 500x300 before scaling.
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeResource(getResources(), imageId, options);
            if (bitmap != null && !bitmap.isRecycled()) {

                bitmap = ImageResizer.scaleBitmap(bitmap, w, h,
                        ImageResizer.ScaleMode.FIT);
                // Centres the scaled bitmap; for example, a 1080x1920 view with a bitmap scaled to
                // 1080x608 gives imageLeft 0 and imageTop (1920-608)/2 = 656.
                imageLeft = (w - bitmap.getWidth()) / 2;
                imageTop = (h - bitmap.getHeight()) / 2;
                frameDrawable = getResources().getDrawable(
                        R.drawable.bg_frames_small);
                // The picture is inset 10 px on every side so the frame drawable, set to the full
                // bitmap area below, shows as a border around it.
                imageBounds = new Rect(imageLeft + 10, imageTop + 10,
                        imageLeft + bitmap.getWidth() - 10, imageTop
                        + bitmap.getHeight() - 10);
                frameDrawable.setBounds(imageLeft, imageTop, imageLeft
                        + bitmap.getWidth(), imageTop + bitmap.getHeight());
            }
        }
        // A redraw is requested even when no bitmap was produced, in which case onDraw paints
        // nothing.
        invalidate();
    }

    public void prepareLayout() {
    }
}
