/*
 * Builds finger MotionEvents for tests. Each (x, y) pair becomes one pointer, with ids counted
 * from 0. touch dispatches such an event to a view as if it came from the screen.
 */
package com.km.natureframes;

import android.view.MotionEvent;
import android.view.View;

/** Touch events with one finger per (x, y) pair, as a user's fingers give them. */
public final class Touches {

    public static MotionEvent event(int action, float... xy) {
        // Integer division drops an odd trailing value; for example, five numbers give two
        // fingers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The action is used as given, so for a second finger the pointer index must already be
        // packed into it. Event and down times are 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(event(action, xy));
    }
}
