/*
 * Runs the cut and paste jobs end to end under Robolectric with native graphics. Each starts at
 * CutPasteFrames, and every screen it starts is built from the recorded intent. A photo, left half
 * red and right half blue, is returned as the gallery's pick. A diamond lassoed on it is saved as
 * a cut-out whose pixels are decoded and checked. Paste places cut-outs, stickers and text on a
 * frame and saves a JPEG, whose pixels, toast and media scan are checked. AsyncTasks run inline
 * and the main looper is drained after each step, so results can be asserted straight away.
 */
package com.km.natureframes.cutpaste.util.utils;

import static com.km.natureframes.Touches.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.natureframes.FrameSelectionScreen;
import com.km.natureframes.R;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.helpview.CutPasteFrames;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapSticker;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The cut & paste jobs, each from the cut & paste home (CutPasteFrames) through the real screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPasteTest {

    private static final int RED = 0xFFCC3333, BLUE = 0xFF3366CC; // exact in the cut-out's 4444 colours
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test shares this cut-out folder, so setUp empties it before each one.
     */
    private final File cutDir = new File(CutPasteConstants.CUT_IMAGES_DIR);

    @Before
    public void setUp() {
        // Running AsyncTasks on the calling thread makes background saves finish inside the click
        // or idle call that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The brush size is static and shared across tests, so it is reset to a known width before
        // each one.
        CutPasteConstants.brushSize = 30;
        // listFiles gives null when the folder is missing, hence the empty fallback. The folder is
        // deleted after its files because delete only removes empty folders.
        File[] old = cutDir.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        cutDir.delete();
    }

    @Test
    public void cutSavesTheLassoedPartAsPngAfterClose() {
        StickerActivity screen = openCutScreen();
        lasso(screen);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.button_close).performClick();
        assertFalse(preview.isShowing());
        assertNull(cutDir.listFiles());

        lasso(screen);
        // A second lasso followed by Done saves exactly one PNG and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        idle();
        assertTrue(screen.isFinishing());
        File[] cuts = cutDir.listFiles();
        assertEquals(1, cuts.length);
        Bitmap cut = BitmapFactory.decodeFile(cuts[0].getPath());
        int w = cut.getWidth(), h = cut.getHeight();
        assertEquals(150, w, 2); // the diamond spans half the 300 px photo
        // The diamond is centred on the photo's red and blue split, so its left quarter is red and
        // its right quarter is blue.
        assertEquals(RED, cut.getPixel(w / 4, h / 2));
        assertEquals(BLUE, cut.getPixel(3 * w / 4, h / 2));
        // The bounding box's corners lie outside the diamond and must be transparent.
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(0, Color.alpha(cut.getPixel(w - 3, h - 3)));
    }

    @Test
    public void advancedTrimsASavedCutOutBackIntoItsFile() {
        StickerActivity screen = openCutScreen();
        lasso(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_adavanced).performClick();
        idle();
        String path = shadowOf(screen).getNextStartedActivity().getStringExtra("editimagepath");
        assertTrue(new File(path).exists());

        CutPasteFrames home = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        home.findViewById(R.id.buttonAdvanced).performClick();
        EditGalleryActivity list = Robolectric.buildActivity(EditGalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup cutOuts = list.findViewById(R.id.containerCutImages);
        assertEquals(1, cutOuts.getChildCount());
        cutOuts.getChildAt(0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(path, edit.getStringExtra("editimagepath"));

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ImageView image = editor.findViewById(R.id.imageViewEdit);
        float[] line = {0, 75, 150, 75}; // across the cut-out's middle, in its pixels
        // mapPoints turns the cut-out's pixel coordinates into view coordinates through the
        // ImageView's display matrix, so the stroke lands on the intended pixels whatever the
        // scaling.
        image.getImageMatrix().mapPoints(line);
        touch(image, ACTION_DOWN, line[0], line[1]);
        touch(image, ACTION_MOVE, line[2], line[3]);
        touch(image, ACTION_UP, line[2], line[3]);
        // Save writes back into the same file. The middle pixel under the stroke becomes
        // transparent, while red above the stroke stays.
        editor.findViewById(R.id.buttonSave).performClick();
        assertTrue(editor.isFinishing());
        Bitmap trimmed = BitmapFactory.decodeFile(path);
        assertEquals(0, Color.alpha(trimmed.getPixel(75, 75)));
        assertEquals(RED, trimmed.getPixel(70, 30));
    }

    @Test
    public void pasteEditsAFrameWithCutOutsStickersTextAndTexture() throws Exception {
        CutPasteFrames home = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        // With no cut-outs saved, Paste goes to Start, which shows the message to cut first.
        home.findViewById(R.id.buttonPaste).performClick();
        Start start = Robolectric.buildActivity(Start.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.msg_cut_first_to_paste),
                ((TextView) start.findViewById(R.id.textViewStartMessage)).getText().toString());

        // A 60 px red PNG written into the cut folder counts as a saved cut-out, so Paste now goes
        // through the frame picker to the editor.
        png(new File(cutDir, "1.png"), 60, RED);
        home.findViewById(R.id.buttonPaste).performClick();
        StickerActivity editor = Robolectric.buildActivity(StickerActivity.class,
                pickFrame(shadowOf(home).getNextStartedActivity())).setup().get();
        idle();
        StickerView view = editor.findViewById(R.id.sticker);
        ViewGroup pasteList = editor.findViewById(R.id.containerCategory);
        // The editor lists the one saved cut-out. Tapping it adds it as the first item, centred
        // horizontally in the view.
        assertEquals(1, pasteList.getChildCount());
        pasteList.getChildAt(0).performClick();
        ImageOverlay cutOut = (ImageOverlay) view.items.get(0);
        float x = cutOut.getPosX(), y = cutOut.getPosY();
        assertEquals(view.getWidth() / 2f, x, 1);

        // A one-finger drag moves the item by exactly the drag distance.
        touch(view, ACTION_DOWN, x, y);
        touch(view, ACTION_MOVE, x + 20, y + 10);
        touch(view, ACTION_UP, x + 20, y + 10);
        assertEquals(x + 20, cutOut.getPosX(), 0.01);
        x += 20; // pinching and turning are the blend test's, through the same view
        y += 10;

        // One tap on "Stickers" opens the sticker picker once; its pick lands on the picture.
        View stickers = editor.findViewById(R.id.tv_addStickers);
        while (shadowOf(editor).getNextStartedActivityForResult() != null) ; // earlier starts
        touch(stickers, ACTION_DOWN, 5, 5);
        touch(stickers, ACTION_UP, 5, 5);
        idle();
        // Earlier starts were drained just above, so finding one start and no second proves the
        // tap opened the picker only once.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(StickerCategoryActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList",
                new ArrayList<>(Collections.singletonList("drawable://" + R.drawable.sticker_solid_1))));
        idle();
        editor.findViewById(R.id.tv_addtext).performClick();
        Intent text = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TextArtLibActivity.class.getName(), text.getComponent().getClassName());
        // Add text starts TextArtLibActivity for a result. The returned textimgurl points to a 40
        // px blue PNG, which becomes the third item, a BitmapSticker.
        shadowOf(editor).receiveResult(text, Activity.RESULT_OK,
                new Intent().putExtra("textimgurl", png(new File(app.getCacheDir(), "text.png"), 40, BLUE)));
        assertEquals(3, view.items.size());

        BitmapSticker textItem = (BitmapSticker) view.items.get(2);
        // A tap on an item without moving asks in a dialog whether to delete it, and Yes removes
        // that item only.
        touch(view, ACTION_DOWN, textItem.getPosX(), textItem.getPosY());
        touch(view, ACTION_UP, textItem.getPosX(), textItem.getPosY());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        assertEquals(2, view.items.size());
        assertFalse(view.items.contains(textItem));

        // The first texture is drawn round the frame, so a pixel two rows above the photo area
        // shows its colour.
        editor.findViewById(R.id.textViewTexture).performClick();
        ((ViewGroup) editor.findViewById(R.id.textureMenuLayout)).getChildAt(0).performClick();
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(0xFF283593, screen.getPixel(2, (int) view.photoRect.top - 2)); // texture_1 round the frame

        // Save writes one JPEG, named from waterfalls, into the camera folder, with the photo
        // area's width.
        editor.findViewById(R.id.imageButtonIcSave).performClick();
        idle();
        File[] saved = editor.getCameraDir().listFiles((dir, name) -> name.startsWith("waterfalls") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(Math.round(view.photoRect.width()), jpeg.getWidth());
        // The moved cut-out's centre, shifted by the photo area's origin into image pixels, must
        // be red. JPEG shifts colours slightly, hence assertClose.
        assertClose(RED, jpeg.getPixel((int) (x - view.photoRect.left), (int) (y - view.photoRect.top)));
        assertClose(0xFF2E7D32, jpeg.getPixel(3, 3)); // the frame nature01
        assertEquals(app.getString(R.string.txt_nature_frame_saved_succ_to_gallery), ShadowToast.getTextOfLatestToast());
        // Only the saved file is handed to the media scanner.
        assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void aCutFolderThatCannotBeListedOrWrittenGoesToStartAndIsNoSuccess() {
        png(cutDir, 10, RED); // a file holds the folder's place: it exists, lists as null and takes no cut
        CutPasteFrames home = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        home.findViewById(R.id.buttonPaste).performClick();
        // Paste and Advanced still start their next screens, flagged isPaste and isTrim, despite
        // the null listing.
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("isPaste", false));
        home.findViewById(R.id.buttonAdvanced).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("isTrim", false));

        StickerActivity screen = openCutScreen();
        lasso(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        idle();
        // Only the absence of the success toast is checked, since no other message is required.
        assertFalse(app.getString(R.string.txt_cut_photo_copied_success).equals(ShadowToast.getTextOfLatestToast()));
        cutDir.delete(); // the folder's place is free again for the other test classes
    }

    @Test
    public void settingsSetTheWidthOfTheCutScreensLasso() {
        CutPasteFrames home = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        home.findViewById(R.id.buttonSetting).performClick();
        SettingScreen settings = Robolectric.buildActivity(SettingScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((SeekBar) settings.findViewById(R.id.seekBarBrushSize)).setProgress(12);
        assertEquals("12", ((TextView) settings.findViewById(R.id.textViewBrushSize)).getText().toString());

        StickerActivity screen = openCutScreen();
        StickerView view = screen.findViewById(R.id.sticker);
        RectF photo = view.photoRect;
        // No ACTION_UP is sent; the stroke is drawn and inspected while still in progress.
        touch(view, ACTION_DOWN, photo.left + 20, photo.centerY());
        touch(view, ACTION_MOVE, photo.right - 20, photo.centerY());
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int x = (int) photo.left + 60;
        assertFalse(drawn.getPixel(x, (int) photo.centerY() + 4) == drawn.getPixel(x, (int) photo.centerY() + 40));
        assertEquals(drawn.getPixel(x, (int) photo.centerY() + 8), drawn.getPixel(x, (int) photo.centerY() + 40));
    }

    /** Cut on the cut & paste home: a photo picked in the gallery opens in the cut screen. */
    private StickerActivity openCutScreen() {
        // Cut starts the gallery for a result. The reply's path extra carries the saved photo, and
        // Cut then starts StickerActivity with iscut set.
        CutPasteFrames home = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        home.findViewById(R.id.buttonCut).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GalleryMultiSelectionActivity.class.getName(), gallery.getComponent().getClassName());
        // A 300 x 400 photo, so the 150 px red band is exactly its left half.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        Paint red = new Paint();
        red.setColor(RED);
        new Canvas(photo).drawRect(0, 0, 150, 400, red); // left half red, right half blue
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", save(photo, file)));
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertTrue(cut.getBooleanExtra("iscut", false));
        StickerActivity screen = Robolectric.buildActivity(StickerActivity.class, cut).setup().get();
        idle();
        return screen;
    }

    /** Draws a diamond round the middle of the photo with one finger. */
    private void lasso(StickerActivity screen) {
        // The corners sit a quarter of the photo's displayed width from its centre, so the diamond
        // spans half that width. The last point repeats the first to close the loop.
        StickerView view = screen.findViewById(R.id.sticker);
        float cx = view.photoRect.centerX(), cy = view.photoRect.centerY(), r = view.photoRect.width() / 4;
        float[][] points = {{cx, cy - r}, {cx + r, cy}, {cx, cy + r}, {cx - r, cy}, {cx, cy - r}};
        // Each point array is passed as the varargs, so every event carries a single finger.
        touch(view, ACTION_DOWN, points[0]);
        for (float[] point : Arrays.copyOfRange(points, 1, points.length)) {
            touch(view, ACTION_MOVE, point);
        }
        touch(view, ACTION_UP, points[points.length - 1]);
        // Draining the looper lets the cut finish and its preview dialog show.
        idle();
    }

    /** The frame picker in paste mode: a tap on its first frame opens the editor. */
    private static Intent pickFrame(Intent framePicker) {
        assertEquals(FrameSelectionScreen.class.getName(), framePicker.getComponent().getClassName());
        // backgroundPaths is static, and clearing it keeps entries left by earlier screens from
        // changing what the picker shows.
        FrameLayouts.backgroundPaths.clear();
        FrameSelectionScreen picker = Robolectric.buildActivity(FrameSelectionScreen.class, framePicker).setup().get();
        // A tap at (100, 100) lands on the pager's first page, which opens the editor with that
        // frame.
        touch(picker.findViewById(R.id.pager), ACTION_DOWN, 100, 100);
        touch(picker.findViewById(R.id.pager), ACTION_UP, 100, 100);
        return shadowOf(picker).getNextStartedActivity();
    }

    /**
     * Writes a square PNG of one colour, size pixels wide, and returns its path for use as an
     * intent extra.
     */
    private static String png(File file, int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(bitmap, file);
    }

    private static String save(Bitmap bitmap, File file) {
        // Parent folders are created first, and a failed write becomes an AssertionError so the
        // test fails at this step.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file.getPath();
    }

    private static void assertClose(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) each within 12 and ignores
        // alpha. For example, an expected 0xCC accepts anything from 0xC0 to 0xD8.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    /**
     * Runs every task queued on the main looper, so posted UI work and results delivered through
     * it complete before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
