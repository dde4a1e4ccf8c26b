package com.km.textartlib;

/**
 * Replacement for the maker's text art library (not to be had): the extras TextArtLibActivity
 * reads (drawable ids unless noted). The activity returns the rendered PNG's path in "textimgurl".
 */
public class TextArtConstants {

	/** int: texture drawable (some callers put it under the literal key). */
	public static final String EXTRA_TEXTURE = "selectedTextureResId";
	public static final String EXTRA_DONE_ICON = "textart_done_icon";
	public static final String EXTRA_BACK_ICON = "textart_back_icon";
	public static final String EXTRA_TAB_SELECTED_BACKGROUND = "textart_tab_selected_background";
	public static final String EXTRA_TAB_INDICATOR = "textart_tab_indicator";
	public static final String EXTRA_SEEKBAR_THUMB = "textart_seekbar_thumb";
	public static final String EXTRA_SEEKBAR_BACKGROUND = "textart_seekbar_background";
	public static final String EXTRA_SCREEN_BACKGROUND = "textart_screen_background";
	/** boolean: a choice of several textures; this replacement offers none. */
	public static final String EXTRA_MULTIPLE_TEXTURES = "textart_multiple_textures";
	/** boolean: a hint screen; this replacement shows none. */
	public static final String EXTRA_SHOW_HINT = "textart_show_hint";
}
