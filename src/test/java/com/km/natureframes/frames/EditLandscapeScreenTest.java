/*
 * Plugs the landscape editor into the shared EditorTest cases. open refills the frame backgrounds
 * and launches EditLandscapeScreen on frame index 0 under the landscape qualifier. The hooks read
 * DrawViewLandScape's add buttons, rotated hole bounds and item list, and one extra test checks
 * the proportions of a placed photo.
 */
package com.km.natureframes.frames;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.km.natureframes.EditLandscapeScreen;
import com.km.natureframes.R;
import com.km.natureframes.textoverimageview.DrawViewLandScape;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.textoverimageview.ImageSticker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** The landscape editor, opened on the first frame (nature01) as the frame picker opens it. */
@Config(qualifiers = "land")
public class EditLandscapeScreenTest extends EditorTest {

    @Override
    Activity open() {
        // backgroundPaths is a static list, so it is cleared and refilled from backgroundUris on
        // every open; otherwise entries left by earlier tests would stay in it.
        FrameLayouts.backgroundPaths.clear();
        Collections.addAll(FrameLayouts.backgroundPaths, FrameLayouts.backgroundUris);
        return Robolectric.buildActivity(EditLandscapeScreen.class, new Intent().putExtra("frameindex", 0)).setup().get();
    }

    /**
     * Fitted to the hole's height, a 300x200 photo reaches 0.75 heights either side of the centre.
     * So a point 0.7 heights right of centre lies on it and a point 0.8 heights right does not.
     */
    @Test
    public void widePhotoKeepsItsProportionsInTheHole() throws Exception {
        RectF hole = hole();
        ImageOverlay photo = addPhoto(); // 300x200, so its area is 1.5 times as wide as the hole is high
        assertTrue(photo.containsPoint(hole.centerX() + hole.height() * 0.7f, hole.centerY()));
        assertFalse(photo.containsPoint(hole.centerX() + hole.height() * 0.8f, hole.centerY()));
    }

    @Override
    int frameColor() {
        return 0xFF2E7D32;
    }

    @Override
    ImageSticker addButton() {
        return ((DrawViewLandScape) view).addButtons.get(0);
    }

    @Override
    RectF hole() {
        // Slot 0 with its rotation applied, in view coordinates.
        return ((DrawViewLandScape) view).getRotatedBounds(0);
    }

    @Override
    List<Object> images() {
        return ((DrawViewLandScape) view).getImages();
    }

    /**
     * Opens the drawing panel, taps the third swatch of the colour row and confirms with OK.
     */
    @Override
    void pickRedBrush() {
        editor.findViewById(R.id.tv_drawonimage).performClick();
        ((ViewGroup) editor.findViewById(R.id.drawonphotolib_colors)).getChildAt(2).performClick();
        editor.findViewById(R.id.drawonphotolib_ok).performClick();
    }

    @Override
    void styleSelected(int[] params) {
        ((DrawViewLandScape) view).placeStickerAt(editor, false, params);
    }
}
