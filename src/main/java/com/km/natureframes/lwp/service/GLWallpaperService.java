/*
 * Runs a slideshow wallpaper: while the surface exists and is visible, each step draws one loaded
 * background stretched over the whole surface and posts the next step after the saved interval. A
 * surface change records the orientation, reloads the backgrounds and redraws. A visibility change
 * redraws at once. Losing the surface or the engine cancels the pending step.
 */
package com.km.natureframes.lwp.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.utils.PreferenceUtils;
import com.km.natureframes.utils.WallpaperLoader;

/**
 * The live wallpaper: shows the backgrounds WallpaperLoader loads, cropped to the surface's
 * orientation, one after the other, each for the interval chosen in SettingActivity.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new SlideshowEngine();
    }

    class SlideshowEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Runnable next = new Runnable() {
            @Override
            public void run() {
                // index only grows; drawFrame wraps it with modulo, e.g. with 3 backgrounds index
                // 4 shows the second one.
                index++;
                drawFrame();
            }
        };
        private SurfaceHolder holder;
        private int width, height, index;
        private boolean visible;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            this.width = width;
            this.height = height;
            // 90 for a wider-than-tall surface and 0 otherwise, set before the backgrounds are
            // reloaded.
            BackgroundConfig.rotation = width > height ? 90 : 0;
            WallpaperLoader.loadBackgrounds(GLWallpaperService.this, false);
            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.holder = null;
            handler.removeCallbacks(next);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(next);
        }

        void drawFrame() {
            // Removing first keeps at most one step pending. If the method then returns early
            // (hidden, no surface or nothing loaded), the slideshow pauses until the next
            // drawFrame call.
            handler.removeCallbacks(next);
            if (!visible || holder == null || WallpaperLoader.bitmaps == null || WallpaperLoader.bitmaps.isEmpty()) {
                return;
            }
            Bitmap bitmap = WallpaperLoader.bitmaps.get(index % WallpaperLoader.bitmaps.size());
            Canvas canvas = holder.lockCanvas();
            // lockCanvas can return null when the surface isn't ready; the frame is then skipped,
            // but the next step is still posted.
            if (canvas != null) {
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
                holder.unlockCanvasAndPost(canvas);
            }
            // The delay is in milliseconds and is read again on every step, so a changed setting
            // applies from the next step.
            handler.postDelayed(next, PreferenceUtils.getSelectedOption(GLWallpaperService.this));
        }
    }
}
