package com.km.natureframes.utils;

import android.view.MotionEvent;

import com.km.natureframes.textoverimageview.ImageOverlay;

/**
 * Moves the items of an editing view with the fingers. The item under the first finger is picked
 * and brought to the front; one finger drags it, two fingers also scale it by the change of their
 * distance and turn it by the change of their angle (radians). A touch that lifts without moving
 * reports the item (or null) as tapped.
 */
public class GestureHandler {

    /** How far, in pixels, a finger may travel and still make a tap. */
    private static final float TAP_SLOP = 10;

    private final GestureListener listener;
    private final GestureState state = new GestureState();
    private final ImageOverlay.Transform start = new ImageOverlay.Transform();
    private final ImageOverlay.Transform next = new ImageOverlay.Transform();
    private Object item;
    private float startX, startY, startSpan, startAngle;
    private float downX, downY;
    private boolean moved;

    public GestureHandler(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true, so the view keeps getting the rest of the gesture even when no item was
     * hit.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                state.set(event, -1, true);
                downX = state.getX();
                downY = state.getY();
                moved = false;
                // The item stays picked until the fingers lift. Touches that begin on empty space
                // move nothing.
                item = listener.findItemAt(state);
                listener.bringItemToFront(item, state);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger came or went: the gesture goes on from the item as it is now.
                state.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1, true);
                // Using a second finger means the touch is never a tap.
                moved = true;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                state.set(event, -1, true);
                // For example, a 6 px by 8 px drift is exactly 10 px and still a tap.
                if (Math.hypot(state.getX() - downX, state.getY() - downY) > TAP_SLOP) {
                    moved = true;
                }
                if (item != null) {
                    follow();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state.set(event, -1, false);
                if (action == MotionEvent.ACTION_UP && !moved) {
                    // The tap gets its own copy, so the listener can keep it while the shared
                    // state changes on later events.
                    GestureState tap = new GestureState();
                    tap.set(state);
                    listener.onItemTapped(item, tap);
                }
                // Told with null on cancel as well as on up, so the view can always clear its
                // pick.
                listener.bringItemToFront(null, state);
                item = null;
                break;
        }
        return true;
    }

    /** Takes the item's transform and the fingers' centre, distance and angle as the start. */
    private void anchor() {
        if (item == null) {
            return;
        }
        listener.populateItemProperties(item, start);
        startX = centreX();
        startY = centreY();
        startSpan = span();
        startAngle = angle();
    }

    private void follow() {
        boolean two = state.getPointerCount() > 1;
        // Spans of 1 px or less don't scale, so nearly touching fingers can't give a huge or
        // infinite ratio. Fingers 100 px apart moved to 150 px give 1.5.
        float ratio = two && startSpan > 1 ? span() / startSpan : 1;
        // The turn is in radians. atan2 is used without unwrapping, so crossing from +pi to -pi
        // shows up as a jump of about 2 pi.
        float turn = two ? angle() - startAngle : 0;
        // Both the uniform and the separate scales are multiplied, and the start's flags are kept,
        // so the item keeps its own kind of scaling.
        next.setWithFlags(start.x + centreX() - startX, start.y + centreY() - startY,
                start.hasScale, start.scale * ratio, start.hasScaleXY, start.scaleX * ratio, start.scaleY * ratio,
                start.hasRotation, start.rotation + turn);
        // A refused change is not rolled back here. The next move is again measured from the
        // anchor, so the item can catch up.
        listener.applyItemChange(item, next, state);
    }

    private float centreX() {
        // Only the first two fingers count, even when more are down.
        return state.getPointerCount() > 1 ? (state.xs[0] + state.xs[1]) / 2 : state.xs[0];
    }

    private float centreY() {
        return state.getPointerCount() > 1 ? (state.ys[0] + state.ys[1]) / 2 : state.ys[0];
    }

    private float span() {
        return state.getPointerCount() > 1 ? (float) Math.hypot(state.xs[1] - state.xs[0], state.ys[1] - state.ys[0]) : 0;
    }

    private float angle() {
        return state.getPointerCount() > 1 ? (float) Math.atan2(state.ys[1] - state.ys[0], state.xs[1] - state.xs[0]) : 0;
    }

    /** The fingers on the view: their positions and pressures, and whether any is still down. */
    public static class GestureState {
        /**
         * Fingers after the tenth are dropped.
         */
        private static final int MAX_POINTERS = 10;
        private final float[] xs = new float[MAX_POINTERS];
        private final float[] ys = new float[MAX_POINTERS];
        private final float[] pressures = new float[MAX_POINTERS];
        private int pointerCount;
        private boolean down;

        /**
         * Copies values, so the copy doesn't change when this state changes.
         */
        public void set(GestureState other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
            pointerCount = other.pointerCount;
            down = other.down;
        }

        /** Copies the event's pointers, leaving out the one at skipIndex (a finger being lifted). */
        void set(MotionEvent event, int skipIndex, boolean down) {
            // With skipIndex -1 no pointer is left out.
            pointerCount = 0;
            for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
                if (i != skipIndex) {
                    xs[pointerCount] = event.getX(i);
                    ys[pointerCount] = event.getY(i);
                    pressures[pointerCount] = event.getPressure(i);
                    pointerCount++;
                }
            }
            this.down = down;
        }

        /** The first finger's position. */
        public float getX() {
            // After a pointer-up this is the first finger still down, which can differ from the
            // finger that started the touch.
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        /**
         * These are the live arrays, not copies, and only the first getPointerCount entries hold
         * current values.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return pointerCount;
        }

        public boolean isDown() {
            return down;
        }
    }

    /** The editing view whose items the fingers move. */
    public interface GestureListener {
        /** The top item under state's first finger, or null. */
        Object findItemAt(GestureState state);

        /** Called with the picked item (or null) on touch down, and with null when the fingers lift. */
        void bringItemToFront(Object item, GestureState state);

        /** Fills transform with the item's centre, scale and rotation. */
        void populateItemProperties(Object item, ImageOverlay.Transform transform);

        /** Moves the item to transform; false if the item refuses the change. */
        boolean applyItemChange(Object item, ImageOverlay.Transform transform, GestureState state);

        /** A touch lifted without moving; item is what it picked, or null. */
        void onItemTapped(Object item, GestureState state);
    }
}
