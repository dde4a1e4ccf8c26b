package com.km.natureframes.shapecollagescreen;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.natureframes.utils.BitmapSticker;

/**
 * A sticker or a text picture on the shape collage. Its delete spot is its top-right corner.
 */
public class PhotoSticker extends BitmapSticker {
	private final int width;
	private final int height;
	private final float deleteRadius;

	/**
	 * The natural size is kept; the sticker's scales are applied on each hit test.
	 */
	public PhotoSticker(Bitmap bitmap, Resources res) {
		super(bitmap, res);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// 24 dp touch radius, for example 72 px at density 3.
		deleteRadius = 24 * res.getDisplayMetrics().density;
	}

	public boolean isTouchOnDelete(float x, float y) {
		// The top-right corner of the scaled picture, turned about its centre.
		float cornerX = width * getScaleX() / 2, cornerY = -height * getScaleY() / 2;
		double cos = Math.cos(getRotation()), sin = Math.sin(getRotation());
		double spotX = getPosX() + cornerX * cos - cornerY * sin;
		double spotY = getPosY() + cornerX * sin + cornerY * cos;
		// Inclusive: a touch exactly deleteRadius away still counts.
		return Math.hypot(x - spotX, y - spotY) <= deleteRadius;
	}
}
