/*
 * Lets the user fill a designer frame with photos and save the result as a JPEG. On start it reads
 * the frame index and the required photo count from the intent, hands the frame layout to the draw
 * view, and loads the background, frame and mask bitmaps in a background task. Pressing a slot's
 * add button records the slot and opens a gallery picker with multi-selection turned off; the
 * returned path is decoded off the UI thread, added clipped to that slot, and the slot is then
 * locked. Removing a photo unlocks the slot under the tap point. Saving needs as many photos as
 * the intent asked for, then draws the view into a bitmap, crops transparent borders and writes it
 * to a gallery folder in another background task.
 */
package com.km.natureframes.designerframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.natureframes.R;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.textoverimageview.DrawViewForDesignerFrame;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapLoader;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.PreferenceUtils;
import com.km.natureframes.utils.StickerItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Acts as its own click, add-button and tap listener for the draw view, so the draw view's
 * callbacks arrive in onItemAction and onItemTapped below.
 */
public class ActivityDesignerFrameLandscape extends Activity implements View.OnClickListener,
        DrawViewForDesignerFrame.OnButtonClickListener, DrawViewForDesignerFrame.OnTapListener {

    /**
     * Dialog shown while a collage is saved; it is created once in onCreate and reused by every
     * SaveCollageTask.
     */
    private ProgressDialog progressDialog;

    private DrawViewForDesignerFrame drawView;
    private int pendingIndex = -1;
    private int frameIndex = 0;
    private View shapeLayout;
    private int frameLayout = 0;
    private Point screenSize;
    /**
     * One-based slot number from the last add-button callback; addImageFromPath subtracts one to
     * index the primary rects and to lock the slot. It is only set in onItemAction, which runs
     * before the picker opens, so it is in place when the picker result arrives.
     */
    private int tappedIndex;
    /**
     * Number of photos the frame needs, from the "fnumberofPhotoSelection" extra with 1 as
     * default; saving is refused until the placed photo count equals it.
     */
    int requiredPhotoCount;
    /**
     * Recounted from the draw view's ImageOverlay items on each save click.
     */
    int selectedPhotoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_frame_landscape);
        selectedPhotoCount = 0;
        progressDialog = new ProgressDialog(this);//progress dialog
        progressDialog.setMessage(getString(R.string.txt_saving_image));
        progressDialog.setCancelable(false);
        shapeLayout = findViewById(R.id.layoutShapeselection);
        initDrawView();
        // An ad is shown only when the ad manager reports one ready, here and again on back press.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Reads the display size in pixels from the resources' metrics; the result sizes the frame in
     * the draw view and sets the decode size for photos.
     */
    private static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        Point point = new Point();
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;

        return point;
    }

    private void initDrawView() {
        screenSize = getScreenSize(this);
        drawView = (DrawViewForDesignerFrame) findViewById(R.id.drawViewForDesigner);
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        drawView.setOnButtonClickListener(this);
        // The add-photo button image is decoded at its raw pixel size because scaling is turned
        // off.
        Bitmap buttonImage = loadResourceBitmap(R.drawable.btn_addphoto, false);
        // The frame index selects entries from FrameData's arrays, so it must lie within their
        // range or the array lookups throw ArrayIndexOutOfBoundsException.
        frameIndex = getIntent().getIntExtra("frameindex", 0);
        requiredPhotoCount = getIntent().getIntExtra("fnumberofPhotoSelection", 1);
        frameLayout = FrameData.natureIds[frameIndex];

        // The layout is given to the draw view before the background task starts and before
        // setFrame; the background, frame and mask arrive later, when FrameCreateTask finishes on
        // the UI thread.
        drawView.setLaout(frameLayout);
        new FrameCreateTask().execute(frameIndex);

        drawView.setFrame(frameLayout, buttonImage, screenSize);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used by launchGalleryPicker; cancelled picks and other
        // codes are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            if (path != null) {
                // Decoding the photo runs off the UI thread. Any exception there is turned into
                // false so the loading dialog is always dismissed and a toast explains the
                // failure.
                new AsyncTask<String, Void, Boolean>() {
                    ProgressDialog loadingDialog;

                    @Override
                    protected void onPreExecute() {
                        loadingDialog = new ProgressDialog(ActivityDesignerFrameLandscape.this);
                        loadingDialog.setMessage(getString(R.string.txt_loading_pic_in_fr));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        try {
                            return addImageFromPath(params[0]);
                        } catch (Exception e) {
                            Log.v("KM", "Error while adding", e);
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        showAddResult(aBoolean);
                    }

                    protected void showAddResult(Boolean result) {
                        loadingDialog.dismiss();
                        drawView.invalidate();
                        if (!result) {
                            Toast.makeText(ActivityDesignerFrameLandscape.this,
                                    getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(path);

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.txt_unable_to_load_photo_try), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Runs on the AsyncTask's worker thread. It returns false only when the photo cannot be
     * decoded, in which case no overlay is added. It returns true once the UI-thread work is
     * posted, before that work has run.
     */
    private boolean addImageFromPath(String path) {

        // The primary rect of the tapped slot gives the slot's centre x, centre y, width and
        // height. These are turned into edge coordinates. For example, a centre of (100, 80) with a
        // size of 60 by 40 gives the rect (70, 60, 130, 100).
        float rects[][] = FrameData.getPrimaryRects(frameLayout);
        float x = rects[tappedIndex - 1][0];
        float y = rects[tappedIndex - 1][1];
        float imagew = rects[tappedIndex - 1][2];
        float imageh = rects[tappedIndex - 1][3];
        RectF slotRect = new RectF(x - imagew / 2, y - imageh / 2, x + imagew / 2, y + imageh / 2);
        // Half the screen width and height are passed as the decode size, for example 540 and 960
        // on a 1080 by 1920 screen.
        Bitmap bitmap = BitmapLoader.loadBitmap(this, path, screenSize.x / 2, screenSize.y / 2);
        RectF mappedRect = drawView.mapRectToFrame(slotRect);
        if (bitmap == null) {
            return false;
        }
        Resources resources = getResources();
        ImageOverlay overlay = new ImageOverlay(bitmap, resources, true);
        // The overlay is clipped to the slot rect and keeps the photo path as its text.
        overlay.setClipBounds(slotRect);
        overlay.setText(path);
        overlay.setClipEnabled(true);
        overlay.setShowBorder(false);
        // The draw view's items are changed on the UI thread, which draws them; the decoding
        // above stays in the background.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawView.addImage(overlay);
                drawView.applyToSelectedItem(getBaseContext(), mappedRect);
                // Locks the slot by its zero-based index, the same numbering selectFrameAt uses
                // when unlocking.
                drawView.lockSticker(tappedIndex - 1);
            }
        });
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgViewSave:
                selectedPhotoCount = 0;
                // Only ImageOverlay items count as photos; stickers on the view are not counted.
                for (int i = 0; i < drawView.getImages().size(); i++) {
                    if (drawView.getImages().get(i) instanceof ImageOverlay) {
                        selectedPhotoCount++;
                    }
                }
                shapeLayout.setVisibility(View.GONE);
                // For example, with requiredPhotoCount 3 and two photos placed, the save is
                // refused with a toast.
                if (requiredPhotoCount == selectedPhotoCount) {
                    drawView.setFreHandDrawMode(false);
                    // The locked flag is raised only for the draw into the capture bitmap and
                    // lowered right after it.
                    drawView.locked = true;
                    Bitmap collage = captureDrawView();
                    drawView.locked = false;

                    try {
                        saveCollage(collage);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(ActivityDesignerFrameLandscape.this, getString(R.string.txt_unable_to_save_frame), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(ActivityDesignerFrameLandscape.this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Renders the draw view into an ARGB_8888 bitmap of the view's current size; the alpha channel
     * keeps empty areas transparent so cropToContent can find the content bounds. The view must be
     * laid out, because Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureDrawView() {
        Bitmap result = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawView.draw(canvas);
        return result;
    }

    private void saveCollage(Bitmap collage)
            throws FileNotFoundException {
        new SaveCollageTask(collage).execute();
    }

    /**
     * Crops and writes the captured bitmap off the UI thread, between showing and dismissing the
     * shared progress dialog. The saved flag carries the outcome from doInBackground to
     * onPostExecute.
     */
    public class SaveCollageTask extends AsyncTask<Void, Void, Void> {
        Bitmap collage;
        boolean saved = false;

        public SaveCollageTask(Bitmap collage) {
            super();
            this.collage = collage;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // catching conditions
            if (collage.isRecycled()) {
                // A recycled bitmap leaves saved false, so the failure toast is shown.
                return null;
            }
            collage = cropToContent(collage);
            saved = saveToGallery(collage);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (saved) {
                Toast.makeText(ActivityDesignerFrameLandscape.this, getString(R.string.txt_frame_saved_Successfully_to_gallery), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ActivityDesignerFrameLandscape.this, getString(R.string.txt_unable_to_save_fra_try_again), Toast.LENGTH_LONG).show();
            }
            // The bitmap is recycled after the result is reported; because collage was reassigned,
            // this is the cropped bitmap when cropping produced a new one.
            if (collage != null) {
                collage.recycle();
                collage = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, named with a prefix and the current time in
     * milliseconds, into the folder chosen by getSaveDirectory.
     */
    private boolean saveToGallery(Bitmap collage) {
        File path = getSaveDirectory();
        File file = new File(path, "Taj" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            collage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The file is handed to the media scanner so gallery apps can list it. A notify call
            // for the provider URI follows.
            MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);
            Uri uri = CustomProvider.getUriForFile(file);
            getContentResolver().notifyChange(uri, null);
            // Any exception thrown while writing the file is caught and reported as
            // false. The caller shows the failure toast in that case.
            return true;
        } catch (Exception e) {
            Log.v("KM", "Error saving collage", e);
            return false;
        }
    }

    /**
     * Chooses where saved frames go: DCIM/Camera when that folder exists, else the DCIM subfolder
     * holding the most entries, else the public Pictures folder.
     */
    public File getSaveDirectory() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = new File(directory, "Camera");
        if (camera.exists() && camera.isDirectory()) {
            return camera;
        }

        File result = null;
        // Search in directory list
        File list[] = directory.listFiles();
        if (list != null && list.length > 0) {
            // max starts at 0 and the comparison is strict, so a folder with no entries is never
            // chosen and a tie goes to the first folder listed. For example, subfolders with 5, 12
            // and 12 entries pick the first of the two with 12.
            int max = 0;
            for (File f : list) {
                // listFiles returns null for folders that cannot be listed, and these are skipped.
                if (f.isDirectory() && f.listFiles() != null) {
                    int filecount = f.listFiles().length;
                    // Two folder names are excluded from the choice even when they hold the most
                    // entries.
                    if (filecount > max
                            && !f.getName().equalsIgnoreCase(".thumbnails")
                            && !f.getName().equalsIgnoreCase("Facebook")) {
                        max = filecount;
                        result = f;
                    }
                }
            }
        }

        if (result != null) {
            return result;
        }

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    }

    // Crops the bitmap to the bounds of its non-transparent pixels.
    private Bitmap cropToContent(Bitmap bitmap) {
        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();

        int smallX = imgWidth, smallY = imgHeight;
        int largeX = 0, largeY = 0;
        // Every pixel is read with getPixel, so the cost grows with width times height. Any pixel
        // whose value is not exactly Color.TRANSPARENT, which is 0, counts as content.
        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {
                if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    if (smallX > i)
                        smallX = i;
                    if (largeX < i)
                        largeX = i;
                    if (smallY > j)
                        smallY = j;
                    if (largeY < j)
                        largeY = j;
                }
            }
        }
        // The width and height include the extreme coordinates. For example, content spanning x 10
        // to 109 gives a width of 100.
        int newWidth = largeX - smallX + 1;
        int newHeight = largeY - smallY + 1;
        // If no pixel has content, smallX stays at the width and largeX at 0, so newWidth is 1
        // minus the width. That is not positive, and the uncropped bitmap is returned.
        if (newWidth > 0 && newHeight > 0) {
            bitmap = Bitmap.createBitmap(bitmap, smallX, smallY, newWidth, newHeight);
        }
        return bitmap;
    }


    @Override
    protected void onDestroy() {
        // Resets the stored text settings when the activity is destroyed; -1 is the colour int for
        // opaque white.
        PreferenceUtils.setText(this, "Acme");
        PreferenceUtils.setTextColor(this, -1);
        PreferenceUtils.setTextFont(this, 0);
        PreferenceUtils.setTextStyle(this, 0);
        super.onDestroy();
    }

    /**
     * Decodes a drawable as RGB_565 with dithering, so the result has no alpha channel; scaled
     * decides whether density scaling applies. It returns null if decoding fails or throws.
     */
    private Bitmap loadResourceBitmap(int resourceID, boolean scaled) {
        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            result = BitmapFactory
                    .decodeResource(getResources(), resourceID, options);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
        }
        return result;
    }

    /**
     * Loads the frame layout's background bitmap in the background, then decodes the frame and
     * mask and installs all three on the draw view on the UI thread. Its params are not read; it
     * uses the activity's frameIndex and frameLayout fields.
     */
    private class FrameCreateTask extends AsyncTask<Integer, Void, Bitmap> {

        private int frameResId;
        private int maskResId;
        private Bitmap backgroundBitmap;
        /**
         * This dialog belongs to the task and is separate from the activity's saving dialog of the
         * same name.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ActivityDesignerFrameLandscape.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.txt_frame_creating));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Only the resource ids are looked up here; the frame and mask bitmaps are decoded
            // later in applyFrame, on the UI thread.
            frameResId = FrameData.frameIds[frameIndex];
            maskResId = FrameData.maskIds[frameIndex];
            backgroundBitmap = BitmapUtils.loadBitmap(getApplicationContext(),
                    frameLayout);
            return backgroundBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            applyFrame(result);
            super.onPostExecute(result);
        }

        protected void applyFrame(Bitmap result) {
            // A null background skips the overlays and the background entirely, but the dialog is
            // still dismissed below.
            if (result != null) {
                Bitmap frame = BitmapUtils.loadBitmap(ActivityDesignerFrameLandscape.this, frameResId);
                Bitmap mask = BitmapUtils.loadBitmap(ActivityDesignerFrameLandscape.this, maskResId);
                drawView.setOverlays(frame, mask);
                // The scale factor follows the background's shape: an 800 by 600 bitmap takes the
                // landscape factor, while a square or taller one takes the portrait factor.
                if (result.getWidth() > result.getHeight()) {
                    drawView.setBackgroundBitmap(result, BitmapUtils.landscapeScaleFactor);
                } else {
                    drawView.setBackgroundBitmap(result, BitmapUtils.portraitScaleFactor);
                }
                drawView.invalidate();
            }
            try {
                // Anything thrown while dismissing the dialog is caught and ignored.
                progressDialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Opens the library's gallery activity for a single photo with request code 1; if starting it
     * throws, the error is logged and a toast is shown instead.
     */
    private void launchGalleryPicker() {
        try {
            Intent intent = new Intent()
                    .setClass(this, GalleryMultiSelectionActivity.class);
            intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.title_designer_pic_select));
            intent.putExtra(GalleryConstants.EXTRA_OPTION_ENABLED, true);
            intent.putExtra("multi_selection", false);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.v("KM", "Error launching Gallery App", e);
            Toast.makeText(this, getString(R.string.txt_you_do_not_have_gallery_app),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemAction(int eventAction, int tapIndex) {
        tappedIndex = tapIndex;
        shapeLayout.setVisibility(View.GONE);
        launchGalleryPicker();
    }

    @Override
    public void onItemTapped(final Object item, final GestureHandler.GestureState state) {
        if (item != null) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.txt_choose_your_option));
            if (item instanceof ImageOverlay) {
                dialog.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        drawView.removeImage(item);
                                        if (item instanceof ImageOverlay) {
                                            selectFrameAt(state);
                                        }
                                        drawView.invalidate();
                                        break;
                                }
                            }
                        });
            } else if (item instanceof StickerItem) {
                dialog.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        drawView.removeImage(item);
                                        if (item instanceof StickerItem) {
                                            drawView.invalidate();
                                        }
                                        break;
                                }
                            }
                        });
            } else if (item instanceof BitmapSticker) {
                dialog.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        drawView.removeImage(item);
                                        if (item instanceof BitmapSticker) {
                                            drawView.invalidate();
                                        }
                                        break;
                                }
                            }
                        });
            }
            dialog.create().show();
        }
    }

    /**
     * Finds the first slot whose rect, mapped into view coordinates, contains the tap point, and
     * unlocks that slot by its zero-based index. If no slot contains the point, nothing is
     * unlocked.
     */
    private void selectFrameAt(GestureHandler.GestureState state) {
        float rects[][] = FrameData.getPrimaryRects(frameLayout);
        for (int i = 0; i < rects.length; i++) {
            float x = rects[i][0];
            float y = rects[i][1];
            float imagew = rects[i][2];
            float imageh = rects[i][3];
            RectF slotRect = new RectF(x - imagew / 2, y - imageh / 2, x + imagew
                    / 2, y + imageh / 2);
            slotRect = drawView.mapRectToFrame(slotRect);
            if (slotRect.contains(state.getX(), state.getY())) {
                drawView.unlockSticker(i);
                break;
            }
        }
    }

}
