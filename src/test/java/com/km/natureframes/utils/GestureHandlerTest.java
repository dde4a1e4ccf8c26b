/*
 * Drives GestureHandler with MotionEvents from Touches.event over two 40 by 40 BitmapStickers. A
 * listener stands in for the editing views: it finds the topmost sticker under a touch, moves an
 * item to the list's end when asked, and gives the handler the sticker's position, mean scale and
 * rotation. It writes changes back with applyTransform and logs taps as item and x pairs for the
 * checks.
 */
package com.km.natureframes.utils;

import static com.km.natureframes.Touches.event;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.km.natureframes.textoverimageview.ImageOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** GestureHandler's rules, driven by real MotionEvents, on BitmapStickers as the views hold them. */
@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {

    /** Does what the editing views do: hit test from the top, bring to front, uniform scale and rotation. */
    private final List<BitmapSticker> items = new ArrayList<>();
    /**
     * Per tap: the item found, or null, then the x of the touch that ended it.
     */
    private final List<Object> taps = new ArrayList<>();
    private final GestureHandler handler = new GestureHandler(new GestureHandler.GestureListener() {
        public Object findItemAt(GestureHandler.GestureState state) {
            // Scans from the end because the last item in the list is the one on top, so an
            // overlap picks the upper sticker.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).containsPoint(state.getX(), state.getY())) return items.get(i);
            }
            return null;
        }

        public void bringItemToFront(Object item, GestureHandler.GestureState state) {
            if (item != null) {
                items.remove(item);
                items.add((BitmapSticker) item);
            }
        }

        public void populateItemProperties(Object item, ImageOverlay.Transform t) {
            BitmapSticker s = (BitmapSticker) item;
            // The uniform scale is the mean of the two axes, so a sticker scaled 1 by 2 would
            // start a pinch at 1.5.
            t.setWithFlags(s.getPosX(), s.getPosY(), true, (s.getScaleX() + s.getScaleY()) / 2, false, s.getScaleX(), s.getScaleY(), true, s.getRotation());
        }

        public boolean applyItemChange(Object item, ImageOverlay.Transform t, GestureHandler.GestureState state) {
            return ((BitmapSticker) item).applyTransform(t);
        }

        public void onItemTapped(Object item, GestureHandler.GestureState state) {
            taps.add(item);
            taps.add(state.getX());
        }
    });
    private BitmapSticker bottom, top;

    @Before
    public void setUp() {
        // Top is added last, so it lies over bottom; bottom spans 80 to 120 with centre 100, and
        // top spans 60 to 100 with centre 80.
        bottom = sticker(80, 80);
        top = sticker(60, 60);
    }

    private BitmapSticker sticker(int left, int topEdge) {
        BitmapSticker s = new BitmapSticker(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
                RuntimeEnvironment.getApplication().getResources());
        s.placeTopLeftAt(RuntimeEnvironment.getApplication().getResources(), new int[]{left, topEdge});
        items.add(s);
        return s;
    }

    private void touch(int action, float... xy) {
        assertTrue(handler.onTouchEvent(event(action, xy)));
    }

    @Test
    public void oneFingerDragsTheTopItemUnderItAndKeepsItsCentreOnScreen() {
        touch(MotionEvent.ACTION_DOWN, 95, 95);   // both overlap here: the top one is taken
        // The finger moved by 30 and 50, so top's centre goes from 80,80 to 110,130.
        touch(MotionEvent.ACTION_MOVE, 125, 145);
        assertEquals(110, top.getPosX(), 0.01);
        assertEquals(130, top.getPosY(), 0.01);
        assertEquals(100, bottom.getPosX(), 0.01);
        // A move of -195 in x would put the centre at -115, so the handler leaves the position
        // where it was.
        touch(MotionEvent.ACTION_MOVE, -100, 145); // centre would leave the screen: refused
        assertEquals(110, top.getPosX(), 0.01);
        touch(MotionEvent.ACTION_UP, -100, 145);
        assertTrue(taps.isEmpty());

        // Top now covers y 110 to 150, so 105,105 lies only in bottom.
        touch(MotionEvent.ACTION_DOWN, 105, 105);  // only the bottom one is here; it comes to the front
        touch(MotionEvent.ACTION_UP, 105, 105);
        assertSame(bottom, items.get(items.size() - 1));
    }

    @Test
    public void twoFingersScaleByTheirDistanceAndTurnByTheirAngle() {
        touch(MotionEvent.ACTION_DOWN, 90, 110);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 110, 110, 110);
        // The fingers' spacing grows from 20 to 40 and the line between them turns from horizontal
        // to vertical, while their midpoint stays at 100,110.
        touch(MotionEvent.ACTION_MOVE, 100, 90, 100, 130); // twice as far apart, a quarter turn
        assertEquals(2, bottom.getScaleX(), 0.01);
        assertEquals(2, bottom.getScaleY(), 0.01);
        assertEquals(Math.PI / 2, bottom.getRotation(), 0.01);
        assertEquals(100, bottom.getPosX(), 0.01);
        // At scale 2 the half size is 40, so y 138, which is 38 below the centre, is now inside.
        assertTrue(bottom.containsPoint(100, 138));   // inside the 80x80 picture now
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 90, 100, 130);
        touch(MotionEvent.ACTION_UP, 100, 90);
        assertTrue(taps.isEmpty());
    }

    @Test
    public void aTouchThatDoesNotMoveReportsTheItemOrNull() {
        touch(MotionEvent.ACTION_DOWN, 110, 110);
        // A move of 3 and 2 pixels still ends as a tap, reported with the x of the last event.
        touch(MotionEvent.ACTION_MOVE, 113, 112);
        touch(MotionEvent.ACTION_UP, 113, 112);
        touch(MotionEvent.ACTION_DOWN, 250, 250);
        touch(MotionEvent.ACTION_UP, 250, 250);
        assertEquals(Arrays.asList(bottom, 113f, null, 250f), taps);
    }
}
