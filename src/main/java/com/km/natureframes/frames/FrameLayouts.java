/*
 * Static tables describe the frame backgrounds and where their holes sit, and three builders turn
 * them, or a given size, into FrameData. buildFrames matches each entry of backgroundPaths by
 * index with a row of frameSizes and with one row from each of areaLayoutsA and areaLayoutsB, one
 * row per hole. buildFrame and buildFrameWithBackgrounds place one or two holes from a width and
 * height alone, at fixed fractions of the frame. backgroundPaths, backgroundUris and previewUris
 * are public, mutable static state, so their contents are shared by every caller.
 */
package com.km.natureframes.frames;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.km.natureframes.R;

import java.util.ArrayList;
import java.util.List;

public class FrameLayouts {

    /**
     * Ten drawable resource ids, in order from nature01 to nature10; none of the builders here
     * reads this array.
     */
    public static final int[] backgroundDrawables = new int[]{
            R.drawable.nature01,
            R.drawable.nature02,
            R.drawable.nature03,
            R.drawable.nature04,
            R.drawable.nature05,
            R.drawable.nature06,
            R.drawable.nature07,
            R.drawable.nature08,
            R.drawable.nature09,
            R.drawable.nature10,
    };
    public static String[] backgroundUris = new String[]{
            "drawable://2131231176", "drawable://2131231177",
            "drawable://2131231178", "drawable://2131231179",
            "drawable://2131231180", "drawable://2131231181",
            "drawable://2131231182", "drawable://2131231183",
            "drawable://2131231184", "drawable://2131231185",
            "http://cdn.example/natureframes/nature11.jpg",
            "http://cdn.example/natureframes/nature12.jpg",
            "http://cdn.example/natureframes/nature13.jpg",
            "http://cdn.example/natureframes/nature14.jpg",
            "http://cdn.example/natureframes/nature15.jpg",
            "http://cdn.example/natureframes/nature16.jpg",
            "http://cdn.example/natureframes/nature17.jpg",
            "http://cdn.example/natureframes/nature18.jpg",
            "http://cdn.example/natureframes/nature19.jpg",
            "http://cdn.example/natureframes/nature20.jpg",
            "http://cdn.example/natureframes/nature21.jpg",
            "http://cdn.example/natureframes/nature22.jpg",
            "http://cdn.example/natureframes/nature23.jpg",
            "http://cdn.example/natureframes/nature24.jpg",
            "http://cdn.example/natureframes/nature25.jpg",
            "http://cdn.example/natureframes/nature26.jpg",
            "http://cdn.example/natureframes/nature27.jpg",
            "http://cdn.example/natureframes/nature28.jpg",
            "http://cdn.example/natureframes/nature29.jpg",
            "http://cdn.example/natureframes/nature30.jpg",
            "http://cdn.example/natureframes/nature31.jpg",
            "http://cdn.example/natureframes/nature32.jpg",
            "http://cdn.example/natureframes/nature33.jpg",
            "http://cdn.example/natureframes/nature34.jpg",
            "http://cdn.example/natureframes/nature35.jpg",
            "http://cdn.example/natureframes/nature36.jpg",
            "http://cdn.example/natureframes/nature37.jpg",
            "http://cdn.example/natureframes/nature38.jpg",
            "http://cdn.example/natureframes/nature39.jpg",
    };
    /**
     * Holds the same 39 entries as backgroundUris, in the same order.
     */
    public static String[] previewUris = new String[]{
            "drawable://2131231176", "drawable://2131231177",
            "drawable://2131231178", "drawable://2131231179",
            "drawable://2131231180", "drawable://2131231181",
            "drawable://2131231182", "drawable://2131231183",
            "drawable://2131231184", "drawable://2131231185",
            "http://cdn.example/natureframes/nature11.jpg",
            "http://cdn.example/natureframes/nature12.jpg",
            "http://cdn.example/natureframes/nature13.jpg",
            "http://cdn.example/natureframes/nature14.jpg",
            "http://cdn.example/natureframes/nature15.jpg",
            "http://cdn.example/natureframes/nature16.jpg",
            "http://cdn.example/natureframes/nature17.jpg",
            "http://cdn.example/natureframes/nature18.jpg",
            "http://cdn.example/natureframes/nature19.jpg",
            "http://cdn.example/natureframes/nature20.jpg",
            "http://cdn.example/natureframes/nature21.jpg",
            "http://cdn.example/natureframes/nature22.jpg",
            "http://cdn.example/natureframes/nature23.jpg",
            "http://cdn.example/natureframes/nature24.jpg",
            "http://cdn.example/natureframes/nature25.jpg",
            "http://cdn.example/natureframes/nature26.jpg",
            "http://cdn.example/natureframes/nature27.jpg",
            "http://cdn.example/natureframes/nature28.jpg",
            "http://cdn.example/natureframes/nature29.jpg",
            "http://cdn.example/natureframes/nature30.jpg",
            "http://cdn.example/natureframes/nature31.jpg",
            "http://cdn.example/natureframes/nature32.jpg",
            "http://cdn.example/natureframes/nature33.jpg",
            "http://cdn.example/natureframes/nature34.jpg",
            "http://cdn.example/natureframes/nature35.jpg",
            "http://cdn.example/natureframes/nature36.jpg",
            "http://cdn.example/natureframes/nature37.jpg",
            "http://cdn.example/natureframes/nature38.jpg",
            "http://cdn.example/natureframes/nature39.jpg",
    };
    /**
     * One {width, height} row per background, 39 rows, all 854 by 480; buildFrames copies row i
     * into frame i.
     */
    public static final int[][] frameSizes = new int[][]{
            {854, 480}, {854, 480}, {854, 480}, {854, 480}, {854, 480},
            {854, 480}, {854, 480}, {854, 480}, {854, 480}, {854, 480},
            {854, 480}, {854, 480}, {854, 480}, {854, 480}, {854, 480},
            {854, 480}, {854, 480}, {854, 480}, {854, 480}, {854, 480},
            {854, 480}, {854, 480}, {854, 480}, {854, 480}, {854, 480},
            {854, 480}, {854, 480}, {854, 480}, {854, 480}, {854, 480},
            {854, 480}, {854, 480}, {854, 480}, {854, 480}, {854, 480},
            {854, 480}, {854, 480}, {854, 480}, {854, 480},
    };
    /**
     * Starts empty, so buildFrames returns an empty list until entries are added. buildFrames
     * indexes frameSizes and both area tables by the same position, so this list must hold no more
     * than their 39 rows. Otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public static ArrayList<String> backgroundPaths = new ArrayList<>();
    // Per background: center x, center y, radius, spread
    public static final int[][] areaLayoutsA = new int[][]{
            {700, 150, 100, 0},
            {140, 150, 100, 0},
            {700, 170, 100, 0},
            {140, 150, 100, 0},
            {600, 260, 100, 0},
            {150, 140, 100, 0},
            {140, 150, 100, 0},
            {140, 150, 100, 0},
            {150, 130, 100, 0},
            {150, 130, 100, 0},
            {135, 130, 100, 0},
            {140, 150, 100, 0},
            {130, 130, 100, 0},
            {130, 130, 100, 0},
            {150, 125, 100, 0},
            {650, 130, 100, 0},
            {150, 125, 100, 0},
            {150, 130, 100, 0},
            {700, 150, 100, 0},
            {640, 130, 100, 0},
            {140, 150, 100, 0},
            {250, 130, 100, 0},
            {700, 150, 100, 0},
            {140, 150, 100, 0},
            {140, 160, 100, 0},
            {250, 130, 100, 0},
            {700, 150, 100, 0},
            {250, 130, 100, 0},
            {140, 150, 100, 0},
            {250, 130, 100, 0},
            {250, 130, 100, 0},
            {140, 150, 100, 0},
            {250, 130, 100, 0},
            {700, 170, 100, 0},
            {250, 130, 100, 0},
            {250, 130, 100, 0},
            {140, 300, 100, 0},
            {250, 130, 100, 0},
            {700, 150, 100, 0},
    };
    /**
     * Second hole per background, with the same column order as areaLayoutsA. Every spread is 0,
     * and every radius is 100 except row 1, which is 110.
     */
    public static final int[][] areaLayoutsB = new int[][]{
            {430, 220, 100, 0},
            {700, 300, 110, 0},
            {300, 200, 100, 0},
            {700, 150, 100, 0},
            {140, 150, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {500, 300, 100, 0},
            {600, 200, 100, 0},
            {600, 200, 100, 0},
            {540, 200, 100, 0},
            {540, 200, 100, 0},
            {600, 200, 100, 0},
            {600, 200, 100, 0},
            {540, 200, 100, 0},
            {200, 200, 100, 0},
            {600, 200, 100, 0},
            {600, 200, 100, 0},
            {140, 150, 100, 0},
            {200, 130, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 350, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 350, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {140, 150, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {600, 300, 100, 0},
            {140, 150, 100, 0},
    };
    /**
     * Indexed as [hole][background][column]. Its length of two caps every frame from buildFrames
     * at two holes, however large numberOfTransparentArea is.
     */
    private static final int[][][] areaLayouts = new int[][][]{areaLayoutsA, areaLayoutsB};

    /**
     * Builds one FrameData per backgroundPaths entry, in list order, with up to
     * numberOfTransparentArea holes taken from areaLayouts. A count of 0 or less gives frames with
     * no holes, and 1 uses areaLayoutsA only.
     */
    public static List<FrameData> buildFrames(
            Context context, int numberOfTransparentArea) {

        Log.v("test loadFrames", "numberOfTransparentArea: " + numberOfTransparentArea);
        Log.v("test loadFrames", "mFrame_BG: " + backgroundPaths.size());
        Log.v("test loadFrames", "framesCordinate: " + areaLayouts.length);
        List<FrameData> frameList = new ArrayList<FrameData>();
        FrameData frameData = new FrameData();

        // For each background
        for (int currentBackground = 0; currentBackground < backgroundPaths.size(); currentBackground++) {
            // A fresh FrameData and fresh lists are made on each pass, so no frame shares holes or
            // rects with another.
            frameData = new FrameData();
            frameData.setImagePath(backgroundPaths.get(currentBackground));
            List<Rect> rectList = new ArrayList<>();
            List<FrameHole> holes = new ArrayList<>();
            // Cycle through holes
            for (int currentHole = 0; currentHole < (areaLayouts).length; currentHole++) {
                // Stops before hole index numberOfTransparentArea, so a count of 1 keeps only hole
                // 0.
                if (currentHole >= numberOfTransparentArea) {
                    break;
                }
                // For each hole of the background create the rect
                Rect rect = new Rect(areaLayouts[currentHole][currentBackground][0]
                        - (areaLayouts[currentHole][currentBackground][2] + areaLayouts[currentHole][currentBackground][3]), //left
                        areaLayouts[currentHole][currentBackground][1]
                                - (areaLayouts[currentHole][currentBackground][2] + areaLayouts[currentHole][currentBackground][3]), //top
                        areaLayouts[currentHole][currentBackground][0]
                                + (areaLayouts[currentHole][currentBackground][2] + areaLayouts[currentHole][currentBackground][3]), //right
                        areaLayouts[currentHole][currentBackground][1]
                                + (areaLayouts[currentHole][currentBackground][2] + areaLayouts[currentHole][currentBackground][3]));//bottom

                // The rect above is the square around the center with half-side radius plus
                // spread. For background 0, hole 0 reads {700, 150, 100, 0} and gives left 600,
                // top 50, right 800, bottom 250. Hole 1 reads {430, 220, 100, 0} and gives 330,
                // 120, 530, 320.
                FrameHole hole=new FrameHole();
                hole.setCenterX(areaLayouts[currentHole][currentBackground][0]);
                hole.setCenterY(areaLayouts[currentHole][currentBackground][1]);
                hole.setRadius(areaLayouts[currentHole][currentBackground][2]);
                hole.setSpread(areaLayouts[currentHole][currentBackground][3]);

                // The hole is added before the area check below, so a hole is kept even when its
                // rect is dropped. With the current tables every radius is positive, so every rect
                // is kept too.
                holes.add(hole);

                // Check that the rect have something to draw
                if (rect.width() > 0 && rect.height() > 0) {
                    rectList.add(rect);
                }
            }

            frameData.setHoles(holes);
            frameData.setRects(rectList);
            // The size comes from frameSizes at the same background index, not from the image
            // itself.
            frameData.setWidth(frameSizes[currentBackground][0]);
            frameData.setHeight(frameSizes[currentBackground][1]);
            frameList.add(frameData);
        }

        return frameList;
    }

    /**
     * Builds a single frame of size w by h around the given path, with one hole, or two when two
     * is true. The hole size is placed at fixed fractions of w and h.
     */
    public static FrameData buildFrame(Context context, int w, int h, String path, boolean two) {

        // Hole size is a quarter of the smaller side
        int size = Math.min(w, h) / 2 / 2;
        // Square of side size whose top-left is at 30% of each side. For w 854 and h 480, size is
        // 120 and the rect spans 256..376 by 144..264, with center 316, 204.
        Rect r=new Rect((int) (w * 0.3f),
                (int) (h * 0.3f),
                (int) (w * 0.3f) + size,
                (int) (h * 0.3f) + size);

        List<Rect> rectList = new ArrayList<Rect>();
        FrameData frameData = new FrameData();
        frameData.setImagePath(path);

                List<FrameHole> holes = new ArrayList<>();

                FrameHole hole=new FrameHole();
                hole.setCenterX(r.centerX());
                hole.setCenterY(r.centerY());
                // The radius is half the square's side, so for the 854 by 480 example it is 60 and
                // the circle fits the rect exactly.
                hole.setRadius(size / 2);
                hole.setSpread(0);

                holes.add(hole);
                if (r.width() > 0 && r.height() > 0) {
                    rectList.add(r);
                }
        if(two) {
            // The second rect is centered horizontally, 4 * size wide and size tall. For 854 by
            // 480 it spans 187..667 by 144..264. Portrait 480 by 854 uses 40% of the height
            // instead and gives 0..480 by 341..461.
            if (w > h) {
                r=new Rect((int) (w * 0.5f) - ( 2 * size),
                        (int) (h * 0.3f),
                        (int) (w * 0.5f) + ( 2 * size),
                        (int) ((h * 0.3f) + size));
            } else {
                r=new Rect((int) (w * 0.5f) - (size * 2),
                        (int) (h * 0.4f),
                        (int) (w * 0.5f) + (2 * size),
                        (int) ((h * 0.4f) + size));
            }

                // The center comes from the wide rect, but the radius is still size / 2, so this
                // circle covers only the middle of its rect.
                FrameHole secondHole=new FrameHole();
                secondHole.setCenterX(r.centerX());
                secondHole.setCenterY(r.centerY());
                secondHole.setRadius(size / 2);
                secondHole.setSpread(0);
                holes.add(secondHole);

            // Check that the rect have something to draw
            if (r.width() > 0 && r.height() > 0) {
                rectList.add(r);
            }
        }
        frameData.setHoles(holes);
        frameData.setRects(rectList);
        frameData.setWidth(w);
        frameData.setHeight(h);

        return frameData;
    }

    /**
     * Like buildFrame but with larger holes based on a third of the longer side. The image path is
     * taken from backgroundPaths instead, and it stays null when that list is empty.
     */
    public static FrameData buildFrameWithBackgrounds(Context context, int w, int h, String path,
                                                boolean two) {
        int size;
        Rect r;
        if (w > h) {
            // Example: w 854, h 480 gives w / 3 = 284 and size 198; the first rect spans 85..283
            // by 96..294, a square of side size.
            size = (int) (0.7f * ((w / 3)));
            r = new Rect((int) (w * 0.1f), (int) (h * 0.2f), (int) (w * 0.1f) + size,
                    (int) (h * 0.2f) + size);
        } else {
            // Portrait case: for w 480 and h 854, size is 198 and the rect spans 96..492 by
            // 85..283, twice as wide as it is tall.
            size = (int) (0.7f * ((h / 3)));
            r = new Rect((int) (w * 0.2f), (int) (h * 0.1f), size * 2 + (int) (w * 0.2f),
                    (int) (h * 0.1f) + size);
        }
        FrameData data = new FrameData();

        // The last background path is the one kept
        for (int currentBackground = 0; currentBackground < backgroundPaths.size(); currentBackground++) {
            data.setImagePath(backgroundPaths.get(currentBackground));
        }

        List<Rect> rectList = new ArrayList<>();
        List<FrameHole> holes = new ArrayList<>();

            FrameHole hole = new FrameHole();
            hole.setCenterX(r.centerX());
            hole.setCenterY(r.centerY());
            // For the 854 by 480 example the radius is 99, half of size 198.
            hole.setRadius(size / 2);
            hole.setSpread(0);

            holes.add(hole);

            if (r.width() > 0 && r.height() > 0) {
                rectList.add(r);
            }

        if(two) {
            // Uses the same placement as buildFrame but with this method's larger size. For 854 by
            // 480 with size 198, the rect spans 31..823 by 144..342. In portrait 480 by 854 the
            // left edge is 240 - 396 = -156, but the width stays positive, so the rect is still
            // kept.
            if (w > h) {
                r=new Rect((int) (w * 0.5f) - ( 2 * size),
                        (int) (h * 0.3f),
                        (int) (w * 0.5f) + ( 2 * size),
                        (int) ((h * 0.3f) + size));
            } else {
                r=new Rect((int) (w * 0.5f) - (size * 2),
                        (int) (h * 0.4f),
                        (int) (w * 0.5f) + (2 * size),
                        (int) ((h * 0.4f) + size));
            }

            FrameHole secondHole=new FrameHole();
            secondHole.setCenterX(r.centerX());
            secondHole.setCenterY(r.centerY());
            secondHole.setRadius(size / 2);
            secondHole.setSpread(0);
            holes.add(secondHole);

            // Check that the rect have something to draw
            if (r.width() > 0 && r.height() > 0) {
                rectList.add(r);
            }

        }
        // The holes list gets one entry per hole whatever the rect areas are, so it can be longer
        // than the rects list.
        data.setHoles(holes);
        data.setRects(rectList);
        data.setWidth(w);
        data.setHeight(h);

        return data;
    }
}
