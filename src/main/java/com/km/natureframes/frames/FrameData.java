/*
 * Mutable holder for one photo frame: the background image path, the frame's pixel width and
 * height, its circular holes and the bounding rects of those holes. FrameLayouts fills it, and
 * FramePagerAdapter reads the path and size.
 */
package com.km.natureframes.frames;

import android.graphics.Rect;

import java.util.List;

public class FrameData {

    private List<FrameHole> holes;
    private int width;
    private int height;
    private String imagePath;
    /**
     * Kept apart from holes: a hole whose rect has no area is left out of this list, so it can be
     * shorter than holes and its indexes need not match.
     */
    private List<Rect> rects;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public void setRects(List<Rect> rects) {
        this.rects = rects;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public List<FrameHole> getHoles() {
        return holes;
    }

    public void setHoles(List<FrameHole> holes) {
        this.holes = holes;
    }
}
