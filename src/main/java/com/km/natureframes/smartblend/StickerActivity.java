/*
 * Shows a background photo in a sticker view, lets the user lay one gallery photo over it with
 * adjustable opacity and add bitmap stickers, then saves the composition as a JPEG. onCreate picks
 * the background from either a file path or a built frame index. It decodes that background at
 * once when it is a drawable or already in the image loader's disk cache; otherwise it starts an
 * ImageLoadTask, and onBitmapLoaded finishes the setup. setupLayout inflates the editing layout,
 * binds the view fields and hands the bitmap to the sticker view, so those fields stay null until
 * it has run. Overlay photos, text images and sticker lists come back through onActivityResult,
 * and SaveCollageTask renders and writes the result off the main thread.
 */
package com.km.natureframes.smartblend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.natureframes.AppConstants;
import com.km.natureframes.R;
import com.km.natureframes.cutpaste.util.cache.ThumbnailCache;
import com.km.natureframes.download.ImageLoadTask;
import com.km.natureframes.flickr.PhotoLicenseActivity;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.listeners.BrushListener;
import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.textoverimageview.DrawViewLandScape;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.StickerItem;
import com.km.natureframes.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click handler for the layout buttons and as the sticker view's action listener
 * through setOnActionListener. It also receives onItemTapped, onBitmapLoaded and onTap; onTap is
 * left empty.
 */
public class StickerActivity extends Activity implements OnClickListener, BrushListener, DrawViewLandScape.TapListener {

    /**
     * onActivityResult reads a "textimgurl" image path under this request code and adds it as a
     * sticker.
     */
    private final int textRequestCode = 1100;
    LinearLayout bottomBar;
    /**
     * Created at 150 by 150 in setupLayout and cleared in onDestroy when present.
     */
    public ThumbnailCache thumbnailCache;
    private StickerView stickerView;
    private TextView saveButton;
    private RelativeLayout infoLayout;
    private TextView infoText;
    private Point screenSize;
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;

    /**
     * Range 0 to 255, starting at 100; its progress is used directly as the alpha of the current
     * overlay.
     */
    private SeekBar opacitySeekBar;
    private LinearLayout seekBarLayout;

    public ProgressDialog saveDialog;
    /**
     * The overlay photo most recently picked from the gallery. It is null until the first pick,
     * and the opacity bar only affects this item.
     */
    ImageOverlay sticker;

    private View textureMenu;
    /**
     * The item shown in the delete dialog; the dialog's yes button removes whatever this field
     * holds when it is clicked.
     */
    private Object pendingItem;

    /**
     * One entry picked at random from AppConstants.textureIds each time setupLayout runs.
     */
    private int randomTexture;
    private String photoUrl;
    private int frameIndex = 0;
    /**
     * EXIF rotation in degrees (0, 90, 180 or 270) of the photo last decoded by loadScaledBitmap.
     */
    private int rotation;
    private boolean pastePhoto = false;
    private String license;
    /**
     * Starts from the intent extra and is overwritten from the bitmap's shape in onCreate. It
     * chooses which rectangle branch places an overlay.
     */
    private boolean isLandscape;

    int loadCount = 0;

    private RectF rectBuffer = new RectF();
    private RectF rectBuffer2 = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 means no frame index was passed.
        frameIndex = intent.getIntExtra("frameindex", -1);
        pastePhoto = intent.getBooleanExtra("paste_photo", false);

        String filePath = getIntent().getStringExtra("url");
        license = getIntent().getStringExtra("license");

        isLandscape = getIntent().getBooleanExtra("isLandscape", false);

