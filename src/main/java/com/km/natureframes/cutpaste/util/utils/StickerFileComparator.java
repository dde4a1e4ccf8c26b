/*
 * Sorts saved cut-outs newest first by comparing second's lastModified to first's, so larger times
 * come earlier.
 */
package com.km.natureframes.cutpaste.util.utils;

import java.util.Comparator;

/**
 * Orders saved cut-outs newest first.
 */
public class StickerFileComparator implements Comparator<StickerFile> {

    @Override
    public int compare(StickerFile first, StickerFile second) {
        return Long.compare(second.getLastModified(), first.getLastModified());
    }
}
