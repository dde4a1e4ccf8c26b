package com.km.shapes;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the maker's shape library (not to be had): the outline of the shape loaded last
 * by ShapeResourceHelper, in view coordinates once CollageLayoutHelper has built it.
 */
public class ShapePaths {

	public static List<Path> paths = new ArrayList<Path>();
}
