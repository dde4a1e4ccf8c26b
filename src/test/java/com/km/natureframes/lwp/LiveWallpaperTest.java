/*
 * Robolectric tests for the live wallpaper. They cover the main screen's two buttons, the interval
 * setting saved to preferences, and the engine's timed background change. The engine test feeds
 * the engine a SurfaceHolder whose canvas draws into a plain Bitmap. It reads the centre pixel
 * before and after advancing the main looper past the saved interval. Button state in the settings
 * screen is read by rendering the radio button's drawable and sampling its colour.
 */
package com.km.natureframes.lwp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.RadioButton;

import com.km.natureframes.R;
import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.lwp.service.GLWallpaperService;
import com.km.natureframes.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    @Test
    public void setWallpaperAsksForThePreviewOfThisWallpaper() {
        // The activity is created twice before the size check. BackgroundConfig's lists are
        // static, so the check shows that a second creation does not add the images again.
        Robolectric.buildActivity(WallpaperMainActivity.class).setup();
        WallpaperMainActivity activity = Robolectric.buildActivity(WallpaperMainActivity.class).setup().get();
        assertEquals(BackgroundConfig.allImageUris.length, BackgroundConfig.mainImageList.size());

        activity.findViewById(R.id.btnSetWallpaper).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The set button must request the system live-wallpaper chooser, with GLWallpaperService
        // named as the component to preview.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        activity.findViewById(R.id.btnChooseWallpaper).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenIntervalIsSavedAndShownOnReopening() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Radio button 5 together with Done stores an interval of 5000 ms and closes the screen.
        activity.findViewById(R.id.radioButton5).performClick();
        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(5000, PreferenceUtils.getSelectedOption(activity));

        // A new instance has to read the stored option back. The chosen button is then drawn in
        // the highlight colour 0xFFFF6F00 and the others are not.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(0xFFFF6F00, buttonColor(reopened, R.id.radioButton5));
        assertNotEquals(0xFFFF6F00, buttonColor(reopened, R.id.radioButton1));
    }

    @Test
    public void engineDrawsABackgroundAndMovesOnAfterTheInterval() {
        // The interval is saved before the engine is created, so the engine runs with 3000 ms.
        PreferenceUtils.saveSelectedOption(RuntimeEnvironment.getApplication(), 3000);
        WallpaperService.Engine engine = Robolectric.setupService(GLWallpaperService.class).onCreateEngine();
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The engine receives the bitmap-backed holder at the bitmap's own size, 480×800.
        engine.onSurfaceChanged(new BitmapHolder(screen), 0, 480, 800);
        // Becoming visible draws the first background at once, before any time has passed.
        engine.onVisibilityChanged(true);
        assertEquals(0xFF2E7D32, screen.getPixel(240, 400));

        // At 2900 ms the first background is still shown. At exactly 3000 ms the next one,
        // 0xFF1565C0, has been drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0xFF2E7D32, screen.getPixel(240, 400));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0xFF1565C0, screen.getPixel(240, 400));
    }

    /**
     * Draws the radio button's drawable into a 48×48 bitmap and returns its centre pixel. This
     * works whatever drawable class the button uses.
     */
    private static int buttonColor(SettingActivity activity, int id) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable d = ((RadioButton) activity.findViewById(id)).getButtonDrawable();
        d.setBounds(0, 0, 48, 48);
        d.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    /** A surface holder whose canvas draws on a bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * Everything the engine draws ends up here, where the test reads it.
         */
        final Bitmap bitmap;

        BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Each lock returns a fresh Canvas over the same bitmap, so draws land in it directly.
         * That is why unlockCanvasAndPost has nothing to do.
         */
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
        }

        /**
         * The reported frame always matches the bitmap's size.
         */
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        public Surface getSurface() {
            return null;
        }

        public boolean isCreating() {
            return false;
        }

        /**
         * Callbacks are ignored. The engine learns the surface size only from the onSurfaceChanged
         * call the test makes itself.
         */
        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}
