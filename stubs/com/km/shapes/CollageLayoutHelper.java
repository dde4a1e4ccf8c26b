package com.km.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Replacement for the maker's shape library (not to be had): fits the loaded shapes to the largest
 * square centred in the collage view, as the view clips its photos to that square.
 */
public class CollageLayoutHelper {

	public CollageLayoutHelper(Context context) {
	}

	public void build(int viewWidth, int viewHeight) {
		int side = Math.min(viewWidth, viewHeight);
		RectF square = new RectF((viewWidth - side) / 2f, (viewHeight - side) / 2f,
				(viewWidth + side) / 2f, (viewHeight + side) / 2f);
		for (Path path : ShapePaths.paths) {
			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			Matrix matrix = new Matrix();
			matrix.setRectToRect(bounds, square, Matrix.ScaleToFit.CENTER);
			path.transform(matrix);
		}
	}
}
