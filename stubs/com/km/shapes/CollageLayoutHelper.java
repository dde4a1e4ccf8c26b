package com.km.shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Replacement for the maker's shape library (not to be had): fits what each loaded shape fills to
 * the largest square centred in the collage view, as the view clips its photos to that square.
 */
public class CollageLayoutHelper {

	public CollageLayoutHelper(Context context) {
	}

	public void build(int viewWidth, int viewHeight) {
		int side = Math.min(viewWidth, viewHeight);
		RectF square = new RectF((viewWidth - side) / 2f, (viewHeight - side) / 2f,
				(viewWidth + side) / 2f, (viewHeight + side) / 2f);
		for (Path path : ShapePaths.paths) {
			Matrix matrix = new Matrix();
			matrix.setRectToRect(filledBounds(path), square, Matrix.ScaleToFit.CENTER);
			path.transform(matrix);
		}
	}

	/** The bounds of what the path fills: computeBounds would count its curves' control points. */
	private static RectF filledBounds(Path path) {
		float[] points = path.approximate(0.1f);
		RectF bounds = new RectF(points[1], points[2], points[1], points[2]);
		for (int i = 4; i < points.length; i += 3) {
			bounds.union(points[i], points[i + 1]);
		}
		return bounds;
	}
}
