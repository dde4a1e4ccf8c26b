/*
 * Robolectric tests for the designer frame picker. Its pager adapter composes six pages, each with
 * a background, frame art around slot 0 and a sample photo inside the slot, and pixels are checked
 * against the page-indexed BACKGROUNDS and FRAMES tables. The previous and next buttons wrap
 * between the first and last page, and their preview images show the neighbouring pages. Tapping
 * any page starts the editor for that frame index with one photo to select.
 */
package com.km.natureframes.designerframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.km.natureframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The designer picker: its pages, its wrapping buttons and the editor each page opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignerPickerTest {

    static final int PHOTO = 0xFF4FC3F7;
    /**
     * Entry i is the colour expected on page i, so both tables must stay in page order.
     */
    static final int[] BACKGROUNDS = {0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFF00838F, 0xFFF9A825, 0xFF37474F};
    static final int[] FRAMES = {0xFFFFD54F, 0xFFFFFFFF, 0xFF8E24AA, 0xFFFF7043, 0xFF6D4C41, 0xFFEC407A};

    @Test
    public void eachPageComposesPhotoInFrameAndButtonsWrapRound() {
        FrameSelectionForDesignerFrame picker = Robolectric.buildActivity(FrameSelectionForDesignerFrame.class).setup().get();
        ViewPager pager = (ViewPager) picker.findViewById(R.id.pager);
        FramePagerAdapter adapter = (FramePagerAdapter) pager.getAdapter();
        assertEquals(6, adapter.getCount());
        for (int i = 0; i < 6; i++) {
            assertComposed(adapter.composeFrame(i), i);
        }

        // Going back from page 0 wraps to page 5, whose neighbours are then 4 and 0.
        picker.findViewById(R.id.imgView_prevImage).performClick();
        settle(picker);
        assertEquals(5, pager.getCurrentItem());
        assertComposed(preview(picker, R.id.imgView_prevImage), 4);
        assertComposed(preview(picker, R.id.imgView_nextImage), 0);

        // Going forward from page 5 wraps to page 0, whose neighbours are then 5 and 1.
        picker.findViewById(R.id.imgView_nextImage).performClick();
        settle(picker);
        assertEquals(0, pager.getCurrentItem());
        assertComposed(preview(picker, R.id.imgView_prevImage), 5);
        assertComposed(preview(picker, R.id.imgView_nextImage), 1);
    }

    @Test
    public void tappingAPageOpensItsEditor() {
        FrameSelectionForDesignerFrame picker = Robolectric.buildActivity(FrameSelectionForDesignerFrame.class).setup().get();
        ViewPager pager = (ViewPager) picker.findViewById(R.id.pager);
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            tap(pager);
            Intent intent = shadowOf(picker).getNextStartedActivity();
            // Pages 0 to 3 open the landscape editor and pages 4 and 5 the portrait one.
            Class<?> editor = i < 4 ? ActivityDesignerFrameLandscape.class : ActivityDesignerFramePortrait.class;
            assertEquals(editor.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("frameindex", -1));
            assertEquals(1, intent.getIntExtra("fnumberofPhotoSelection", -1));
        }
    }

    /** Background outside the slot, the frame on the slot's edge and the sample photo inside it. */
    private static void assertComposed(Bitmap page, int index) {
        // Slot entries are centre x, centre y, width, height, used unmapped because the composed
        // page is in frame coordinates; left = cx - w/2, and pixels 4 px either side of it must be
        // background and frame.
        float[] slot = FrameData.getPrimaryRects(FrameData.natureIds[index])[0];
        float left = slot[0] - slot[2] / 2;
        assertEquals(BACKGROUNDS[index], page.getPixel(2, 2));
        assertEquals(BACKGROUNDS[index], page.getPixel((int) left - 4, (int) slot[1]));
        assertEquals(FRAMES[index], page.getPixel((int) left + 4, (int) slot[1]));
        assertEquals(PHOTO, page.getPixel((int) slot[0], (int) slot[1]));
    }

    /** Lets the pager's scroll run out and draws the screen, as the display would. */
    private static void settle(FrameSelectionForDesignerFrame picker) {
        // Advancing the clock a full second lets the pager's scroll animation finish before the
        // previews are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = picker.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap preview(FrameSelectionForDesignerFrame picker, int id) {
        return ((BitmapDrawable) ((ImageView) picker.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void tap(ViewPager pager) {
        long now = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart, with no movement, make a tap on the current
        // page rather than a swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
