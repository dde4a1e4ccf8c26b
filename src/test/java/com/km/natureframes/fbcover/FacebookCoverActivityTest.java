/*
 * Robolectric tests for the cover editor opened with isFbCover set. Each test works on the
 * activity and its cover view built in open(). When the cover starts another screen (gallery,
 * stickers, text art or frame picker), use() builds that screen from the started intent, lets a
 * lambda act on it and feeds its result code and intent back to the cover. After each click or
 * gesture the main looper is idled, so posted work lands before the assertions. The tests cover
 * layout ratio, tool bar toggling, adding photos up to the limit, backgrounds from the frame
 * picker (downloaded, cached and offline), freehand drawing, stickers and text, gestures, saving,
 * and cleanup on back.
 */
package com.km.natureframes.fbcover;

import static com.km.natureframes.Touches.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.natureframes.AppConstants;
import com.km.natureframes.R;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.ShapeUtils;
import com.km.natureframes.utils.StickerItem;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.Consumer;

import server.FrameServer;

/** The cover screen's jobs, each driven through the real screens it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FacebookCoverActivityTest {
    private static final int PHOTO = 0xFFD81B60;
    private FacebookCoverActivity activity;
    private ViewFacebookCover cover;

    @Before
    public void open() {
        // AsyncTask work runs inline, so loading and saving finish within the next looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(FacebookCoverActivity.class,
                new Intent().putExtra("isFbCover", true)).setup().get();
        idle();
        cover = activity.findViewById(R.id.sticker);
        // The cover is drawn once before any test acts on it.
        drawCover();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the screen the cover started, lets the user act on it, and hands its result back. */
    private <T extends Activity> void use(Class<T> type, Consumer<T> user) {
        // getNextStartedActivity consumes the intent, so each started screen is handled exactly
        // once and a later call sees the next one or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building the screen from the very intent the cover sent gives it the same extras.
        T screen = Robolectric.buildActivity(type, started).setup().get();
        user.accept(screen);
        idle();
        // Returning the screen's result code and intent through receiveResult delivers them to the
        // cover as the answer to that request.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static File photo(String name, int size, long time) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The timestamp sets each photo's age: the multi-photo test gives p0 100000 and each later
        // file 1000 less, and expects the first two cover items to be the two 1200-px files.
        file.setLastModified(time);
        return file;
    }

    /** Picks the first n photos of the picker's grid, then Done. */
    private void pickPhotos(int n) {
        use(GalleryMultiSelectionActivity.class, picker -> {
            GridView grid = picker.findViewById(R.id.gallery_grid);
            for (int i = 0; i < n; i++) {
                // A null view is enough for the grid's item listener; position and id are both i.
                grid.performItemClick(null, i, i);
            }
            picker.findViewById(R.id.gallery_done).performClick();
        });
    }

    /** Picks the first sticker of the sticker screen. */
    private BitmapSticker addSticker() {
        click(R.id.imageViewSticker);
        use(StickerCategoryActivity.class, stickers -> {
            ((GridView) stickers.findViewById(R.id.sticker_grid)).performItemClick(null, 0, 0);
            stickers.findViewById(R.id.sticker_done).performClick();
        });
        // The sticker is read at index 0, so this assumes the cover held no items before.
        return (BitmapSticker) cover.getImages().get(0);
    }

    private Bitmap drawCover() {
        Bitmap bitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean near(int a, int b) {
        // The sum of the red, green and blue differences must stay below 36: 0xFFD81B60 against
        // 0xFFD0205A differs by 8 + 5 + 6 = 19, so the colours count as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 36;
    }

    /** The share of the picture's pixels that show the colour. */
    private static double share(Bitmap bitmap, int colour) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += near(bitmap.getPixel(x, y), colour) ? 1 : 0;
            }
        }
        // For an 851x315 picture of 268065 pixels, a share above 0.01 needs at least 2681 near
        // pixels.
        return count / (double) (bitmap.getWidth() * bitmap.getHeight());
    }

    private void gesture(int[] actions, float[]... points) {
        for (int i = 0; i < actions.length; i++) {
            // Each action is paired with the point array at the same index, holding x, y for every
            // pointer down.
            cover.dispatchTouchEvent(event(actions[i], points[i]));
        }
        idle();
    }

    @Test
    public void coverIsLaidOutAt851To315WithTheDefaultBackground() {
        // 851 / 315 is about 2.70, and the laid-out cover must match it within 0.02.
        assertEquals(851f / 315f, cover.getWidth() / (float) cover.getHeight(), 0.02f);
        Bitmap nature01 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nature01);
        Bitmap shown = drawCover();
        assertEquals(nature01.getPixel(nature01.getWidth() / 2, nature01.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void toolsBarShowsAndHides() {
        View bar = activity.findViewById(R.id.layoutBottomBar);
        assertEquals(View.GONE, bar.getVisibility());
        click(R.id.imageViewShowToolSDialog);
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(R.id.imageViewShowToolSDialog);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void addsSeveralPhotosAtOnceUpToFifteen() throws Exception {
        for (int i = 0; i < 15; i++) {
            // Fifteen photos in total: the first two are 1200 px and the rest 64 px, each 1000 ms
            // older than the last.
            photo("p" + i + ".jpg", i < 2 ? 1200 : 64, 100000L - i * 1000);
        }
        click(R.id.imageViewOpenImage);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertTrue(started.getBooleanExtra("multi_selection", false));
        // One pick is capped at ten photos, so reaching fifteen takes a second pick of five.
        assertEquals(10, started.getIntExtra("max", 0));
        pickPhotos(10);
        assertEquals(10, cover.getImages().size());
        for (int i = 0; i < 2; i++) {
            ImageOverlay photo = (ImageOverlay) cover.getImages().get(i);
            // The two large photos show at least 240 px wide, and their centres stay within the
            // cover.
            assertTrue(photo.getRight() - photo.getLeft() >= 240);
            assertTrue(photo.getPosX() >= 0 && photo.getPosX() <= cover.getWidth());
            assertTrue(photo.getPosY() >= 0 && photo.getPosY() <= cover.getHeight());
        }
        click(R.id.imageViewOpenImage);
        pickPhotos(5);
        assertEquals(15, cover.getImages().size());

        click(R.id.imageViewOpenImage);
        // At fifteen items the button starts no picker and shows the limit toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takesTheBackgroundChosenInTheFramePicker() throws Exception {
        click(R.id.imageViewTexture);
        use(FrameSelectionScreen_Fb.class, frames -> {
            // Moving to the next page and tapping it selects the second background, drawn from
            // nature02.
            frames.findViewById(R.id.imgView_nextImage).performClick();
            tap(frames.findViewById(R.id.pager));
        });
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.nature02).getPixel(1, 1),
                drawCover().getPixel(cover.getWidth() / 2, cover.getHeight() / 2));

        // Removing page 11's cached preview forces it to be fetched; the local server on port 80
        // serves it from stubs/server/cdn.
        ImageLoader.getInstance().getDiskCache().remove(FrameLayouts.previewUris[11]);
        HttpServer server = FrameServer.start(80, new File("stubs/server/cdn"));
        click(R.id.imageViewTexture);
        use(FrameSelectionScreen_Fb.class, frames -> {
            ((ViewPager) frames.findViewById(R.id.pager)).setCurrentItem(11, false);
            tap(frames.findViewById(R.id.pager));
        });
        server.stop(0);
        // The downloaded JPEG is decoded and scaled, so the colour is compared with tolerance.
        assertTrue(near(BitmapFactory.decodeFile("stubs/server/cdn/natureframes/nature12.jpg").getPixel(5, 5),
                drawCover().getPixel(cover.getWidth() / 2, cover.getHeight() / 2)));

        ImageLoader.getInstance().getDiskCache().remove(FrameLayouts.previewUris[11]);
        Bitmap online = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        online.eraseColor(0xFF3949AB);
        // Page 11 is uncached and page 10 is seeded with an 8x8 solid colour, so the offline run
        // below can tell the two cases apart.
        ImageLoader.getInstance().getDiskCache().save(FrameLayouts.previewUris[10], online);
        click(R.id.imageViewTexture);
        use(FrameSelectionScreen_Fb.class, frames -> {
            ViewPager pager = frames.findViewById(R.id.pager);
            // With no active network, the uncached page shows the internet toast and keeps the
            // picker open, while the cached page still finishes it.
            shadowOf((ConnectivityManager) frames.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            pager.setCurrentItem(11, false);
            tap(pager);
            assertEquals(frames.getString(R.string.txt_please_check_internet), ShadowToast.getTextOfLatestToast());
            assertFalse(frames.isFinishing());
            pager.setCurrentItem(10, false);
            tap(pager);
            assertTrue(frames.isFinishing());
        });
        assertTrue(near(0xFF3949AB, drawCover().getPixel(cover.getWidth() / 2, cover.getHeight() / 2)));
    }

    private static void tap(View view) {
        // Down and up at (10, 10), 10 ms apart, form a tap on the pager's current page.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void drawsFreehandWithTheChosenBrushAndColour() {
        ViewGroup popups = activity.findViewById(R.id.colorRelative);
        click(R.id.imageViewDrawFreehand);
        click(R.id.imageViewDrawFreehand);
        // After the two clicks exactly one popup must be open, not two.
        assertEquals(1, popups.getChildCount());
        View popup = popups.getChildAt(0);
        ((ViewGroup) popup.findViewById(R.id.drawonphotolib_styles)).getChildAt(1).performClick();
        ((ViewGroup) popup.findViewById(R.id.drawonphotolib_colors)).getChildAt(2).performClick();
        popup.findViewById(R.id.drawonphotolib_ok).performClick();
        assertEquals(0, popups.getChildCount());
        assertEquals(Color.RED, ShapeUtils.getBrushColor(activity));

        float y = cover.getHeight() / 2f;
        // A horizontal stroke at mid-height from x = 100 to x = 700; pixel (400, y) lies on it.
        gesture(new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP},
                new float[] {100, y}, new float[] {400, y}, new float[] {700, y});
        assertEquals(1, cover.strokes.size());
        assertTrue(cover.strokes.get(0) instanceof MarkerBrush);
        int drawn = drawCover().getPixel(400, (int) y);
        // A loose check for red that allows for antialiasing and marker blending.
        assertTrue(Color.red(drawn) > 200 && Color.green(drawn) < 100);
        // Freehand strokes go to strokes and add nothing to the cover's items.
        assertTrue(cover.getImages().isEmpty());
    }

    @Test
    public void addsStickersAndText() {
        BitmapSticker sticker = addSticker();
        assertEquals(1, cover.getImages().size());
        // A new sticker is centred on the cover within 2 px.
        assertEquals(cover.getWidth() / 2f, sticker.getPosX(), 2);
        assertEquals(cover.getHeight() / 2f, sticker.getPosY(), 2);

        click(R.id.imageViewAddText);
        use(TextArtLibActivity.class, text -> {
            ((EditText) text.findViewById(R.id.textart_text)).setText("Hello");
            text.findViewById(R.id.textart_done).performClick();
        });
        assertEquals(2, cover.getImages().size());
        assertTrue(cover.getImages().get(1) instanceof BitmapSticker);
        // The text comes back as a bitmap sticker, added second, that covers the cover's centre.
        assertTrue(((BitmapSticker) cover.getImages().get(1)).containsPoint(cover.getWidth() / 2f, cover.getHeight() / 2f));
    }

    @Test
    public void pixelsAimedAtATextItemLeaveItWhereItIs() {
        StickerItem text = new StickerItem("sans-serif", "Hi", 40, Color.RED, "#FF0000", activity.getResources(), activity);
        // The bounds (100, 100, 300, 200) centre the text at (200, 150), and placing a sticker at
        // pixel (10, 10) must leave the text item there.
        text.placeInBounds(activity.getResources(), new RectF(100, 100, 300, 200));
        cover.addItem(text);
        cover.placeStickerAt(activity, false, new int[] {10, 10});
        assertEquals(200, text.getPosX(), 0);
        assertEquals(150, text.getPosY(), 0);
    }

    @Test
    public void movesPinchesTurnsAndRemovesAnItemOnTap() {
        BitmapSticker sticker = addSticker();
        float x = sticker.getPosX(), y = sticker.getPosY();
        // A one-finger drag of (60, 20) must move the sticker by the same amount within 1 px.
        gesture(new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP},
                new float[] {x, y}, new float[] {x + 60, y + 20}, new float[] {x + 60, y + 20});
        assertEquals(x + 60, sticker.getPosX(), 1);
        assertEquals(y + 20, sticker.getPosY(), 1);

        x += 60;
        y += 20;
        float scale = sticker.getScaleX();
        // Pointer index 1 is put into the action's index bits, so the event refers to the second
        // finger.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The second finger starts 40 px right of the first and moves to 80 px below it, so the
        // distance doubles the scale and the direction turns 90 degrees to a rotation of PI/2.
        gesture(new int[] {MotionEvent.ACTION_DOWN, pointerDown, MotionEvent.ACTION_MOVE, pointerUp, MotionEvent.ACTION_UP},
                new float[] {x, y}, new float[] {x, y, x + 40, y},
                new float[] {x, y, x, y + 80}, new float[] {x, y, x, y + 80}, new float[] {x, y});
        assertEquals(2 * scale, sticker.getScaleX(), 0.05);
        assertEquals(Math.PI / 2, sticker.getRotation(), 0.05);

        // A tap with no movement on the sticker opens the confirm dialog, and Yes removes the
        // sticker.
        gesture(new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}, new float[] {x, y}, new float[] {x, y});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonDialogYes).performClick();
        idle();
        assertTrue(cover.getImages().isEmpty());
    }

    @Test
    public void savesThe851x315CoverToTheGallery() throws Exception {
        // Saving before any photo is added only shows the prompt toast.
        click(R.id.imageViewSave);
        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());

        photo("big.jpg", 1200, 100000L);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // A Camera folder is created under DCIM, where the test expects the saved cover.
        camera.mkdirs();
        click(R.id.imageViewOpenImage);
        pickPhotos(1);
        click(R.id.imageViewSave);

        File[] saved = camera.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved cover is 851x315 whatever the view's size on screen, and more than 1% of it
        // shows the photo.
        assertEquals(851, jpeg.getWidth());
        assertEquals(315, jpeg.getHeight());
        assertTrue(share(jpeg, PHOTO) > 0.01);
        assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(activity.getString(R.string.txt_nature_frame_saved_succ_to_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backHidesTheBarThenLeavesAfterClearingTheCutFolderAndTheLoaderCaches() throws Exception {
        // Seeds a file in the cut folder and the loader's disk and memory caches, so the second
        // back press can be seen to clear all three.
        File cut = new File(AppConstants.cutDirectory);
        cut.mkdirs();
        new File(cut, "cut1.png").createNewFile();
        String uri = "drawable://" + R.drawable.nature02;
        ImageLoader loader = ImageLoader.getInstance();
        loader.getDiskCache().save(uri, BitmapFactory.decodeResource(activity.getResources(), R.drawable.nature02));
        loader.loadImageSync(uri);
        assertFalse(loader.getMemoryCache().keys().isEmpty());

        click(R.id.imageViewShowToolSDialog);
        // The first back press only hides the open tool bar; the second finishes the activity and
        // clears the cut folder and the caches.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBottomBar).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(cut.exists());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(loader.getDiskCache().get(uri).exists());
    }
}
