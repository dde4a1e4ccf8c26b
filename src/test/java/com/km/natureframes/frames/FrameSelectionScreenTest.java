/*
 * Exercises the frame picker. Tests open it with or without the collage flag, page with its arrow
 * buttons, and tap a page to start the editor for a result. They also swap in a FramePagerAdapter
 * over a changeable frame list and check the geometry FrameLayouts builds for a frame with
 * backgrounds. openPicker and tapFrame are static helpers that build the screen and turn a tap
 * into the started intent.
 */
package com.km.natureframes.frames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.km.natureframes.EditLandscapeScreen;
import com.km.natureframes.FrameSelectionScreen;
import com.km.natureframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionScreenTest {

    /**
     * Clears the static backgroundPaths, so every picker starts from an empty list whatever
     * earlier tests left in it.
     */
    static FrameSelectionScreen openPicker(boolean collage) {
        FrameLayouts.backgroundPaths.clear();
        return Robolectric.buildActivity(FrameSelectionScreen.class, new Intent().putExtra("isCollage", collage)).setup().get();
    }

    /** A tap on the pager: a touch that lifts without scrolling. */
    static Intent tapFrame(FrameSelectionScreen picker) {
        ViewPager pager = picker.findViewById(R.id.pager);
        // Both events share downTime now, so the pager sees one gesture; the up comes 50 ms later
        // at the same point.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The tap must have started an activity for a result; if it did not, this returns null and
        // reading intent fails the test.
        return shadowOf(picker).getNextStartedActivityForResult().intent;
    }

    /**
     * Previous from page 0 wraps to the last page, 38 of 39, and next from there wraps back to 0.
     */
    @Test
    public void pagerShowsTheFramesAndItsButtonsWrapRound() {
        FrameSelectionScreen picker = openPicker(false);
        ViewPager pager = picker.findViewById(R.id.pager);
        assertEquals(39, pager.getAdapter().getCount());
        assertEquals(picker.getString(R.string.frame_selection_embed_title), ((TextView) picker.findViewById(R.id.frame_title)).getText());
        picker.findViewById(R.id.imgView_prevImage).performClick();
        assertEquals(38, pager.getCurrentItem());
        picker.findViewById(R.id.imgView_nextImage).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Next moves to page 1, so the tap asks for frame index 1 and carries the collage flag over.
     * Building the editor from that intent sets the static currentFrame, which must have two
     * holes.
     */
    @Test
    public void tappedCollageFrameOpensTheEditorWithTwoHoles() {
        FrameSelectionScreen picker = openPicker(true);
        picker.findViewById(R.id.imgView_nextImage).performClick();
        Intent edit = tapFrame(picker);
        assertEquals(EditLandscapeScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("frameindex", -1));
        assertTrue(edit.getBooleanExtra("isCollage", false));
        // The controller is not kept; the check reads the static currentFrame instead.
        Robolectric.buildActivity(EditLandscapeScreen.class, edit).setup();
        assertEquals(2, EditLandscapeScreen.currentFrame.getHoles().size());
    }

    /**
     * The adapter gets a copy of what buildFrames returns, so removing from it leaves
     * FrameLayouts' own data alone. After the first frame is removed and refresh is called, the
     * page that was the first child must be detached and two children must remain.
     */
    @Test
    public void refreshReplacesThePagesOfAChangedFrameList() {
        FrameSelectionScreen picker = openPicker(false);
        ViewPager pager = picker.findViewById(R.id.pager);
        List<FrameData> frames = new ArrayList<>(FrameLayouts.buildFrames(picker, 1));
        FramePagerAdapter adapter = new FramePagerAdapter(picker, frames);
        pager.setAdapter(adapter);
        // Idling lets the pager create its pages before the first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View shown = pager.getChildAt(0);
        frames.remove(0);
        adapter.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown.getParent());
        assertEquals(2, pager.getChildCount());
    }

    /**
     * Built at 854 by 480 with no context or bitmaps. The first rect must be the 198 px square
     * (85, 96)–(283, 294), and the circular hole must have a diameter equal to its height and
     * share its vertical centre, 195.
     */
    @Test
    public void landscapeFrameWithBackgroundsHasASquareHoleAroundItsCircle() {
        FrameData frame = FrameLayouts.buildFrameWithBackgrounds(null, 854, 480, null, false);
        Rect rect = frame.getRects().get(0);
        FrameHole hole = frame.getHoles().get(0);
        assertEquals(new Rect(85, 96, 283, 294), rect);
        assertEquals(2 * hole.getRadius(), rect.height(), 0f);
        assertEquals(rect.centerY(), hole.getCenterY(), 0f);
    }
}
