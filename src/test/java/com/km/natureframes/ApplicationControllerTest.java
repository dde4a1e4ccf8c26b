package com.km.natureframes;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.km.natureframes.loader.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplicationControllerTest {

    @Test
    public void startInitialisesBothLoadersAndLoadsAppDrawables() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ImageLoaderHolder.getInstance().isInited());
        assertNotSame(ImageLoader.getInstance(), ImageLoaderHolder.getInstance());

        Bitmap frame = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.nature01);
        assertNotNull(frame);
        // Native graphics mode decodes real pixels, so the centre colour must match the drawable
        // exactly.
        assertEquals(0xFF2E7D32, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }
}
