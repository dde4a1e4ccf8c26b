package com.km.natureframes.cutpaste.util.utils;

/**
 * Told when a sticker given as a drawable resource is chosen.
 */
public interface ResourceStickerListener {
    /**
     * resId is a drawable resource id, not a bitmap or a file path.
     */
    void onStickerResourceSelected(int resId);
}
