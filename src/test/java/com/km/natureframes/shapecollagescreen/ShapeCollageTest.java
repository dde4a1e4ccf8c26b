/*
 * Robolectric tests for the shape collage flow, from the shape frame picker into
 * ShapeCollageActivity. Results are checked on pixels drawn from ShapeCollageView. openEditor taps
 * the first frame, builds the editor from the started intent, and records two rectangles for the
 * first shape path: its bounds and the bounds of the region it fills. fillShape taps the
 * placeholder at the shape centre and answers the gallery request with a solid-colour PNG. Later
 * helpers in the class add stickers, deliver results and render the view. Results go through
 * receiveResult and then a main-looper idle, so posted work has run before each assertion.
 */
package com.km.natureframes.shapecollagescreen;

import static com.km.natureframes.Touches.touch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.natureframes.R;
import com.km.shapes.ShapePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The shape collage jobs, from the shape picker through the editor, checked on the drawn pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCollageTest {
    /**
     * FRAME, PHOTO, TEXT and STICKER are the colours the drawn pixels are compared against. PHOTO
     * and TEXT also fill the generated image files.
     */
    private static final int FRAME = 0xFF2E7D32, PHOTO = 0xFFD81B60, TEXT = 0xFFFFEB3B, STICKER = 0xFF283593;
    private FrameSelectionForShapeCollageScreen picker;
    private ShapeCollageActivity editor;
    private ShapeCollageView view;
    /**
     * shape holds the path's exact bounds. filled holds the bounds of the area the path actually
     * covers inside the view.
     */
    private RectF shape = new RectF(), filled = new RectF();

    @Before
    public void setUp() {
        // Runs AsyncTask work synchronously on the calling thread, so loads and saves finish
        // before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The picker is opened in shape-collage mode with the plain collage flag off.
        picker = Robolectric.buildActivity(FrameSelectionForShapeCollageScreen.class,
                new Intent().putExtra("isCollage", false).putExtra("isShapeCollage", true)).setup().get();
    }

    /** Taps the first frame (a drawable) and opens the editor it starts. */
    private void openEditor() {
        ViewPager pager = picker.findViewById(R.id.pager);
        // A down and up at (50,50) on the pager counts as a tap on its current page, which is the
        // first frame.
        touch(pager, MotionEvent.ACTION_DOWN, 50, 50);
        touch(pager, MotionEvent.ACTION_UP, 50, 50);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ShapeCollageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("frameindex", -1));
        editor = Robolectric.buildActivity(ShapeCollageActivity.class, next).setup().get();
        idle();
        view = editor.findViewById(R.id.shapeCollageView);
        ShapePaths.paths.get(0).computeBounds(shape, true);
        Region region = new Region(); // what the shape fills
        // The view's full rectangle is the clip, so filled is the fill's bounding box in view
        // coordinates.
        region.setPath(ShapePaths.paths.get(0), new Region(0, 0, view.getWidth(), view.getHeight()));
        filled.set(region.getBounds());
        screen(); // drawn once, as the user sees it: the placeholder is made on the first draw
    }

    /** Taps the add-photo placeholder and answers the photo picker with a photo file. */
    private void fillShape() throws Exception {
        // The add-photo placeholder sits at the shape's centre.
        tap(shape.centerX(), shape.centerY());
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        // The default of true means the assertion only passes if the editor explicitly asks for
        // single selection.
        assertFalse(gallery.getBooleanExtra("multi_selection", true));
        reply(gallery, new Intent().putExtra("path", file("photo", 200, 200, PHOTO)));
    }

    @Test
    public void pickerWrapsAndOpensEditorWithFrameOutlineAndPlaceholder() throws Exception {
        ViewPager pager = picker.findViewById(R.id.pager);
        assertEquals(picker.getString(R.string.frame_selection_shape_collage_screen_title),
                ((TextView) picker.findViewById(R.id.frame_title)).getText().toString());
        ImageView page = (ImageView) pager.getChildAt(0);
        // Polls up to 100 × 20 ms (2 s) for the loader to set CENTER_CROP on the first page.
        for (int i = 0; i < 100 && page.getScaleType() != ImageView.ScaleType.CENTER_CROP; i++) {
            Thread.sleep(20); // the loader hands the landscape frame over on its own thread
            idle();
        }
        assertEquals(ImageView.ScaleType.CENTER_CROP, page.getScaleType());
        // From item 0, previous wraps to the last item and next wraps back to 0.
        picker.onPrevious(null);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        picker.onNext(null);
        assertEquals(0, pager.getCurrentItem());

        openEditor();
        // The filled area must be as wide as the view and centred in both directions, within 2 px.
        assertEquals(view.getWidth(), filled.width(), 2); // the heart fills the square, centred
        assertEquals(view.getWidth() / 2f, filled.centerX(), 2);
        assertEquals(view.getHeight() / 2f, filled.centerY(), 2);
        Bitmap b = screen();
        // Top edge of a square of the view's width, centred vertically. For example, a 480×800
        // view gives 160.
        int squareTop = (view.getHeight() - view.getWidth()) / 2;
        // Beside the square the frame colour shows, while 3 px above the square the pixel is fully
        // transparent.
        assertEquals(FRAME, b.getPixel(2, view.getHeight() / 2));
        assertEquals(0, b.getPixel(2, squareTop - 3));
        // The empty shape shows the white placeholder at its centre.
        assertEquals(Color.WHITE, b.getPixel((int) shape.centerX(), (int) shape.centerY()));
        float[] onOutline = new float[2];
        // A point 3 units along the shape outline must have a blue channel of 255, which shows
        // that the outline is drawn.
        new PathMeasure(ShapePaths.paths.get(0), false).getPosTan(3, onOutline, null);
        assertEquals(255, Color.blue(b.getPixel((int) onOutline[0], (int) onOutline[1])));
    }

    @Test
    public void photoFillsTheShapeClippedToIt() throws Exception {
        openEditor();
        fillShape();
        Bitmap b = screen();
        assertEquals(PHOTO, b.getPixel((int) shape.centerX(), (int) shape.centerY()));
        // 3 px inside the corner of the filled box the frame still shows. That proves the photo is
        // clipped to the curve and not to the box.
        assertEquals(FRAME, b.getPixel((int) filled.left + 3, (int) filled.top + 3));
    }

    @Test
    public void shapeBarSelectsAShapeAndThePhotoFollows() throws Exception {
        openEditor();
        fillShape();
        // 12 px below the square's top at the centre column; the first shape leaves the frame
        // visible there.
        int dip = (view.getHeight() - view.getWidth()) / 2 + 12;
        assertEquals(FRAME, screen().getPixel(view.getWidth() / 2, dip));
        editor.findViewById(R.id.imgViewChangeShapes).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_shapes_type).getVisibility());
        ViewGroup bar = editor.findViewById(R.id.ll_container_free_grid_style);
        // The shape bar holds 18 shape buttons.
        assertEquals(18, bar.getChildCount());
        bar.getChildAt(1).performClick();
        idle();
        // Only the tapped button switches to its selected icon; the first returns to its normal
        // one.
        assertEquals(ShapeCollageConfig.iconSelectedResIds[1], icon(bar.getChildAt(1)));
        assertEquals(ShapeCollageConfig.iconResIds[0], icon(bar.getChildAt(0)));
        // After the switch the photo covers the point that showed frame before, while the edge at
        // x=3 still shows frame.
        assertEquals(PHOTO, screen().getPixel(view.getWidth() / 2, dip));
        assertEquals(FRAME, screen().getPixel(3, dip));
    }

    @Test
    public void zoomModePansTheBackgroundOnlyWhileItCoversTheSquare() throws Exception {
        openEditor();
        ImageView zoom = editor.findViewById(R.id.imgViewZoomBg);
        zoom.performClick();
        assertEquals(R.drawable.btn_adjust_enabled, icon(zoom));
        // imageRect is private, so it is read through reflection.
        java.lang.reflect.Field field = ShapeCollageView.class.getDeclaredField("imageRect");
        field.setAccessible(true);
        RectF before = new RectF((RectF) field.get(view));
        // A drag of −50 in both x and y moves the background left by 50 but leaves its top
        // unchanged.
        touch(view, MotionEvent.ACTION_DOWN, 160, 150);
        touch(view, MotionEvent.ACTION_MOVE, 110, 100);
        touch(view, MotionEvent.ACTION_UP, 110, 100);
        RectF after = (RectF) field.get(view);
        assertEquals(before.left - 50, after.left, 0.5f);
        assertEquals(before.top, after.top, 0.5f);
    }

    @Test
    public void photoAndStickersMoveAndPinchAndTheDeleteSpotRemovesThePhoto() throws Exception {
        openEditor();
        fillShape();
        addSticker();
        // Images are listed in the order they were added: the photo first, then the sticker.
        ShapeBitmapSticker photo = (ShapeBitmapSticker) view.getImages().get(0);
        PhotoSticker sticker = (PhotoSticker) view.getImages().get(1);
        float x = photo.getPosX();
        // A 40 px drag starting at (60,220) must move the photo, not the sticker.
        touch(view, MotionEvent.ACTION_DOWN, 60, 220);
        touch(view, MotionEvent.ACTION_MOVE, 100, 220);
        touch(view, MotionEvent.ACTION_UP, 100, 220);
        assertEquals(x + 40, photo.getPosX(), 0.5f);
        float y = sticker.getPosY();
        touch(view, MotionEvent.ACTION_DOWN, 130, y);
        // The second pointer's index 1 is packed into the action bits. The two fingers start 60 px
        // apart at x=130 and x=190.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, y, 190, y);
        // Moving the fingers to 145 and 175 leaves them 30 px apart, so the sticker's scale
        // becomes 30/60 = 0.5.
        touch(view, MotionEvent.ACTION_MOVE, 145, y, 175, y);
        assertEquals(0.5f, sticker.getScaleX(), 0.01f);

        // A tap just inside the top-right corner of the shape bounds opens the remove dialog.
        // Confirming it leaves only the sticker and brings back the white placeholder.
        tap(shape.right - 3, shape.top + 3);
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        dialog.findViewById(R.id.buttonDialogYes).performClick();
        assertEquals(Arrays.asList(sticker), view.getImages());
        assertEquals(Color.WHITE, screen().getPixel((int) shape.centerX(), (int) shape.centerY()));
    }

    @Test
    public void stickersTextAndFreehandDrawingAreAdded() throws Exception {
        openEditor();
        addSticker();
        editor.findViewById(R.id.imgViewAddText).performClick();
        reply(shadowOf(editor).getNextStartedActivity(), new Intent().putExtra("textimgurl", file("text", 100, 40, TEXT)));
        float cx = view.getWidth() / 2f;
        // Sticker and text are expected centred horizontally, near a third of the height, and
        // raised by a third of their height using integer division. For 64 that gives 21 px; for
        // the 40 px text image it gives 13 px.
        float stickerTop = view.getHeight() / 3 - 64 / 3;
        assertEquals(STICKER, screen().getPixel((int) cx, (int) stickerTop + 60));
        assertEquals(TEXT, screen().getPixel((int) cx, view.getHeight() / 3 - 40 / 3 + 20));

        // Draw mode with the first style and the third colour. A stroke along y=250 from x=40 to
        // x=280 must leave Color.RED at x=160.
        editor.findViewById(R.id.imgViewDraw).performClick();
        ViewGroup panel = editor.findViewById(R.id.colorRelative);
        ((ViewGroup) panel.findViewById(R.id.drawonphotolib_styles)).getChildAt(0).performClick();
        ((ViewGroup) panel.findViewById(R.id.drawonphotolib_colors)).getChildAt(2).performClick();
        touch(view, MotionEvent.ACTION_DOWN, 40, 250);
        touch(view, MotionEvent.ACTION_MOVE, 160, 250);
        touch(view, MotionEvent.ACTION_MOVE, 280, 250);
        touch(view, MotionEvent.ACTION_UP, 280, 250);
        assertEquals(Color.RED, screen().getPixel(160, 250));
    }

    @Test
    public void saveWritesTheCollageJpegAndRegistersIt() throws Exception {
        openEditor();
        // Saving with an empty shape only shows a toast.
        editor.findViewById(R.id.imgViewSave).performClick();
        assertEquals(editor.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());

        fillShape();
        editor.findViewById(R.id.imgViewSave).performClick();
        idle();
        assertEquals(editor.getString(R.string.txt_nature_frame_saved_succ_to_gallery), ShadowToast.getTextOfLatestToast());
        // The saved path is taken from the media scanner's record, so the file must also have been
        // registered.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(view.getWidth(), jpeg.getWidth());
        // JPEG compression shifts colours slightly, so pixels are compared with near instead of
        // exact equality.
        near(PHOTO, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));
        near(FRAME, jpeg.getPixel(3, 3));
    }

    @Test
    public void aPhotoPickedBeforeTheRecreatedEditorIsLaidOutIsDroppedAndCanBePickedAgain() throws Exception {
        openEditor();
        tap(shape.centerX(), shape.centerY());
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        ActivityController<ShapeCollageActivity> recreated =
                Robolectric.buildActivity(ShapeCollageActivity.class, editor.getIntent()).create().start();
        shadowOf(recreated.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", file("photo", 200, 200, PHOTO)));
        editor = recreated.resume().visible().get();
        idle();
        view = editor.findViewById(R.id.shapeCollageView);
        // That early result leaves the placeholder white; a normal fill afterwards must still
        // work.
        assertEquals(Color.WHITE, screen().getPixel((int) shape.centerX(), (int) shape.centerY()));
        fillShape();
        assertEquals(PHOTO, screen().getPixel((int) shape.centerX(), (int) shape.centerY()));
    }

    private void addSticker() {
        editor.findViewById(R.id.imgViewSticker).performClick();
        reply(shadowOf(editor).getNextStartedActivity(), new Intent().putStringArrayListExtra("StickerpathList",
                new ArrayList<>(Arrays.asList("drawable://" + R.drawable.texture_1))));
    }

    /**
     * Idling after the result lets anything the editor posted while handling it run before the
     * caller checks.
     */
    private void reply(Intent request, Intent result) {
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Renders the view into a new bitmap of its current size, so each call reflects the latest
     * state.
     */
    private Bitmap screen() {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * Writes a solid w×h PNG of the given colour into the editor's cache directory and returns its
     * path. Calling it again with the same name overwrites the file.
     */
    private String file(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(editor.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icon swaps can be
     * compared by id.
     */
    private static int icon(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /**
     * Passes when each RGB channel differs by less than 12. Alpha is not compared, and the failure
     * message is the actual colour in hex.
     */
    private static void near(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
