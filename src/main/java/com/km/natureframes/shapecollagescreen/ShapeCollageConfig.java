/*
 * Holds static settings for the shape collage screen: a default width and height of 500, and two
 * constant integer arrays of the same length, 18 entries each.
 */
package com.km.natureframes.shapecollagescreen;

public class ShapeCollageConfig {

	/**
	 * These are public and not final, so any caller can change them for every later reader.
	 */
	public static int defaultWidth = 500, defaultHeight = 500;

	public static final int[] iconResIds = { 2131231140, 2131231142,
			2131231143, 2131231144, 2131231145, 2131231146, 2131231147,
			2131231130, 2131231131, 2131231132, 2131231133, 2131231134,
			2131231135, 2131231136, 2131231137, 2131231138, 2131231139,
			2131231141 };

	public static final int[] iconSelectedResIds = { 2131558411, 2131558413,
			2131558414, 2131558415, 2131558416, 2131558417, 2131558418,
			2131558401, 2131558402, 2131558403, 2131558404, 2131558405,
			2131558406, 2131558407, 2131558408, 2131558409, 2131558410,
			2131558412 };

}
