/*
 * Static lookup tables for the designer frames, kept as parallel arrays where one index from 0 to
 * 5 picks the same frame in each table: frame and mask drawables, background drawable, photo slot
 * and frame size. FramePagerAdapter and FrameSelectionForDesignerFrame read them by that index,
 * and the shared selectedUris list is seeded from defaultUris when empty.
 */
package com.km.natureframes.designerframe;

import com.km.natureframes.R;

import java.util.ArrayList;

public class FrameData {

	/**
	 * Masks are drawn with DST_OUT to cut the photo hole, so their order must match frameIds and
	 * natureIds.
	 */
	public static final int[] maskIds = { R.drawable.frameportrait3_black_94x_81y,
			R.drawable.framelandscape3_black_261x_94y,R.drawable.framelandscape1_black_16x_12y,
			R.drawable.frameportrait1_black_73x_46y, R.drawable.frameportrait2_black_212x_237y,
			R.drawable.framelandscape2_black_85x_76y};
	
	public static final int[] frameIds = { R.drawable.frameportrait3_94x_81y,
			R.drawable.framelandscape3_261x_94y,R.drawable.framelandscape1_16x_12y,
			R.drawable.frameportrait1_73x_46y, R.drawable.frameportrait2_212x_237y,
			R.drawable.framelandscape2_85x_76y};

	public static final int[] natureIds = {
			R.drawable.nature01, R.drawable.nature02,R.drawable.nature03,
			R.drawable.nature06,R.drawable.naturewall1,R.drawable.naturewall4,

	};
	
/**
 * Each entry holds one slot as {centre x, centre y, width, height}; composeFrame halves the last
 * two, so entry 0 spans x 228 to 622 and y 91.5 to 324.5 before the scale factor shrinks it.
 */
static float[][][] primaryRects = {{{425,208,394,233}}, {{446,270,273,238}},{{281,310,281,318}},
	{{184,264,339,287}}, {{244,555,290,263}},{{244,428,260,319}}};

static float[][][] secondaryRects = {{{425,208,394,233}}, {{446,270,273,238}},{{281,310,281,318}},
	{{184,264,339,287}}, {{244,555,290,263}},{{244,428,260,319}}};

	public static ArrayList<String> selectedUris = new ArrayList<String>();
	public static String[] defaultUris = { "drawable://2131231176",
		"drawable://2131231177","drawable://2131231178",
		"drawable://2131231181","drawable://2131231193",
			    "drawable://2131231196"};

	public static final int[][] photoBounds = { { 100, 160, 100, 5 },
		{ 204, 240, 70, 35 },
		{ 410, 250, 80, 40 },
		{ 360, 960, 80, 40 },
		{ 400, 860, 100, 40 },
		{ 386, 960, 80, 40 }

};
	
	public static final int[][] textBounds = {{ 630,320, 65, 40 },
		{ 630, 320, 65, 40 },
		{650,150,80,40 },
		{250,340,80,40 },
		{750,150,80,40 },
		{380,600,80,40 },


};

/**
 * These are {width, height} pairs; entries 0 to 3 are wider than tall, matching the CENTER_CROP
 * pages and the indices openSelectedFrame sends to the landscape editor.
 */
public static final int[][] frameSizes = {{854,480},{854,480},{854,480}, {854,480},{480,800},{480,854}};

	private static final int[][][] rectGroups = { photoBounds, textBounds };
	private static final int[][][] defaultRectGroup = { photoBounds };

	/**
	 * Maps a background drawable to the slot list at its natureIds index; any other id yields
	 * null, and composeFrame indexes the result directly, so only natureIds entries may be passed.
	 */
	public static float[][] getSecondaryRects(int backgroundId) {

		float[][] rects = null;
		switch (backgroundId) {
		case R.drawable.nature01:
			rects = secondaryRects[0];
			break;
		case R.drawable.nature02:
			rects = secondaryRects[1];
			break;
		case R.drawable.nature03:
			rects = secondaryRects[2];
			break;
		case R.drawable.nature06:
			rects = secondaryRects[3];
			break;
		case R.drawable.naturewall1:
			rects = secondaryRects[4];
			break;
			
		case R.drawable.naturewall4:
			rects = secondaryRects[5];
			break;

		}
		return rects;
		
	}
	public static float[][] getPrimaryRects(int backgroundId) {

		float[][] rects = null;
		switch (backgroundId) {
		case R.drawable.nature01:
			rects = primaryRects[0];
			break;
		case R.drawable.nature02:
			rects = primaryRects[1];
			break;
		case R.drawable.nature03:
			rects = primaryRects[2];
			break;
		case R.drawable.nature06:
			rects = primaryRects[3];
			break;
		case R.drawable.naturewall1:
			rects = primaryRects[4];
			break;
			
		case R.drawable.naturewall4:
			rects = primaryRects[5];
			break;

		}
		return rects;
		
	}
}
