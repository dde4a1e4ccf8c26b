/*
 * Robolectric tests for the blend-photos screen, reached the way the app reaches it. The frame
 * picker is opened with blend_photo set, its first page is tapped, and StickerActivity is built
 * from the intent it starts. pickPhoto answers the gallery request with a 100 px PNG in PHOTO
 * colour and returns the overlay the view creates. Drawn or saved pixels are checked with
 * assertMix, which blends PHOTO over FRAME at a given alpha for each RGB channel. Together the
 * tests cover placement, opacity, gestures, removal and saving.
 */
package com.km.natureframes.smartblend;

import static com.km.natureframes.Touches.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.natureframes.FrameSelectionScreen;
import com.km.natureframes.R;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.textoverimageview.ImageOverlay;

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
import java.util.Collections;

/** Blend photos: each job from the frame picker in blend mode, on the first frame (nature01). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlendPhotosTest {

    /**
     * FRAME is the colour expected from the first frame's pixels; PHOTO fills the picked image.
     */
    private static final int FRAME = 0xFF2E7D32, PHOTO = 0xFF3366CC;
    private final Application app = RuntimeEnvironment.getApplication();
    private StickerActivity screen;
    private StickerView view;

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so loading and saving finish synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Home's "blend photos" opens the frame picker in blend mode; a tap on its first frame opens this screen.
        FrameLayouts.backgroundPaths.clear();
        FrameSelectionScreen picker = Robolectric.buildActivity(FrameSelectionScreen.class,
                new Intent(app, FrameSelectionScreen.class).putExtra("blend_photo", true)).setup().get();
        // A down and up at (100,100) is a tap on the pager's current page, the first frame.
        touch(picker.findViewById(R.id.pager), MotionEvent.ACTION_DOWN, 100, 100);
        touch(picker.findViewById(R.id.pager), MotionEvent.ACTION_UP, 100, 100);
        screen = Robolectric.buildActivity(StickerActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        view = screen.findViewById(R.id.sticker);
    }

    @Test
    public void aPickedPhotoIsPlacedCentredAtTheSeekBarsOpacity() throws Exception {
        ImageOverlay photo = pickPhoto();
        assertEquals(1, view.getImages().size());
        assertEquals(view.getWidth() / 2f, photo.getPosX(), 1);
        assertEquals(view.getHeight() / 2f, photo.getPosY(), 1);
        // The mix at alpha 100 is what the seek bar's starting value produces.
        assertMix(100, drawn().getPixel(view.getWidth() / 2, view.getHeight() / 2), 2);
    }

    @Test
    public void theSeekBarSetsThePhotosOpacity() throws Exception {
        pickPhoto();
        screen.findViewById(R.id.tv_opacity).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_seekbar).getVisibility());
        ((SeekBar) screen.findViewById(R.id.seekBarOpacity)).setProgress(200);
        assertMix(200, drawn().getPixel(view.getWidth() / 2, view.getHeight() / 2), 2);
    }

    @Test
    public void thePhotoMovesPinchesTurnsAndIsRemovedThroughTheDialog() throws Exception {
        ImageOverlay photo = pickPhoto();
        float x = photo.getPosX(), y = photo.getPosY();
        // A one-finger drag by (+15, −10) moves the photo by exactly that amount.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 15, y - 10);
        touch(view, MotionEvent.ACTION_UP, x + 15, y - 10);
        assertEquals(x + 15, photo.getPosX(), 0.01);
        assertEquals(y - 10, photo.getPosY(), 0.01);
        x += 15;
        y -= 10;
        touch(view, MotionEvent.ACTION_DOWN, x - 10, y);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y - 15, x, y + 15); // 1.5 times as far apart, a quarter turn
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 15, x, y + 15);
        touch(view, MotionEvent.ACTION_UP, x, y - 15);
        assertEquals(1.5, photo.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, photo.getRotation(), 0.01);

        // A tap on the photo opens the confirm dialog, and its yes button removes the photo.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        assertTrue(view.getImages().isEmpty());
    }

    @Test
    public void saveWritesTheBlendToTheGalleryOrSaysToAddSomething() throws Exception {
        // With no photo added, save only shows the add-something toast.
        screen.findViewById(R.id.imageButtonIcSave).performClick();
        assertEquals(app.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());

        pickPhoto();
        ((SeekBar) screen.findViewById(R.id.seekBarOpacity)).setProgress(200);
        screen.findViewById(R.id.imageButtonIcSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one JPEG must appear in the save directory.
        File[] saved = screen.getSaveDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image has the width of photoRect, not the whole view.
        assertEquals(Math.round(view.photoRect.width()), jpeg.getWidth());
        // Tolerance 10 covers JPEG loss. At the corner, alpha 0 means pure frame, because the
        // centred 100 px photo does not reach it.
        assertMix(200, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2), 10);
        assertMix(0, jpeg.getPixel(3, 3), 10);
        assertEquals(app.getString(R.string.txt_nature_frame_saved_succ_to_gallery), ShadowToast.getTextOfLatestToast());
        // The media scanner must have received that file and nothing else.
        assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    /** "Photo" opens the gallery; the 100 px photo picked there lands on the frame. */
    private ImageOverlay pickPhoto() throws Exception {
        screen.findViewById(R.id.tv_GalleryImage).performClick();
        // The gallery must be started for a result, and the reply is matched to that request.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GalleryMultiSelectionActivity.class.getName(), gallery.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // The file goes in the public Pictures directory; mkdirs creates the directory if it is
        // missing.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blend.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        // The photo is the first image in the view's list.
        return (ImageOverlay) view.getImages().get(0);
    }

    private Bitmap drawn() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The photo over the frame at opacity alpha (0..255). */
    private static void assertMix(int alpha, int actual, int tolerance) {
        // The loop uses shifts 0, 8 and 16, which are blue, green and red; alpha is not checked.
        // Blue at alpha 100 gives (204·100 + 50·155)/255 ≈ 110.4.
        for (int shift = 0; shift < 24; shift += 8) {
            float expected = ((PHOTO >> shift & 0xFF) * alpha + (FRAME >> shift & 0xFF) * (255 - alpha)) / 255f;
            assertEquals(expected, actual >> shift & 0xFF, tolerance);
        }
    }
}
