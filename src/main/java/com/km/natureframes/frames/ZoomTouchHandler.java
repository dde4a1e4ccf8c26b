/*
 * Turns a two-finger pinch into a running scale factor and reports it to a ZoomListener after each
 * two-pointer move. The caller must pass every MotionEvent of a gesture in order. ACTION_DOWN
 * records the primary pointer, ACTION_POINTER_DOWN records the second pointer and the starting
 * distance, and each ACTION_MOVE compares the new distance with the last one. The scale is kept
 * across gestures, has a lower bound of minScale, and is changed from outside only through
 * setScale.
 */
package com.km.natureframes.frames;

import android.view.MotionEvent;

public class ZoomTouchHandler {

	public interface ZoomListener {
		public void onScale(ZoomTouchHandler handler);
	}

	private int pointerCount;
	private int primaryPointerId;
	private int secondaryPointerId;
	private ZoomListener listener;
	/**
	 * Cumulative, not reset by ACTION_UP; it starts at 1.0 and changes by adding or subtracting
	 * each step's ratio minus one.
	 */
	private float scale = 1.0f;
	private float scaleDelta;
	private float firstX;
	private float firstY;
	private float secondX;
	private float secondY;
	private float lastSpan = 0.0f;
	private float span = 0.0f;
	private float minScale = 1.0f;

	public ZoomTouchHandler(ZoomListener listener) {
		this.pointerCount = 0;
		this.listener = listener;
		this.primaryPointerId = -1;
		this.secondaryPointerId = -1;
	}

	public float getScale() {
		return this.scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean onTouchEvent(MotionEvent event) {
		this.pointerCount = event.getPointerCount();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			this.primaryPointerId = -1;
			this.lastSpan = 0.0f;
			this.span = 0.0f;
			break;

		case MotionEvent.ACTION_DOWN:
			this.primaryPointerId = event.getPointerId(event.getActionIndex());
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A third finger going down replaces the secondary pointer with the newest one.
			this.secondaryPointerId = event.getPointerId(event.getActionIndex());

			this.firstX = event.getX(event.findPointerIndex(this.primaryPointerId));
			this.firstY = event.getY(event.findPointerIndex(this.primaryPointerId));
			this.secondX = event.getX(event.findPointerIndex(this.secondaryPointerId));
			this.secondY = event.getY(event.findPointerIndex(this.secondaryPointerId));

			// Both spans start at the same finger distance, so the first move is measured from
			// where the pinch began.
			this.span = (float) Math.sqrt(Math.pow(Math.abs(this.firstX - this.secondX), 2) + Math.pow(Math.abs(this.firstY - this.secondY), 2));
			this.lastSpan = (float) Math.sqrt(Math.pow(Math.abs(this.firstX - this.secondX), 2) + Math.pow(Math.abs(this.firstY - this.secondY), 2));
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Clears the secondary pointer whichever finger lifted, so moves do not scale again
			// until another pointer goes down.
			this.secondaryPointerId = -1;
			this.lastSpan = 0.0f;
			this.span = 0.0f;
			break;

		case MotionEvent.ACTION_MOVE:
			if (this.primaryPointerId != -1 && this.secondaryPointerId != -1 && this.pointerCount > 1) {
				this.firstX = event.getX(event.findPointerIndex(this.primaryPointerId));
				this.firstY = event.getY(event.findPointerIndex(this.primaryPointerId));
				this.secondX = event.getX(event.findPointerIndex(this.secondaryPointerId));
				this.secondY = event.getY(event.findPointerIndex(this.secondaryPointerId));

				this.span = (float) Math.sqrt(Math.pow(Math.abs(this.firstX - this.secondX), 2) + Math.pow(Math.abs(this.firstY - this.secondY), 2));

				// Spreading from 100 to 120 px gives a delta of 1.2 and adds 0.2 to the scale.
				// Closing from 120 to 100 also gives 1.2 and subtracts 0.2. Equal spans leave the
				// scale unchanged.
				if (this.lastSpan < this.span) {
					this.scaleDelta = this.span / this.lastSpan;
					this.scale += (this.scaleDelta - 1);
					this.lastSpan = this.span;
				} else if (this.lastSpan > this.span) {
					this.scaleDelta = this.lastSpan / this.span;
					this.scale -= (this.scaleDelta - 1);
					this.lastSpan = this.span;
				}

				// Clamps from below only. With the default minScale of 1.0, pinching in never
				// shrinks past the starting size.
				this.scale = (this.scale >= this.minScale ? this.scale : this.minScale);

				if (this.listener != null) {
					this.listener.onScale(this);
				}
			}
			break;

		default:
			break;
		}

		// Returns true for every action, so the caller's view keeps receiving the rest of the
		// gesture.
		return true;
	}

	public void setMinScale(float min) {
		this.minScale = min;
	}
}
