package com.km.gallerywithstickerlibrary.gallery;

/**
 * Replacement for the maker's gallery library (not to be had): the extras the photo picker reads.
 * Callers also put the literals "multi_selection" (boolean) and "max" (int); the picker returns
 * "path" (one file) or "arrayImage" (a list of files).
 */
public class GalleryConstants {

	/** String: title shown in the picker's header. */
	public static final String EXTRA_TITLE = "gallery_title";
	/** int: drawable id of the screen's background. */
	public static final String EXTRA_BACKGROUND = "gallery_background";
	/** int: drawable id of the done button (multiple selection). */
	public static final String EXTRA_DONE_BUTTON = "gallery_done_button";
	/** boolean: false hides the header. */
	public static final String EXTRA_SHOW_HEADER = "gallery_show_header";
	/** boolean: a camera tile; this replacement offers none. */
	public static final String EXTRA_SHOW_CAMERA = "gallery_show_camera";
	/** boolean: extra picker options; this replacement offers none. */
	public static final String EXTRA_OPTION_ENABLED = "gallery_option_enabled";
}
