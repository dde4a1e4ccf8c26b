/*
 * Runs the shared editor cases on the portrait EditScreen, opened with a generated 400x640 PNG of
 * colour PAGE passed as the url extra, so the frame colour is PAGE. The hooks read DrawView's
 * stamps, item rectangles and images. Two extra tests check that adding a photo leaves the page's
 * on-screen clip and the pixels outside the hole unchanged. They also check that destroying a
 * frame-based editor first does not keep the searched page from showing.
 */
package com.km.natureframes.frames;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.km.natureframes.EditScreen;
import com.km.natureframes.R;
import com.km.natureframes.textoverimageview.DrawView;
import com.km.natureframes.textoverimageview.ImageSticker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/** The portrait editor, opened as the photo search opens it: with a portrait photo as the frame. */
public class EditScreenTest extends EditorTest {
    /**
     * The colour the page PNG is filled with; reading it back from a render shows that the page
     * itself is drawn.
     */
    static final int PAGE = 0xFF336699;

    @Override
    Activity open() throws Exception {
        // Only the file path goes into the intent; png writes the image to the Camera folder
        // first.
        Intent intent = new Intent().putExtra("url", png("page.png", 400, 640, PAGE).getPath());
        return Robolectric.buildActivity(EditScreen.class, intent).setup().get();
    }

    /**
     * Runs on a fixed 360x640 dp screen. The clip is copied before the photo is added, because
     * clipRect is read again afterwards. Pixels just left of the hole and near the right edge must
     * stay the same, while a point 4 px inside the hole's right side must turn red.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pageAndItsHoleStayInPlaceWhenAPhotoIsAdded() throws Exception {
        DrawView page = (DrawView) view;
        Rect clip = new Rect(page.clipRect);
        assertTrue(clip.left < 0); // the page is fitted by height, wider than the view
        RectF hole = new RectF(hole());
        int y = (int) hole.centerY();
        Bitmap before = render();
        addPhoto();
        Bitmap after = render();
        Rect shown = new Rect(page.clipRect);
        // Both rectangles are cut to the view's bounds, so only the part of the page that is on
        // screen is compared.
        clip.intersect(0, 0, view.getWidth(), view.getHeight());
        shown.intersect(0, 0, view.getWidth(), view.getHeight());
        assertEquals(clip, shown);
        for (int x : new int[] {(int) hole.left - 4, view.getWidth() - 3}) {
            assertEquals(before.getPixel(x, y), after.getPixel(x, y));
        }
        assertClose(RED, after.getPixel((int) hole.right - 4, y));
    }

    /**
     * Opens and destroys a frame-based EditScreen first, so whatever that session leaves behind is
     * still in place when the url-based editor opens. The page colour must still appear at (5, 5).
     */
    @Test
    public void searchedPhotoIsShownAfterAFrameWasEdited() throws Exception {
        FrameLayouts.backgroundPaths.clear();
        Collections.addAll(FrameLayouts.backgroundPaths, FrameLayouts.backgroundUris);
        ActivityController<EditScreen> framed = Robolectric.buildActivity(EditScreen.class, new Intent().putExtra("frameindex", 0)).setup();
        settle();
        framed.destroy();
        // editor and view are reassigned because openEditor already opened one editor for this
        // test; render must draw the new view.
        editor = open();
        settle();
        view = editor.findViewById(R.id.drawView);
        assertEquals(PAGE, render().getPixel(5, 5));
    }

    @Override
    int frameColor() {
        return PAGE;
    }

    @Override
    ImageSticker addButton() {
        return ((DrawView) view).stamps.get(0);
    }

    @Override
    RectF hole() {
        return ((DrawView) view).getItemRect(0);
    }

    @Override
    List<Object> images() {
        return ((DrawView) view).getImages();
    }

    @Override
    void pickRedBrush() {
        editor.findViewById(R.id.tv_drawonimage).performClick();
        // This editor shows its colours in an alert dialog. The first child of the dialog's
        // content holds the swatches, and tapping the third one needs no confirm step.
        ViewGroup content = (ViewGroup) org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();
    }

    @Override
    void styleSelected(int[] params) {
        ((DrawView) view).placeStickerAt(editor, false, params);
    }
}
