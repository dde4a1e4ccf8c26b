/*
 * Checks three helpers under Robolectric: drawable URI parsing in BackgroundConfig, circle mask
 * building in BitmapUtils, and ImageLoadTask's hand-off of a loaded bitmap or null to a
 * BrushListener, with or without a toast.
 */
package com.km.natureframes.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.km.natureframes.R;
import com.km.natureframes.download.ImageLoadTask;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.frames.FrameHole;
import com.km.natureframes.listeners.BrushListener;
import com.km.natureframes.lwp.bean.BackgroundConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes Bitmap pixels real, which the mask test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedUtilsTest {

    @Test
    public void drawableUriOfEachKindResolvesToItsDrawable() {
        assertEquals(R.drawable.nature01, BackgroundConfig.getDrawableId("drawable://2131231176"));
        assertEquals(R.drawable.naturewall5, BackgroundConfig.getDrawableId("drawable://2131231197"));
        // A web URL is not a drawable URI, so no id comes back and the result is 0.
        assertEquals(0, BackgroundConfig.getDrawableId("http://cdn.example/natureframes/nature11.jpg"));
    }

    @Test
    public void shapeMaskIsTheShapeAtTheSizeOfAHole() {
        List<FrameHole> holes = Arrays.asList(hole(20, 20, 10), hole(70, 30, 15));
        Bitmap mask = BitmapUtils.createFrameMask(RuntimeEnvironment.getApplication(), holes, 200, 100,
                R.drawable.circle, 100, 50);
        // The mask is 20 by 20, twice the first hole's radius of 10, and the asserted scale factor
        // 2 equals both 200 over 100 and 100 over 50.
        assertEquals(20, mask.getWidth());
        assertEquals(20, mask.getHeight());
        assertEquals(2f, BitmapUtils.scaleFactor, 0f);
        // The top byte is alpha: the centre is fully opaque and the corner, outside the circle, is
        // 0.
        assertEquals(0xFF, mask.getPixel(10, 10) >>> 24);
        assertEquals(0, mask.getPixel(1, 1));
    }

    @Test
    public void imageLoadTaskHandsBitmapOrNullWithMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Bitmap> loaded = new ArrayList<>();
        BrushListener listener = new BrushListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                loaded.add(bitmap);
            }
        };
        run(new ImageLoadTask(app, "drawable://" + R.drawable.nature02, listener, true));
        assertEquals(1, loaded.size());
        assertNotNull(loaded.get(0));
        assertNull(ShadowToast.getLatestToast());

        // With the last argument true, a missing file gives null and no toast.
        run(new ImageLoadTask(app, "file:///no/such/picture.jpg", listener, true));
        assertEquals(2, loaded.size());
        assertNull(loaded.get(1));
        assertNull(ShadowToast.getLatestToast());

        // With it false, the same failure also shows the check-internet message.
        run(new ImageLoadTask(app, "file:///no/such/picture.jpg", listener, false));
        assertEquals(3, loaded.size());
        assertNull(loaded.get(2));
        assertEquals(app.getString(R.string.txt_please_check_internet), ShadowToast.getTextOfLatestToast());
    }

    private static void run(ImageLoadTask task) throws Exception {
        // get waits for the background work; idling the main looper then runs the posted result,
        // so the listener and any toast have run before the assertions.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FrameHole hole(float x, float y, float r) {
        FrameHole hole = new FrameHole();
        hole.setCenterX(x);
        hole.setCenterY(y);
        hole.setRadius(r);
        return hole;
    }
}
