/*
 * Value holder for one circular hole in a frame, in the frame's pixel coordinates: a center, a
 * radius and a spread. In FrameLayouts.buildFrames the hole's bounding square reaches radius plus
 * spread from the center on each side.
 */
package com.km.natureframes.frames;

public class FrameHole {
    private float spread;
    private float radius;
    private float centerX;
    private float centerY;

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getSpread() {
        return spread;
    }

    public void setSpread(float spread) {
        this.spread = spread;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }
}