        // Setup only runs when a frame index or url was passed and no background bitmap is held
        // yet.
        if ((frameIndex != -1 || filePath != null) && photo == null) {
            FrameData frameData = null;

            if (filePath != null) {
                frameData = FrameLayouts.buildFrame(this, 480, 800, "file://" + filePath, false);
            } else {
                frameData = FrameLayouts.buildFrames(this, 1).get(frameIndex);
            }
            // Bundled drawables are decoded synchronously from resources, so the layout can be set
            // up right away.
            if (frameData.getImagePath().contains("drawable://")) {
                photo = BitmapUtils.decodeResource(this, BackgroundConfig.getDrawableId(frameData.getImagePath()));

                // Orientation follows the bitmap's shape: 1200 by 800 is wider than tall and gives
                // landscape, while a square image counts as portrait.
                if (photo.getWidth() > photo.getHeight()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isLandscape = true;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isLandscape = false;
                }
                setupLayout();
            } else {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The disk cache is keyed by the image path. A file that is already cached is
                // decoded, scaled to the display metrics, without waiting for a download.
                if (imageLoader.getDiskCache().get(frameData.getImagePath()).exists()) {
                    String filedir = imageLoader.getDiskCache().get(frameData.getImagePath()).getAbsolutePath();
                    WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    w.getDefaultDisplay().getMetrics(metrics);
                    photo = com.km.natureframes.utils.BitmapUtils.decodeScaled(this, metrics.widthPixels, metrics.heightPixels, false, null, filedir);
                    if (photo.getWidth() > photo.getHeight()) {
                        isLandscape = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        isLandscape = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    setupLayout();
                } else {
                    // No cached file yet: the orientation comes from the isLandscape extra until
                    // onBitmapLoaded sees the real bitmap and sets it again.
                    if (isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    new ImageLoadTask(this, frameData.getImagePath(), this, false).execute();
                    // A placeholder layout is shown while loading; setupLayout replaces it once
                    // onBitmapLoaded gets a bitmap.
                    setContentView(R.layout.activity_sticker_cp);
                }
            }
        }

        // An ad is shown on entry when one is ready, and again on back press and after a
        // successful save.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }

    @Override
    public void onBackPressed() {
        // The ad is requested before the default back handling finishes the activity.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Hides the license link when no license text was passed. setupLayout repeats this because
        // it can replace the content view after onResume has run.
        if (license == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Needs infoText and saveButton, so it may only run after setupLayout has bound them.
     */
    private void showInfoMessage() {
        infoText.setText(getString(R.string.label_screen_1_paste_message));
        saveButton.setVisibility(View.VISIBLE);

    }

    /**
     * Runs either synchronously from onCreate or later from onBitmapLoaded. Each call inflates a
     * fresh layout and recreates the dialog, the cache and the listeners.
     */
    private void setupLayout() {
        setContentView(R.layout.activity_sticker_blendphoto);

        if (license == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_saving_image));
        progressDialog.setCancelable(false);

        // Determine screen size
        Display display = manager.getDefaultDisplay();
        screenSize = getDisplaySize(display);

        // thumbnail cache
        thumbnailCache = new ThumbnailCache(this, 150, 150);
        stickerView = (StickerView) findViewById(R.id.sticker);

        textureMenu = findViewById(R.id.textureMenuLayout);
        bottomBar = (LinearLayout) findViewById(R.id.bottombar);
        // Routes sticker view actions back to this activity.
        stickerView.setOnActionListener(this);
        saveButton = (TextView) findViewById(R.id.imageButtonIcSave);
        infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);

        seekBarLayout = (LinearLayout) findViewById(R.id.linearLayout_seekbar);

        opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
        opacitySeekBar.setMax(255);
        // A starting progress of 100 gives an overlay about 39% opaque (100 / 255).
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before any overlay exists, moving the bar only changes the stored progress,
                // which onActivityResult applies when the overlay is added.
                if (sticker != null) {
                    sticker.setAlpha(progress);
                    stickerView.invalidate();
                }

            }
        });

        randomTexture = pickRandom(AppConstants.textureIds);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Holds the same "url" extra that onCreate used to build the background.
                photoUrl = intent.getStringExtra("url");

