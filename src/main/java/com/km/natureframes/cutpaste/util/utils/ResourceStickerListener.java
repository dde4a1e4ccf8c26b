package com.km.natureframes.cutpaste.util.utils;

/**
 * Receives a sticker chosen as a drawable resource (FacebookCoverActivity implements it).
 */
public interface ResourceStickerListener {
    void onStickerResourceSelected(int resId);
}
