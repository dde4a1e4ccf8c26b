package com.km.natureframes.cutpaste.util.utils;

/**
 * Told when a background texture is chosen in the cut and paste editor's texture menu.
 */
public interface StickerActionListener {
    /**
     * textureResId is a drawable resource id, as setBackgroundTexture expects.
     */
    void onTextureSelected(int textureResId);
}
