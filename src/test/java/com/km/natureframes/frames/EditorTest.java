/*
 * Shared editor tests, run once for each subclass; the subclass supplies how to open its screen
 * and how to reach its add button, hole, items, brush picker and style hook. Before each test,
 * AsyncTasks are routed to a paused executor, so background work runs only inside settle. settle
 * alternates that work with idling the main looper until nothing is queued. Inputs are solid PNGs
 * written to the DCIM Camera folder and returned as activity results. Outcomes are checked by
 * rendering the view to a bitmap and reading pixels, and touches are sent straight to the view as
 * synthetic MotionEvents.
 */
package com.km.natureframes.frames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.natureframes.R;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.textoverimageview.ImageSticker;
import com.km.natureframes.utils.BitmapSticker;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The jobs of the two frame editors, through the real screens; each subclass opens its editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTest {
    /**
     * RED fills every generated photo and BLUE the text image, so pixel checks can tell which one
     * was drawn.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    /**
     * Holds AsyncTask work until runAll is called, so a test can observe the state before and
     * after the worker runs.
     */
    final PausedExecutorService background = new PausedExecutorService();
    /**
     * Public DCIM/Camera directory: generated inputs are written here, and the save test expects
     * the JPEG here too.
     */
    final File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    /**
     * Set by openEditor (and replaced by tests that reopen); view is the editor's drawView, which
     * subclasses cast to their own view type.
     */
    Activity editor;
    View view;

    abstract Activity open() throws Exception;

    abstract int frameColor();

    abstract ImageSticker addButton();

    abstract RectF hole();

    abstract List<Object> images();

    /** Picks a red brush the editor's way and leaves it in free-hand mode. */
    abstract void pickRedBrush();

    /** Styles the selected (or else last) item, as the editor's style panel does. */
    abstract void styleSelected(int[] params);

    /**
     * The executor must be swapped before open, so that tasks started while the screen is created
     * are caught. settle then runs them, and one render draws the view once before the test
     * starts.
     */
    @Before
    public void openEditor() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        editor = open();
        settle();
        view = editor.findViewById(R.id.drawView);
        render();
    }

    /**
     * Once a photo is picked, the hole's centre renders red, its add button is locked and the
     * shape menu entry is hidden.
     */
    @Test
    public void pickedPhotoFillsTheHoleAndHidesItsButton() throws Exception {
        addPhoto();
        assertEquals(RED, render().getPixel((int) hole().centerX(), (int) hole().centerY()));
        assertTrue(addButton().locked);
        assertEquals(View.GONE, editor.findViewById(R.id.txtView_shapeSelection).getVisibility());
    }

    @Test
    public void shapeMenuChangesTheHole() {
        RectF hole = hole();
        // Sampled 2 px inside the hole's top-left corner. Choosing the fourth shape makes that
        // pixel fully transparent (0), and the shape panel closes again.
        assertEquals(frameColor(), render().getPixel((int) hole.left + 2, (int) hole.top + 2));
        editor.findViewById(R.id.txtView_shapeSelection).performClick();
        ViewGroup shapes = editor.findViewById(R.id.layoutShapeselection);
        assertEquals(View.VISIBLE, shapes.getVisibility());
        shapes.getChildAt(3).performClick();
        settle();
        assertEquals(0, render().getPixel((int) hole.left + 2, (int) hole.top + 2));
        assertEquals(View.GONE, shapes.getVisibility());
    }

    @Test
    public void stickerIsAddedFromTheStickerScreen() {
        editor.findViewById(R.id.tv_addStickers).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(StickerCategoryActivity.class.getName(), pick.getComponent().getClassName());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        answer(pick, new Intent().putExtra("StickerpathList",
                new java.util.ArrayList<>(java.util.Arrays.asList("drawable://" + R.drawable.star))));
        BitmapSticker sticker = (BitmapSticker) images().get(images().size() - 1);
        assertEquals(0xFFFFEB3B, render().getPixel((int) sticker.getPosX(), (int) sticker.getPosY()));
    }

    /**
     * Two stickers are added after a photo. styleSelected with {10, 20} must move only the last
     * one so that it covers (12, 22), while the earlier sticker keeps its x position.
     */
    @Test
    public void styleForTheSelectedItemGoesToTheLastStickerBehindAPhoto() throws Exception {
        addPhoto();
        editor.findViewById(R.id.tv_addStickers).performClick();
        answer(shadowOf(editor).getNextStartedActivityForResult().intent, new Intent().putExtra("StickerpathList",
                new java.util.ArrayList<>(java.util.Arrays.asList("drawable://" + R.drawable.star, "drawable://" + R.drawable.star))));
        List<Object> items = images();
        BitmapSticker first = (BitmapSticker) items.get(items.size() - 2);
        BitmapSticker last = (BitmapSticker) items.get(items.size() - 1);
        float x = first.getPosX();
        styleSelected(new int[]{10, 20});
        assertTrue(last.containsPoint(12, 22));
        assertEquals(x, first.getPosX(), 0.01f);
    }

    @Test
    public void textIsAddedFromTheTextArtScreen() throws Exception {
        editor.findViewById(R.id.tv_addtext).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TextArtLibActivity.class.getName(), pick.getComponent().getClassName());
        // The "textimgurl" result points to a 60x20 blue PNG; the newest item must be a sticker
        // that renders blue at its centre.
        answer(pick, new Intent().putExtra("textimgurl", png("text.png", 60, 20, BLUE).getPath()));
        BitmapSticker text = (BitmapSticker) images().get(images().size() - 1);
        assertEquals(BLUE, render().getPixel((int) text.getPosX(), (int) text.getPosY()));
    }

    @Test
    public void freeHandStrokeIsDrawnWithTheChosenBrush() {
        pickRedBrush();
        // The stroke runs three quarters of the way down the view, from x 20 to 100. Checking x 50
        // tests the line drawn between the move points, not just the points touched.
        int y = view.getHeight() * 3 / 4;
        touch(MotionEvent.ACTION_DOWN, 20, y);
        touch(MotionEvent.ACTION_MOVE, 60, y);
        touch(MotionEvent.ACTION_MOVE, 100, y);
        touch(MotionEvent.ACTION_UP, 100, y);
        assertEquals(RED, render().getPixel(50, y));
    }

    /**
     * Finger 0 goes down at the photo's centre and finger 1 20 px to its right. After the move the
     * fingers sit at (x+20, y−20) and (x+20, y+20). The midpoint moves from x+10 to x+20, the span
     * grows from 20 to 40, and the line between the fingers turns from horizontal to vertical.
     * That gives posX +10, scale 2 and rotation π/2.
     */
    @Test
    public void photoMovesScalesAndTurnsWithTwoFingers() throws Exception {
        ImageOverlay photo = addPhoto();
        float x = photo.getPosX(), y = photo.getPosY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Pointer index 1 shifted into the action bits marks the second finger going down; pointer
        // ids come from props.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                props(), coords(x, y, x + 20, y), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2,
                props(), coords(x + 20, y - 20, x + 20, y + 20), 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(x + 10, photo.getPosX(), 0.5f);
        assertEquals(2, photo.getScaleX(), 0.01f);
        assertEquals(Math.PI / 2, photo.getRotation(), 0.01f);
    }

    @Test
    public void tappedPhotoIsRemovedAndItsButtonComesBack() throws Exception {
        ImageOverlay photo = addPhoto();
        // Down and up at the same point with no move counts as a tap. The options dialog opens,
        // and item 0 removes the photo and unlocks the add button.
        touch(MotionEvent.ACTION_DOWN, photo.getPosX(), photo.getPosY());
        touch(MotionEvent.ACTION_UP, photo.getPosX(), photo.getPosY());
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.txt_choose_your_option), shadowOf(options).getTitle());
        shadowOf(options).clickOnItem(0);
        assertFalse(images().contains(photo));
        assertFalse(addButton().locked);
    }

    @Test
    public void savedJpegShowsThePhotoInsideTheFrame() throws Exception {
        // A save before any photo is placed only shows the save-clicked toast.
        editor.findViewById(R.id.tv_save).performClick();
        assertEquals(editor.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        addPhoto();
        // The hole is read after the photo is placed and before saving; its view coordinates are
        // then used directly on the saved JPEG.
        RectF hole = hole();
        editor.findViewById(R.id.tv_save).performClick();
        // The save runs as background work, so settle must run it before the success toast and the
        // scanned path can be read.
        settle();
        assertEquals(editor.getString(R.string.txt_nature_frame_saved_succ_to_gallery), ShadowToast.getTextOfLatestToast());
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(path, path.startsWith(camera.getPath() + "/waterfalls") && path.endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        assertClose(RED, jpeg.getPixel((int) hole.centerX(), (int) hole.centerY()));
        // assertClose is used because JPEG compression shifts colours slightly.
        assertClose(frameColor(), jpeg.getPixel(5, 5));
    }

    /**
     * Splits settle into its two halves. Running only the background work must leave the item
     * count unchanged, and idling the main looper must then add the photo.
     */
    @Test
    public void pickedPhotoIsPlacedOnTheUiThread() throws Exception {
        int before = images().size();
        RectF button = addButton().bounds;
        touch(MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", png("photo.png", 300, 200, RED).getPath()));
        background.runAll();
        assertEquals(before, images().size()); // the worker only decodes the photo
        settle();
        assertEquals(before + 1, images().size());
    }

    /**
     * Takes the user's path: writes a 300x200 red PNG, touches the centre of the add button and
     * checks that the gallery was opened for a single photo. It then answers with the file's path
     * and returns the newest item as the placed photo.
     */
    ImageOverlay addPhoto() throws Exception {
        File photo = png("photo.png", 300, 200, RED);
        RectF button = addButton().bounds;
        touch(MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GalleryMultiSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(pick.getBooleanExtra("multi_selection", true));
        answer(pick, new Intent().putExtra("path", photo.getPath()));
        return (ImageOverlay) images().get(images().size() - 1);
    }

    /**
     * Delivers RESULT_OK and then settles, so decoding and placement finish before the caller
     * reads images().
     */
    void answer(Intent request, Intent result) {
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        settle();
    }

    /**
     * A do-while so it runs at least once; it loops because callbacks run on the main looper may
     * queue new background tasks.
     */
    void settle() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /**
     * Draws the view and its children into an ARGB_8888 bitmap of the view's current size, so
     * pixels reflect everything the view draws.
     */
    Bitmap render() {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    void touch(int action, float x, float y) {
        // A single-pointer event with down and event time 0 and no meta state, dispatched as the
        // framework would deliver it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Writes a solid w by h PNG of the given colour into the Camera folder, creating the folder
     * first and replacing any file of the same name. PNG is lossless, so the quality of 100 has no
     * effect.
     */
    File png(String name, int w, int h, int color) throws Exception {
        camera.mkdirs();
        File file = new File(camera, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static MotionEvent.PointerProperties[] props() {
        // Pointer ids 0 and 1: the first keeps the default id and the second is set to 1.
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        return p;
    }

    static MotionEvent.PointerCoords[] coords(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = x0;
        c[0].y = y0;
        c[1].x = x1;
        c[1].y = y1;
        return c;
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) with a tolerance of 12 each and
     * ignores alpha. For example, 0xFFFF0000 against 0xFFF80306 passes, with differences of 7, 3
     * and 6. The message shows the actual colour in hex.
     */
    static void assertClose(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 12);
        }
    }
}
