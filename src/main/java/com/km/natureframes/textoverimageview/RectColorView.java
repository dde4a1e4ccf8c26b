/*
 * Fills its whole area with one color, set by setColor, before the normal View drawing.
 */
package com.km.natureframes.textoverimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class RectColorView extends View {

	/**
	 * -1 is 0xFFFFFFFF, opaque white.
	 */
	private int color = -1;
	public RectColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		
	}

	public RectColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public RectColorView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	canvas.drawColor( color);
		super.onDraw(canvas);
	}
	
	public void setColor(int rgb) {
		color = rgb;
		invalidate();
	}

}
