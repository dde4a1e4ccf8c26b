package com.km.natureframes.cutpaste.util.utils;

/**
 * A saved cut-out: its file path and when it was written.
 */
public class StickerFile {

    private String path;
    /**
     * Milliseconds as File.lastModified gives them (0 when unknown); StickerFileComparator orders
     * by it.
     */
    private long lastModified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
