/*
 * Robolectric tests that open the landscape and portrait designer editors with the same extras the
 * picker sends: a frame index and one photo to select. Each test taps a slot to start the gallery
 * and returns a generated solid-colour PNG path as the gallery's result. It then checks where the
 * photo sits, the lock flag on that slot's add button, the rendered pixels, the removal dialog and
 * the saved JPEG. Any step that posts work is followed by idling the main looper. AsyncTask work
 * runs inline unless a test swaps in a paused executor.
 */
package com.km.natureframes.designerframe;

import static com.km.natureframes.Touches.touch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.natureframes.R;
import com.km.natureframes.textoverimageview.DrawViewForDesignerFrame;
import com.km.natureframes.textoverimageview.ImageOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** The designer editors, opened as the picker opens them: add, move, remove and save a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-land")
public class DesignerEditorTest {

    /**
     * Colour of the generated photo, so any pixel inside a filled slot can be compared exactly;
     * BACKGROUND and FRAME are the colours the tests expect outside a slot and on its edge.
     */
    static final int PICKED = 0xFFE91E63;
    static final int BACKGROUND = 0xFF2E7D32;
    static final int FRAME = 0xFFFFD54F;

    @Before
    public void runTasksInline() {
        // Running AsyncTask bodies on the calling thread lets the photo decode and be added during
        // addPhoto's looper idle, so assertions right after it already see the photo; the
        // background test swaps this out and restores it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    @Config(qualifiers = "w480dp-h854dp-port")
    public void pickedPhotoFillsTheSlotHidesItsAddButtonAndIsSaved() throws Exception {
        // Frame index 4 opens the portrait editor, matching this test's portrait qualifiers.
        Activity editor = open(ActivityDesignerFramePortrait.class, 4);
        DrawViewForDesignerFrame view = drawView(editor);
        RectF slot = slot(view, 4);
        // An empty slot renders white at its centre before any photo is added.
        assertEquals(0xFFFFFFFF, render(view).getPixel((int) slot.centerX(), (int) slot.centerY()));

        addPhoto(editor, view, slot);
        ImageOverlay photo = (ImageOverlay) view.getImages().get(0);
        assertEquals(slot.centerX(), photo.getPosX(), 0.5f);
        assertEquals(slot.centerY(), photo.getPosY(), 0.5f);
        // Filling slot 0 locks the add button at the same index in stickers.
        assertTrue(view.stickers.get(0).locked);
        Bitmap shot = render(view);
        assertEquals(PICKED, shot.getPixel((int) slot.centerX(), (int) slot.centerY()));
        // Three pixels left of the slot the frame's own colour shows; 0xFFF9A825 is the picker
        // test's background for page 4.
        assertEquals(0xFFF9A825, shot.getPixel((int) slot.left - 3, (int) slot.centerY()));

        editor.findViewById(R.id.imgViewSave).performClick();
        // Saving posts its work to the main looper, so the toast and the media scan are only there
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.txt_frame_saved_Successfully_to_gallery), ShadowToast.getTextOfLatestToast());
        // The media scanner shadow records each path it was asked to scan; the first one is the
        // new file.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.getPath(), saved.getName().startsWith("Taj") && saved.isFile());
    }

    @Test
    public void photoMovesScalesTurnsAndIsRemovedThroughTheDialog() throws Exception {
        Activity editor = open(ActivityDesignerFrameLandscape.class, 0);
        DrawViewForDesignerFrame view = drawView(editor);
        RectF slot = slot(view, 0);
        addPhoto(editor, view, slot);
        ImageOverlay photo = (ImageOverlay) view.getImages().get(0);
        float x = slot.centerX(), y = slot.centerY();

        // A one-finger drag of (40, 20) must move the photo's centre by exactly that amount.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 40, y + 20);
        touch(view, MotionEvent.ACTION_UP, x + 40, y + 20);
        assertEquals(x + 40, photo.getPosX(), 0.5f);
        assertEquals(y + 20, photo.getPosY(), 0.5f);
        Bitmap shot = render(view);
        assertEquals(PICKED, shot.getPixel((int) x + 40, (int) y + 20));
        // Even after moving 40 px right, the photo does not show 3 px past the slot's right edge;
        // the background is there.
        assertEquals(BACKGROUND, shot.getPixel((int) slot.right + 3, (int) y + 20));

        // The fingers start 40 px apart horizontally at (x-20, y) and (x+20, y), then move to 80
        // px apart vertically at (x, y-40) and (x, y+40), so the distance doubles to scale 2 and
        // the direction turns 90 degrees to a rotation of PI/2.
        touch(view, MotionEvent.ACTION_DOWN, x - 20, y);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40);
        assertEquals(2f, photo.getScaleX(), 0.05f);
        assertEquals(Math.PI / 2, photo.getRotation(), 0.05f);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 40, x, y + 40);
        touch(view, MotionEvent.ACTION_UP, x, y - 40);

        // A tap with no movement on the photo opens the option dialog, and item 0 removes the
        // photo and unlocks the slot.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.txt_choose_your_option), shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(0);
        assertTrue(view.getImages().isEmpty());
        assertFalse(view.stickers.get(0).locked);
        assertEquals(0xFFFFFFFF, render(view).getPixel((int) x, (int) y));
    }

    @Test
    public void saveNeedsThePhotoThenWritesTheFramedJpegToTheGallery() throws Exception {
        // DCIM holds a Holiday folder with one image and a hidden .thumbnails folder with two; the
        // test expects the saved JPEG in Holiday.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File holiday = new File(dcim, "Holiday"), thumbnails = new File(dcim, ".thumbnails");
        holiday.mkdirs();
        thumbnails.mkdirs();
        new File(holiday, "a.jpg").createNewFile();
        new File(thumbnails, "1.jpg").createNewFile();
        new File(thumbnails, "2.jpg").createNewFile();
        Activity editor = open(ActivityDesignerFrameLandscape.class, 0);
        DrawViewForDesignerFrame view = drawView(editor);

        editor.findViewById(R.id.imgViewSave).performClick();
        assertEquals(editor.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        // Saving without a photo only shows the prompt toast; Holiday still holds only a.jpg.
        assertEquals(1, holiday.list().length);

        RectF slot = slot(view, 0);
        addPhoto(editor, view, slot);
        editor.findViewById(R.id.imgViewSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter skips the seeded a.jpg, so exactly the new file must remain.
        File[] saved = holiday.listFiles((dir, name) -> name.endsWith(".jpg") && !name.equals("a.jpg"));
        assertEquals(1, saved.length);
        assertEquals(editor.getString(R.string.txt_frame_saved_Successfully_to_gallery), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());

        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // mapToFrame(0, 0) is where the frame's origin lies in view coordinates; subtracting it
        // turns a view point into a JPEG pixel, so with an origin of (100, 20) the view point
        // (400, 240) reads JPEG pixel (300, 220).
        PointF origin = view.mapToFrame(0, 0);
        // JPEG compression shifts colours slightly, so these checks allow a tolerance instead of
        // exact equality.
        assertClose(PICKED, jpeg.getPixel((int) (slot.centerX() - origin.x), (int) (slot.centerY() - origin.y)));
        assertClose(FRAME, jpeg.getPixel((int) (slot.left - origin.x) + 5, (int) (slot.centerY() - origin.y)));
        assertClose(BACKGROUND, jpeg.getPixel(5, 5));
    }

    @Test
    public void eachEditorPutsThePhotoInTheTappedSlotAndRemovalFreesThatSlot() throws Exception {
        float[][] oneSlot = FrameData.primaryRects[0];
        // Frame 0 temporarily gets two 300x300 slots centred at (220, 240) and (640, 240), given
        // as centre x, centre y, width, height; the finally block restores the single slot so
        // other tests are unaffected.
        FrameData.primaryRects[0] = new float[][] {{220, 240, 300, 300}, {640, 240, 300, 300}};
        try {
            for (Class<? extends Activity> kind : Arrays.asList(ActivityDesignerFrameLandscape.class, ActivityDesignerFramePortrait.class)) {
                Activity editor = open(kind, 0);
                DrawViewForDesignerFrame view = drawView(editor);
                RectF second = slot(view, 0, 1);
                addPhoto(editor, view, second);
                ImageOverlay photo = (ImageOverlay) view.getImages().get(0);
                assertEquals(second.centerX(), photo.getPosX(), 0.5f);
                // The lock goes to the add button with the same index as the tapped slot, here 1.
                assertTrue(view.stickers.get(1).locked);

                touch(view, MotionEvent.ACTION_DOWN, second.centerX(), second.centerY());
                touch(view, MotionEvent.ACTION_UP, second.centerX(), second.centerY());
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                assertTrue(view.getImages().isEmpty());
                assertFalse(view.stickers.get(1).locked);
            }
        } finally {
            FrameData.primaryRects[0] = oneSlot;
        }
    }

    @Test
    public void eachEditorDecodesThePickedPhotoInTheBackgroundAndAddsItOnTheUiThread() throws Exception {
        for (Class<? extends Activity> kind : Arrays.asList(ActivityDesignerFrameLandscape.class, ActivityDesignerFramePortrait.class)) {
            Activity editor = open(kind, 0);
            DrawViewForDesignerFrame view = drawView(editor);
            PausedExecutorService worker = new PausedExecutorService();
            // The paused executor holds the background half of the task until runAll, so the two
            // halves can be observed apart.
            ShadowPausedAsyncTask.overrideExecutor(worker);
            addPhoto(editor, view, slot(view, 0));
            worker.runAll();
            // Finishing the background work alone adds nothing; the image appears only once the
            // main looper runs the task's completion.
            assertTrue(view.getImages().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, view.getImages().size());
            // Inline execution is restored inside the loop so the next editor's open and setup are
            // not held back by the paused worker.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            worker.shutdown();
        }
    }

    /**
     * setup runs the activity through create, start and resume, and the idle flushes work posted
     * during layout before the caller touches views.
     */
    private static <T extends Activity> T open(Class<T> editor, int frameIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra("frameindex", frameIndex).putExtra("fnumberofPhotoSelection", 1);
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DrawViewForDesignerFrame drawView(Activity editor) {
        return (DrawViewForDesignerFrame) editor.findViewById(R.id.drawViewForDesigner);
    }

    /** The frame's photo slot on the view. */
    private static RectF slot(DrawViewForDesignerFrame view, int frameIndex) {
        return slot(view, frameIndex, 0);
    }

    /** The frame's photo slot of the given number on the view. */
    private static RectF slot(DrawViewForDesignerFrame view, int frameIndex, int slot) {
        // r is {centre x, centre y, width, height} in frame coordinates; {220, 240, 300, 300}
        // becomes (70, 90, 370, 390) before it is mapped into the view.
        float[] r = FrameData.getPrimaryRects(FrameData.natureIds[frameIndex])[slot];
        return view.mapRectToFrame(new RectF(r[0] - r[2] / 2, r[1] - r[3] / 2, r[0] + r[2] / 2, r[1] + r[3] / 2));
    }

    /** Taps the slot's add button and picks a 1200x900 photo in the gallery. */
    private static void addPhoto(Activity editor, DrawViewForDesignerFrame view, RectF slot) throws Exception {
        render(view);
        // A down event alone is enough to start the gallery, as the add-button test also shows.
        touch(view, MotionEvent.ACTION_DOWN, slot.centerX(), slot.centerY());
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GalleryMultiSelectionActivity.class.getName(), gallery.getComponent().getClassName());
        // The default true makes a missing extra fail too, so the editor must explicitly ask for
        // single selection.
        assertFalse(gallery.getBooleanExtra("multi_selection", true));

        File file = new File(editor.getCacheDir(), "picked.png");
        // PNG is lossless, so the rendered photo keeps PICKED exactly and the editor tests can
        // compare pixels with equality.
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PICKED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap render(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private static void assertClose(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red and skip alpha, each within 12:
        // 0xFFE91E63 against 0xFFE5206A differs by 4, 2 and 7 and passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    @Test
    public void addButtonAnswersOnlyWhereItIsDrawn() {
        Activity editor = open(ActivityDesignerFrameLandscape.class, 0);
        DrawViewForDesignerFrame view = drawView(editor);
        render(view);
        com.km.natureframes.utils.BitmapItem button = view.stickers.get(0);
        // For a 64-px button, halfWidth is 32, so the first tap lands 48 px right of the centre,
        // outside the bitmap, and the second lands 30 px right, just inside it.
        float halfWidth = button.bitmap.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, button.centerX + halfWidth * 1.5f, button.centerY);
        touch(view, MotionEvent.ACTION_UP, button.centerX + halfWidth * 1.5f, button.centerY);
        // The tap outside the bitmap must start nothing.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        touch(view, MotionEvent.ACTION_DOWN, button.centerX + halfWidth - 2, button.centerY);
        assertEquals(GalleryMultiSelectionActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
