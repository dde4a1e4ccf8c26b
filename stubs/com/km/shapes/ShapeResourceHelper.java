package com.km.shapes;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Replacement for the maker's shape library (not to be had): builds the shape named by a shape
 * icon resource (shape_heart, shape_star, ...) as a Path in a 100x100 box and adds it to
 * ShapePaths.paths.
 */
public class ShapeResourceHelper {

	public static void loadShape(Context context, int resId) {
		String name = context.getResources().getResourceEntryName(resId);
		Path path = new Path();
		switch (name) {
		case "shape_heart":
			path.moveTo(50, 100);
			path.lineTo(7.3f, 47.7f);
			path.arcTo(new RectF(0, 5, 50, 55), 135, 225);
			path.arcTo(new RectF(50, 5, 100, 55), 180, 225);
			path.close();
			break;
		case "shape_circle":
			path.addCircle(50, 50, 50, Path.Direction.CW);
			break;
		case "shape_square":
			path.addRect(0, 0, 100, 100, Path.Direction.CW);
			break;
		case "shape_rounded_square":
			path.addRoundRect(new RectF(0, 0, 100, 100), 20, 20, Path.Direction.CW);
			break;
		case "shape_oval":
			path.addOval(new RectF(0, 20, 100, 80), Path.Direction.CW);
			break;
		case "shape_triangle":
			star(path, 3, 1);
			break;
		case "shape_diamond":
			star(path, 4, 1);
			break;
		case "shape_pentagon":
			star(path, 5, 1);
			break;
		case "shape_hexagon":
			star(path, 6, 1);
			break;
		case "shape_octagon":
			star(path, 8, 1);
			break;
		case "shape_star":
			star(path, 5, 0.4f);
			break;
		case "shape_star6":
			star(path, 6, 0.58f);
			break;
		case "shape_burst":
			star(path, 12, 0.75f);
			break;
		case "shape_cross":
			float[] cross = { 35, 0, 65, 0, 65, 35, 100, 35, 100, 65, 65, 65, 65, 100, 35, 100, 35, 65, 0, 65, 0, 35, 35, 35 };
			path.moveTo(cross[0], cross[1]);
			for (int i = 2; i < cross.length; i += 2) {
				path.lineTo(cross[i], cross[i + 1]);
			}
			path.close();
			break;
		case "shape_arch":
			path.moveTo(0, 100);
			path.arcTo(new RectF(0, 0, 100, 100), 180, 180);
			path.lineTo(100, 100);
			path.close();
			break;
		case "shape_drop":
			path.moveTo(50, 0);
			path.cubicTo(100, 55, 85, 100, 50, 100);
			path.cubicTo(15, 100, 0, 55, 50, 0);
			break;
		case "shape_flower":
			for (int i = 0; i < 6; i++) {
				double angle = Math.PI * i / 3;
				path.addCircle(50 + 25 * (float) Math.cos(angle), 50 + 25 * (float) Math.sin(angle), 25, Path.Direction.CW);
			}
			path.addCircle(50, 50, 25, Path.Direction.CW);
			break;
		case "shape_leaf":
			path.moveTo(50, 0);
			path.quadTo(100, 50, 50, 100);
			path.quadTo(0, 50, 50, 0);
			break;
		}
		ShapePaths.paths.add(path);
	}

	/** A star of the given points around (50,50), first point up; innerRatio 1 gives a polygon. */
	private static void star(Path path, int points, float innerRatio) {
		for (int i = 0; i < points * 2; i++) {
			double angle = Math.PI * i / points - Math.PI / 2;
			float radius = i % 2 == 0 ? 50 : 50 * innerRatio;
			float x = 50 + radius * (float) Math.cos(angle), y = 50 + radius * (float) Math.sin(angle);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
	}
}