                findViewById(R.id.imageBottomBar).setVisibility(View.VISIBLE);
                if (photo != null) {
                    // photo is null here only when no bitmap was decoded; the view then keeps no
                    // background.
                    stickerView.setPhoto(photo);
                    stickerView.invalidate();
                }
            } catch (Exception e1) {
                // Any failure while binding the photo shows a toast and closes the activity.
                Toast.makeText(this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        showInfoMessage();
    }

    /**
     * Picks a uniform index in 0 to length - 1. An empty array makes Random.nextInt throw
     * IllegalArgumentException.
     */
    public static int pickRandom(int[] array) {
        return array[new Random().nextInt(array.length)];
    }

    /**
     * Reads the image bounds, reads the EXIF angle, picks a power-of-two sample size against the
     * display, decodes, and then rotates upright. It throws FileNotFoundException when the file
     * cannot be opened.
     */
    private Bitmap loadScaledBitmap(String loadFile) throws FileNotFoundException {

        // First decode with inJustDecodeBounds=true to check dimensions
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        int inputWidth;
        int inputHeight;

        File image = new File(loadFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(image);
        BitmapFactory.decodeStream(boundsStream, null, options);
        StreamUtils.closeQuietly(boundsStream);
        // Reset on every call so an earlier photo's angle never carries over.
        rotation = 0;

        try {
            ExifInterface exif = new ExifInterface(loadFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored or transposed EXIF values match no case and leave rotation at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
            Log.v("KM", "Angle =" + rotation);
        } catch (IOException ex) {
        }

        // Reduces the target to the shorter display side; a 1080 by 1920 display gives 1080.
        if (displayWidth < displayHeight) {
            displayHeight = displayWidth;
        }

        inputWidth = options.outWidth;
        inputHeight = options.outHeight;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than
        // the requested height and width.
        int inSampleSize = 1;
        // Example with a 4000 by 3000 source and a target of 1080: halving once gives 2000 by 1500
        // at sample size 2. The next halving would give 1000, below 1080, so the loop stops at 2.
        while (inputWidth / 2 >= displayHeight && inputHeight / 2 >= displayHeight) {
            inputWidth /= 2;
            inputHeight /= 2;
            inSampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        options = new BitmapFactory.Options();
        // Fresh options, so inJustDecodeBounds is false and real pixels are decoded.
        options.inSampleSize = inSampleSize;

        FileInputStream imageStream = new FileInputStream(image);
        Bitmap decoded = BitmapFactory.decodeStream(imageStream, null, options);
        StreamUtils.closeQuietly(imageStream);

        // A 90 or 270 degree rotation swaps the width and height. The unrotated bitmap is recycled
        // because only the rotated copy is returned.
        if (rotation != 0) {
            Matrix mat = new Matrix();
            mat.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), mat, true);
            decoded.recycle();
            decoded = rotated;
        }

        return decoded;
    }

    @SuppressLint("NewApi")
    @Deprecated
    private static Point getDisplaySize(final Display display) {
        // Prefers Display.getSize and falls back to the older width and height getters when that
        // method is missing at runtime.
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Toggles the texture menu; INVISIBLE keeps its space in the layout, unlike GONE.
     */
    public void onTextureChoose(View target) {
        if (textureMenu.getVisibility() == View.VISIBLE) {
            textureMenu.setVisibility(View.INVISIBLE);
        } else {
            textureMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_GalleryImage:
                // Opens the gallery for a single pick under request code 1; the chosen path comes
                // back as the "path" extra.
                Intent galleryIntent = new Intent().setClass(this, GalleryMultiSelectionActivity.class);
                galleryIntent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.title_blend_pic_select));
                galleryIntent.putExtra(GalleryConstants.EXTRA_OPTION_ENABLED, true);
                galleryIntent.putExtra(GalleryConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
                galleryIntent.putExtra("multi_selection", false);
                startActivityForResult(galleryIntent, 1);
                break;

            case R.id.tv_opacity:
                // isShown is also false when an ancestor is hidden, in which case the bar is made
                // visible.
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.GONE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.imageButtonIcSave:
                // Saving is refused with a toast until the sticker view reports at least one
                // sticker.
                if (stickerView.hasStickers()) {
                    new SaveCollageTask().execute();
                } else {
                    Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imageButtonIcDone:
                finish();
                break;

            case R.id.imageButtonActivityStickerCloseNotification:
                infoLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Runs on SaveCollageTask's background thread. The file name is "waterfalls" plus the current
     * millisecond count plus ".jpg". The method returns true only after the JPEG is written, the
     * media scanner is notified and content observers are told.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        File destFolder = getSaveDirectory();

        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        final String fileNamePrefix = "waterfalls";
        final String fileNameExtension = ".jpg";
        String fileName = fileNamePrefix + System.currentTimeMillis() + fileNameExtension;

        File file = new File(destFolder, fileName);
        try {
            FileOutputStream stream = new FileOutputStream(file);
            // JPEG at quality 100.
            bitmap.compress(CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            // Notify the system that we added a new file
            MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);
            // Builds a content URI for the file and notifies observers registered on it.
            final Uri uri = CustomProvider.getUriForFile(file);
            getContentResolver().notifyChange(uri, null);

        } catch (Exception e) {
            // Any failure, such as a missing folder, makes the save report
            // false and shows the disk error toast.
            Log.v("KM", "Error saving collage", e);
            return false;
        }

        return true;

    }

    /**
     * Uses DCIM/Camera when it exists. Otherwise it picks the DCIM subfolder with the most
     * entries, ignoring ".thumbnails" and "Facebook" in any case; if none qualifies, it falls back
     * to the public Pictures folder.
     */
    public File getSaveDirectory() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camDir = new File(directory, "Camera");
        if (camDir.exists() && camDir.isDirectory()) {
            return camDir;
        }
        File[] files = directory.listFiles();
        File folderToTakePics = null;
        if (files != null && files.length > 0) {
            int maxFiles = 0;
            for (File file : files) {
                // The strict greater-than keeps the first folder on ties and never picks an empty
                // one, because maxFiles starts at 0.
                if (file.isDirectory() && file.listFiles() != null && (file.listFiles().length > maxFiles) && !file.getName().equalsIgnoreCase(".thumbnails") && !file.getName().equalsIgnoreCase("Facebook")) {
                    folderToTakePics = file;
                    maxFiles = file.listFiles().length;
                }
            }
        }

        if (folderToTakePics != null) {
            return folderToTakePics;
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
    }

    @Override
    protected void onDestroy() {
        // Both checks are needed because setupLayout never runs when the background fails to load.
        if (thumbnailCache != null) {
            thumbnailCache.clear();
        }
        if (stickerView != null) {
            stickerView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemTapped(Object item, GestureHandler.GestureState gestureState) {

        // Asks for deletion only when the tapped item is one of the three sticker types and
        // actually contains the touch point.
        if (item instanceof BitmapSticker && ((BitmapSticker) item).containsPoint(gestureState.getX(), gestureState.getY())
                || item instanceof ImageOverlay && ((ImageOverlay) item).containsPoint(gestureState.getX(), gestureState.getY())
                || item instanceof StickerItem && ((StickerItem) item).containsPoint(gestureState.getX(), gestureState.getY())) {

            pendingItem = item;
            AlertDialog.Builder builder = new AlertDialog.Builder(StickerActivity.this);
            final View view = getLayoutInflater().inflate(R.layout.layout_dialog_cp, null, false);
            builder.setView(view);

            Button yesButton = (Button) view.findViewById(R.id.buttonDialogYes);
            Button noButton = (Button) view.findViewById(R.id.buttonDialogNo);
            // The buttons live in the custom view, so listeners attached after show still take
            // effect.
            final AlertDialog dialog = builder.create();
            dialog.show();
            yesButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    stickerView.removeImage(pendingItem);
                    dialog.dismiss();
                }
            });
            noButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Background bitmap, set in onCreate or onBitmapLoaded and handed to the sticker view by
     * setupLayout.
     */
    Bitmap photo;

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap means loading failed, and the activity closes. isLandscape keeps its
        // intent value on this path while only the orientation request follows the bitmap.
        if (bitmap != null) {
            photo = bitmap;
            if (photo.getWidth() > photo.getHeight()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setupLayout();

        } else {
            finish();
        }
    }

    /**
     * Renders and writes the composition in doInBackground, then reports on the UI thread through
     * onPostExecute.
     */
    class SaveCollageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground completes.
         */
        private boolean saved = false;

        protected void onPreExecute() {

            // A dialog is created only when none is held, so a save started while another runs
            // shows no second dialog.
            if (saveDialog == null) {
                saveDialog = new ProgressDialog(StickerActivity.this);
                saveDialog.setCancelable(false);
                saveDialog.setTitle(getString(R.string.txt_please_Wait));
                saveDialog.setMessage(getString(R.string.txt_save_pro_in_pog));
                saveDialog.show();
            }
        }

        protected Void saveCollage(Void... arg0) {
            // The bitmap returned by getTextureBitmap is what gets written to disk.
            Bitmap result = stickerView.getTextureBitmap();
            saved = saveBitmap(result);

            return null;
        }

        protected void onSaveFinished(Void result) {
            if (saveDialog != null) {
                saveDialog.dismiss();
                // Cleared so the next save builds and shows a new dialog.
                saveDialog = null;
            }
            if (saved) {
                // On success, a ready ad takes the place of the success toast.
                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd();
                } else {
                    Toast.makeText(StickerActivity.this, getString(R.string.txt_nature_frame_saved_succ_to_gallery), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(StickerActivity.this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            return saveCollage(params);
        }

        @Override
        protected void onPostExecute(Void result) {

            onSaveFinished(result);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
                // Gallery pick: decodes the chosen photo and lays it over the background as the
                // single adjustable overlay.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        try {
                            Bitmap bitmap = loadScaledBitmap(path);
                            Resources res = getResources();


                            // Removes the last image in the sticker view's list before adding the
                            // new overlay.
                            if (stickerView.getImages().size() > 0) {
                                stickerView.removeImage(stickerView.getImages().get(stickerView.getImages().size() - 1));
                            }

                            sticker = new ImageOverlay(bitmap, res);
                            sticker.setClipEnabled(false);
                            stickerView.addImage(sticker);
                            int w = stickerView.getWidth();
                            int h = stickerView.getHeight();
                            int bitmapWidth = bitmap.getWidth();
                            int bitmapHeight = bitmap.getHeight();
                            final RectF rect;

                            if (isLandscape) {
                                // Centers the bitmap with integer halves. A 1080 by 1500 view and
                                // a 2000 by 1500 bitmap give left -460, top 0, right 1540 and
                                // bottom 1500. Both branches compute the same rectangle.
                                rect = new RectF(w / 2 - bitmapWidth / 2, h / 2 - bitmapHeight / 2, w / 2 + bitmapWidth / 2, h / 2 + bitmapHeight / 2);
                            } else {
                                rect = new RectF(stickerView.getWidth() / 2 - bitmap.getWidth() / 2, stickerView.getHeight() / 2 - bitmap.getHeight() / 2, stickerView.getWidth()
                                        / 2 + bitmap.getWidth() / 2, stickerView.getHeight() / 2 + bitmap.getHeight() / 2);
                                Log.v("test portrait", "rect: " + rect);
                            }

                            stickerView.placeImage(this, rect);
                            // Applies the bar's current value so the new overlay matches the
                            // opacity shown.
                            sticker.setAlpha(opacitySeekBar.getProgress());
                            stickerView.invalidate();

                        } catch (FileNotFoundException e) {
                            // loadScaledBitmap throws before anything is removed, so the view
                            // keeps its previous images.
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case textRequestCode:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String textImagePath = data.getStringExtra("textimgurl");
                        if (textImagePath != null) {
                            addStickerFromFile(textImagePath);
                        }
                    }
                }
                break;
            case 1001: {
                // Sticker list result: each path is decoded and added by LoadStickersTask.
                if (resultCode == Activity.RESULT_OK) {
                    // data is not null checked on this path, unlike request 1 and the text
                    // request.
                    ArrayList<String> stickerPaths = data.getStringArrayListExtra("StickerpathList");
                    if (stickerPaths != null) {
                        new LoadStickersTask(stickerPaths).execute();
                        // This repaint runs before any sticker is added; onLoadFinished repaints
                        // again once all are in.
                        stickerView.invalidate();
                    }
                }
                break;
            }
        }
    }

    /**
     * Loads each path synchronously through ImageLoader on a background thread and publishes each
     * bitmap. onProgressUpdate then adds it to the view on the UI thread, one sticker per path.
     */
    private class LoadStickersTask extends AsyncTask<Void, Bitmap, Void> {
        private ArrayList<String> paths;

        public LoadStickersTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is made on each run, replacing the field's previous value.
            loadingDialog = new ProgressDialog(StickerActivity.this);
            loadingDialog.setTitle("Please Wait");
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < paths.size(); i++) {
                // Failed loads publish null, which addSticker skips.
                publishProgress(ImageLoader.getInstance().loadImageSync(paths.get(i)));
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            addSticker(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected void addSticker(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            if (bitmap != null) {
                BitmapSticker bitmapSticker = new BitmapSticker(bitmap, getResources());
                stickerView.addImage(bitmapSticker);
                // Centers the sticker horizontally and places it a third of the way down; a 1080
                // by 1500 view and a 300 by 300 bitmap give offsets 390 and 400.
                int[] offsets = {stickerView.getWidth() / 2 - bitmap.getWidth() / 2, stickerView.getHeight() / 3 - bitmap.getHeight() / 3};
                stickerView.placeSticker(StickerActivity.this, true, offsets);
            }

            super.onProgressUpdate(bitmaps);
        }

        protected void onLoadFinished(Void result) {
            if (loadingDialog != null) {
                // Dismisses only the dialog held now, which belongs to the most recent run.
                loadingDialog.dismiss();
            }

            stickerView.invalidate();
            super.onPostExecute(result);

        }

    }

    /**
     * Decodes the text image at full size; an unreadable file yields null and nothing is added.
     * Placement matches the offsets in LoadStickersTask.
     */
    private void addStickerFromFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            BitmapSticker bitmapSticker = new BitmapSticker(bitmap, getResources());
            stickerView.addImage(bitmapSticker);
            int[] offsets = {stickerView.getWidth() / 2 - bitmap.getWidth() / 2, stickerView.getHeight() / 3 - bitmap.getHeight() / 3};
            stickerView.placeSticker(StickerActivity.this, true, offsets);
            stickerView.invalidate();
        }
    }

    public void showPhotoLicense(View view) {
        // Does nothing when no license text was passed.
        if (license != null) {
            Intent intent = new Intent(this, PhotoLicenseActivity.class);
            intent.putExtra("license", license);
            startActivity(intent);
        }
    }

    /**
     * Click handler with no action.
     */
    public void onClickMagnifyingSetting(View v) {
    }

    @Override
    public void onTap(RectF rect, Path path, List<Point> points) {

    }

}
