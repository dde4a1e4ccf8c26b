/*
 * Screen that shows one photo and either cuts a shape out of it into a PNG cutout or lets the user
 * lay saved cutouts, picked sticker images and rendered text over it and save the result as a
 * JPEG. onCreate picks the photo source and the screen orientation, then setupViews builds the
 * screen, either at once or later from onBitmapLoaded. A finished cut arrives in onTap and goes to
 * showCutDialog, whose worker tasks call cropAndSave to decode that region again from the original
 * file. decodeRotatedBitmap records the EXIF rotation in a field that cropAndSave later reads.
 * Crop results pass back through the croppedBitmap, cropStatus and savedPath fields, which are
 * written on worker threads and read on the main thread.
 */
package com.km.natureframes.cutpaste.util.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.natureframes.AppConstants;
import com.km.natureframes.R;
import com.km.natureframes.listeners.BrushListener;
import com.km.natureframes.cutpaste.util.cache.ThumbnailCache;
import com.km.natureframes.download.ImageLoadTask;
import com.km.natureframes.flickr.PhotoLicenseActivity;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.textoverimageview.DrawViewLandScape;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.StreamUtils;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.StickerItem;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Main activity for create ,modify and result view
 */
public class StickerActivity extends Activity implements OnClickListener,
        BrushListener, StickerActionListener, DrawViewLandScape.TapListener {

    /**
     * Canvas view that shows the photo, takes cut gestures and holds stickers; mapToBitmapCoords
     * and cropAndSave read its displayRect and photoRect to turn screen positions into photo
     * positions.
     */
    private StickerView stickerView;
    /**
     * Path from the url extra; loadPhoto decodes it for display and cropAndSave opens the same
     * file again at full size.
     */
    private String imagePath;
    RelativeLayout pasteListLayout;
    private LinearLayout categoryContainer;
    private RelativeLayout infoLayout;
    private TextView infoText;
    private TextView saveButton;
    private LinearLayout savePasteLayout;
    private Point screenSize;
    private TextView pasteButton;
    /**
     * True when the screen cuts a piece out of the photo rather than pasting onto it; read from
     * the iscut extra in onCreate and read again in setupViews.
     */
    private boolean isCut;
    private boolean isCollage;
    private boolean pasteListVisible = false;
    /**
     * The item last tapped in onItemTapped; the Yes button removes whatever this holds at the
     * moment it is pressed.
     */
    private Object pendingItem;
    private boolean unusedFlag = false;
    private View textureMenu;
    private int frameIndex = 0;
    private int textureResId;
    /**
     * Preview produced by the last cropAndSave run, or null; each dialog button recycles it before
     * acting.
     */
    private Bitmap croppedBitmap;
    /**
     * Keeps onCropped from showing the confirmation dialog twice; cleared by Close, and by Done
     * after its save finishes.
     */
    private boolean dialogShowing;
    /**
     * Clockwise EXIF rotation, one of 0, 90, 180 or 270, set by decodeRotatedBitmap and used by
     * cropAndSave to map the cut back onto the file as stored.
     */
    private int rotation;
    private TextView addStickersButton;
    private TextView addTextButton;
    /**
     * Where saveCutImage wrote the last cut; it stays empty when isCut is false, because that
     * branch does not record the file it writes.
     */
    private String savedPath;
    /**
     * 1 after cropAndSave produced a non-empty cut, 0 before any cut or after a cut too small to
     * decode; onCropped shows the dialog only when it is not 0.
     */
    private int cropStatus;
    private ProgressDialog savingDialog;
    /**
     * Request code for the text screen; sticker picking uses the literal 1001, and
     * onActivityResult tells the two results apart by these values.
     */
    private final int textRequestCode = 1100;
    /**
     * Mode for cutting the photo => square,circle,heart,star,free
     */
    enum CutMode {
        FREE_FORM, SQUARE, CIRCLE, HEART, STAR
    }

    /**
     * Default mode is free
     */
    public static CutMode cutMode = CutMode.FREE_FORM;
    /**
     * Set from the paste_photo extra; when true, setupViews puts photoBitmap into the view
     * directly instead of decoding imagePath.
     */
    private boolean isPastePhoto = false;
    /**
     * License text from the intent; when it is null, onResume hides the license view and
     * showPhotoLicense does nothing.
     */
    String licenseText;
    Bitmap photoBitmap;
    /**
     * Read only when the frame image is not in the disk cache yet, to choose the orientation
     * before the bitmap's size is known.
     */
    private boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        FrameData frameData = null;
        // -1 means no frame index was passed; either a frame index or a url extra is needed for a
        // photo to be loaded in this block.
        frameIndex = intent.getIntExtra("frameindex", -1);
        isPastePhoto = intent.getBooleanExtra("paste_photo", false);
        isCollage = intent.getBooleanExtra("iscollage", false);

        String imageUrl = getIntent().getStringExtra("url");
        licenseText = getIntent().getStringExtra("license");
        isLandscape = getIntent().getBooleanExtra("isLandscape", false);

        // With neither a frame index nor a url, nothing is loaded here and the screen is built
        // only when iscut is set below.
        if ((frameIndex != -1 || imageUrl != null)) {

            if (photoBitmap == null) {

                if (imageUrl != null) {

                    frameData = FrameLayouts.buildFrame(this, 480, 800, "file://" + imageUrl, false);

                } else {

                    // Otherwise the frame at frameIndex in the list from buildFrames is used.
                    frameData = FrameLayouts.buildFrames(this, 1).get(frameIndex);
                }

                // Frames bundled as app resources are decoded synchronously, so setupViews can run
                // at once.
                if (frameData.getImagePath().contains("drawable://")) {

                    photoBitmap = BitmapUtils.decodeResource(this,
                            BackgroundConfig.getDrawableId(frameData.getImagePath()));

                    // Collage and paste-photo screens follow the photo's shape: wider than tall
                    // gives landscape, square or taller gives portrait; every other screen is
                    // portrait.
                    if (isCollage || isPastePhoto) {
                        if (photoBitmap.getWidth() > photoBitmap.getHeight()) {

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        }
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    }

                    setupViews();

                } else {

                    ImageLoader imageLoader = ImageLoader.getInstance();

                    File cachedImage = imageLoader.getDiskCache().get(frameData.getImagePath());
                    // An image already in the disk cache is decoded at once. Otherwise it is
                    // loaded asynchronously, and onBitmapLoaded later calls setupViews.
                    if (cachedImage.exists()) {
                        String cachePath = imageLoader.getDiskCache().get(frameData.getImagePath()).getAbsolutePath();

                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        Display display = wm.getDefaultDisplay();
                        display.getMetrics(metrics);

                        // The cached file is decoded scaled to the display's width and height in
                        // pixels, then the same orientation rule is applied.
                        photoBitmap = com.km.natureframes.utils.BitmapUtils.decodeScaled(this, metrics.widthPixels, metrics.heightPixels, false, null, cachePath);

                        if (isCollage || isPastePhoto) {
                            if (photoBitmap.getWidth() > photoBitmap.getHeight()) {

                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            }
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        }

                        setupViews();

                    } else {

                        // The bitmap's size is not known yet, so the isLandscape extra decides the
                        // orientation for collage and paste-photo screens.
                        if ((isCollage || isPastePhoto) && isLandscape) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                        new ImageLoadTask(this, frameData.getImagePath(), this,
                                false).execute();

                        // Setting the layout now gives the activity a view tree while the load
                        // runs; setupViews sets the layout again once the bitmap arrives.
                        setContentView(R.layout.activity_sticker_cp);
                    }

                }
            }
        }

        // The cut screen builds its views here whether or not a photo source was handled above,
        // then hides the paste button and the temp view.
        isCut = intent.getBooleanExtra("iscut", false);
        if (isCut) {
            setupViews();
        }
        if (isCut) {
            findViewById(R.id.imageButtonIcPaste).setVisibility(View.GONE);
            findViewById(R.id.temp).setVisibility(View.GONE);

        }

        // An ad is shown on entry when one is ready, and again on back press.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    public void onClickMagnifyingSetting(View view) {

    }

    @Override
    public void onBackPressed() {
        // The ad is shown before the normal back handling closes the screen.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {

        // Hides the license link when no license text came with the intent.
        if (licenseText == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }
        super.onResume();

    }

    /**
     * Decodes imageUrl off the main thread behind a spinner; any exception during decoding becomes
     * a null result, which shows an error toast and closes the activity.
     */
    private void loadPhoto(String imageUrl) {

        new AsyncTask<String, Void, Bitmap>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(StickerActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog
                        .setMessage(getString(R.string.txt_loading));
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(String... params) {

                try {

                    return decodeRotatedBitmap(params[0]);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                showBitmap(result);
            }

            protected void showBitmap(Bitmap bitmap) {

                progressDialog.dismiss();

                if (bitmap != null) {
                    // On success the decoded bitmap replaces the photo in stickerView, which is
                    // then redrawn.
                    stickerView.setPhoto(bitmap);
                    stickerView.invalidate();
                } else {
                    Toast.makeText(StickerActivity.this,
                            getString(R.string.txt_unable_to_load_photo_try), Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }
        }.execute(imageUrl);

    }

    /**
     * Toggle views according to mode or BG
     */
    private void updateModeViews() {

        // The cut screen hides the save and paste bar and shows the cut hint. The paste screen
        // shows both buttons and flips the paste list, so with pasteListVisible starting false the
        // first call opens the list.
        if (isCut) {

            savePasteLayout.setVisibility(View.GONE);
            infoText.setText(getString(R.string.label_screen_1_cut_message));

        } else {

            infoText.setText(getString(R.string.label_screen_1_paste_message));
            pasteButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);

            if (pasteListVisible) {

                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;

            } else {

                pasteListLayout.setVisibility(View.VISIBLE);
                pasteListVisible = true;

            }
        }

    }

    /**
     * Load the saved stickers in SD card in Background
     */
    private void loadSavedStickers() {

        // Lists the saved cut files in the background behind a spinner that cannot be cancelled; a
        // missing or unreadable folder gives an empty list, and subfolders are skipped.
        new AsyncTask<String, Void, ArrayList<StickerFile>>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {

                progressDialog = new ProgressDialog(StickerActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.txt_loading_images));
                progressDialog.show();

            }

            @Override
            protected ArrayList<StickerFile> doInBackground(String... paths) {
                ArrayList<StickerFile> stickerList = new ArrayList<>();
                File dir = new File(CutPasteConstants.CUT_IMAGES_DIR);

                if (dir.exists() && dir.listFiles() != null) {
                    File[] files = dir.listFiles();

                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            StickerFile sticker = new StickerFile();
                            sticker.setLastModified(files[i].lastModified());
                            sticker.setPath(files[i].getAbsolutePath());
                            stickerList.add(sticker);
                        }
                    }
                }

                // The order is left to StickerFileComparator, which is given each file's path and
                // last-modified time.
                Collections.sort(stickerList, new StickerFileComparator());

                return stickerList;
            }

            @Override
            protected void onPostExecute(ArrayList<StickerFile> result) {
                if (result != null) {
                    showSavedStickers(result);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Initialize views with the necessary fields
     */
    private void setupViews() {

        // Can run more than once, from onCreate, onBitmapLoaded or the iscut path. Each run
        // replaces the layout and rebinds every field.
        setContentView(R.layout.activity_sticker_cp);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Each call makes a new saving dialog and a new 150 by 150 thumbnail cache; onDestroy
        // clears only the cache held at that point.
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.txt_saving_image));
        savingDialog.setCancelable(false);
        screenSize = getDisplaySize(wm.getDefaultDisplay());
        stickerLoader = new ThumbnailCache(this, 150, 150);
        stickerView = (StickerView) findViewById(R.id.sticker);
        stickerView.setCutMode(StickerActivity.CutMode.FREE_FORM);
        textureMenu = findViewById(R.id.textureMenuLayout);
        // Each texture in the menu is reported through onTextureSelected.
        for (int i = 0; i < ((ViewGroup) textureMenu).getChildCount(); i++) {
            // Child i of the texture menu maps to AppConstants.textureIds[i], so the array needs
            // at least as many entries as the menu has children.
            final int textureId = AppConstants.textureIds[i];
            ((ViewGroup) textureMenu).getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTextureSelected(textureId);
                }
            });
        }
        bottomBar = (LinearLayout) findViewById(R.id.bottombar);
        savePasteLayout = (LinearLayout) findViewById(R.id.savepastelayout);
        stickerView.setOnActionListener(this);

        saveButton = (TextView) findViewById(R.id.imageButtonIcSave);
        pasteButton = (TextView) findViewById(R.id.imageButtonIcPaste);
        pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
        categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
        infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        addStickersButton = (TextView) findViewById(R.id.tv_addStickers);
        addTextButton = (TextView) findViewById(R.id.tv_addtext);
        addTextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text screen is given textureResId, which is read when the button is clicked,
                // so it carries the random pick made further down in the last setupViews run.
                Intent textActivityIntent = new Intent(StickerActivity.this, TextArtLibActivity.class);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_MULTIPLE_TEXTURES, false);
                textActivityIntent.putExtra("selectedTextureResId", textureResId);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_DONE_ICON, R.drawable.ic_done);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selected);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_TAB_INDICATOR, R.drawable.tab_selected);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_SCREEN_BACKGROUND, R.drawable.bg_main);
                textActivityIntent.putExtra(TextArtConstants.EXTRA_SHOW_HINT, false);
                startActivityForResult(textActivityIntent, textRequestCode);
            }
        });

        addStickersButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sticker picker returns its paths under request code 1001, which
                // onActivityResult handles.
                Intent stickerCategoryActivityIntent = new Intent(StickerActivity.this,
                        StickerCategoryActivity.class);
                stickerCategoryActivityIntent.putExtra("back_button", R.drawable.ic_back);
                stickerCategoryActivityIntent.putExtra("done_button", R.drawable.ic_done);
                stickerCategoryActivityIntent.putExtra("top_bar", R.color.bg_title_sticker_screen);
                startActivityForResult(stickerCategoryActivityIntent, 1001);
            }
        });

        // One random texture for the text screen per setupViews run.
        textureResId = pickRandom(AppConstants.textureIds);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Flags are read again from the intent so that each rebuild of the screen matches
                // the extras.
                imagePath = intent.getStringExtra("url");
                isCut = intent.getBooleanExtra("iscut", false);
                isCollage = intent.getBooleanExtra("iscollage", false);
                if (isCut) {
                    findViewById(R.id.imageBottomBar).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imageBottomBar).setVisibility(View.VISIBLE);
                }
                // The collage screen only shows its bottom bar here. The other screens set cut or
                // paste mode and get their photo from photoBitmap when paste_photo is set, or from
                // loadPhoto otherwise.
                if (isCollage) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    stickerView.setMode(isCut);
                    if (isPastePhoto) {

                        // A null photoBitmap leaves the view without a photo, and no message is
                        // shown.
                        if (photoBitmap != null) {
                            stickerView.setPhoto(photoBitmap);
                            stickerView.invalidate();

                        }

                    } else {
                        /**
                         * Load the photo from the given path
                         */
                        loadPhoto(imagePath);


                    }
                }
            } catch (Exception e) {
                // Any exception while reading extras or starting the load shows a toast and closes
                // the screen.
                Toast.makeText(this,
                        getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
                finish();
            }

        }

        // Runs after every view is bound, since both calls use fields set above.
        updateModeViews();
        loadSavedStickers();
    }

    public static int pickRandom(int[] items) {

        // Returns an element chosen uniformly at random; an empty array makes nextInt throw
        // IllegalArgumentException.
        Random generator = new Random();
        int randomIndex = generator.nextInt(items.length);
        return items[randomIndex];
    }

    /**
     * Create a Bitmap from a path of a photo taken from Camera/Gallery
     */
    private Bitmap decodeRotatedBitmap(String imageUrl)
            throws FileNotFoundException {


        // The target w is the shorter side of the display, for example 1080 on a 1080 by 1920
        // screen.
        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth(), h = display.getHeight();
        if (w > h) {
            w = h;
        }
        File file = new File(imageUrl);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(file);
        BitmapFactory.decodeStream(boundsStream, null, opts);
        StreamUtils.closeQuietly(boundsStream);
        rotation = 0;
        int orientation = 1;
        ExifInterface exif;
        // An unreadable EXIF block leaves rotation at 0. Only the 90, 180 and 270 orientation tags
        // set it, so any other tag value is treated as unrotated.
        try {
            exif = new ExifInterface(imageUrl);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

        } catch (IOException e) {
        }
        int orgWidth = opts.outWidth, orgHeight = opts.outHeight;
        int inSampleSize = 1;
        /**
         * Create the bitmap from file
         */
        while (true) {
            if (orgWidth / 2 < w || orgHeight / 2 < w) {
                break;
            }
            orgWidth /= 2;
            orgHeight /= 2;
            inSampleSize *= 2;
        }
        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        opts2.inSampleSize = inSampleSize;
        FileInputStream imageStream = new FileInputStream(file);
        Bitmap unrotatedBitmap = BitmapFactory.decodeStream(imageStream,
                null, opts2);
        StreamUtils.closeQuietly(imageStream);
        Bitmap rotatedBitmap = unrotatedBitmap;
        /**
         * Rotate the bitmap
         */
        if (rotation != 0) {
            // The rotated copy is filtered, and the unrotated decode is recycled once the copy
            // exists, so only one full-size bitmap stays in memory.
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            rotatedBitmap = Bitmap.createBitmap(unrotatedBitmap, 0, 0,
                    unrotatedBitmap.getWidth(), unrotatedBitmap.getHeight(),
                    matrix, true);
            unrotatedBitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * Return the display size in pixels.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display d) {
        // Uses getSize, falling back to the older width and height getters where that method is
        // missing at run time.
        final Point point = new Point();
        try {
            d.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = d.getWidth();
            point.y = d.getHeight();
        }
        return point;
    }

    /**
     * Called with the area the user selected for cutting
     */
    @Override
    public void onTap(RectF cutBounds, Path clippingPath,
                      List<Point> cutCoords) {

        int i = 1;

        Path p = new Path();

        // Shaped modes carry their extent as cutBounds. Its two corners are appended as points
        // so they go through the same screen-to-bitmap mapping as free-form points.
        if (stickerView.getCutMode() != CutMode.FREE_FORM) {
            cutCoords.add(new Point((int) cutBounds.left, (int) cutBounds.top));
            cutCoords.add(new Point((int) cutBounds.right, (int) cutBounds.bottom));
        }

        // Converts the points in place from screen to bitmap coordinates, so the caller's list is
        // both extended above and changed here.
        mapToBitmapCoords(cutCoords);

        /**
         * Cut Mode selection
         */
        if (stickerView.getCutMode() == CutMode.FREE_FORM) {
            for (i = 0; i < cutCoords.size(); i++) {
                if (i == 0) {
                    p.moveTo(cutCoords.get(i).x, cutCoords.get(i).y);
                } else if (i == cutCoords.size() - 1) {
                    p.lineTo(cutCoords.get(i - 1).x, cutCoords.get(i - 1).y);
                } else {
                    p.quadTo(cutCoords.get(i - 1).x, cutCoords.get(i - 1).y,
                            (cutCoords.get(i).x + cutCoords.get(i - 1).x) / 2,
                            (cutCoords.get(i).y + cutCoords.get(i - 1).y) / 2);
                }
            }
        } else {
            buildCutPath(new RectF(cutCoords.get(0).x, cutCoords.get(0).y,
                    cutCoords.get(1).x, cutCoords.get(1).y));
        }
        // The dialog receives cutBounds and clippingPath as they came in, in screen space;
        // cropAndSave does its own mapping onto the file.
        showCutDialog(cutBounds, clippingPath);
    }

    public void onTextureChoose(View v) {
        // INVISIBLE rather than GONE keeps the menu's space in the layout while it is hidden.
        if (textureMenu.getVisibility() == View.VISIBLE) {
            textureMenu.setVisibility(View.INVISIBLE);
        } else {
            textureMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Crop the selected area and show it with options to save, discard or edit
     */
    private void showCutDialog(final RectF cropRect, final Path path) {
        // The dialog has no title, has a transparent background and cannot be cancelled, so it
        // closes only through its buttons.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_confirmation_cp);

        final ImageView buttonDone = (ImageView) dialog
                .findViewById(R.id.button_done);
        ImageView buttonClose = (ImageView) dialog
                .findViewById(R.id.button_close);
        final ImageView imageViewCropped = (ImageView) dialog
                .findViewById(R.id.imageView_cropped);
        ImageView buttonEdit = (ImageView) dialog
                .findViewById(R.id.button_adavanced);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_processing));
        progressDialog.setCancelable(false);
        
        // The first pass crops without saving, to build a preview; the dialog is shown only after
        // that pass finishes.
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... paths) {

                try {
                    cropAndSave(cropRect, path, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                onCropped(result);
            }

            protected void onCropped(String file) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // cropStatus 0 means the area was too small, and cropAndSave has already posted a
                // toast for that, so no dialog appears.
                if (cropStatus != 0 && !dialogShowing) {
                    dialog.show();
                    dialogShowing = true;
                }
                imageViewCropped.setImageBitmap(croppedBitmap);
                buttonDone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The preview is recycled and the crop is computed again with saving on,
                        // since saveCutImage writes the bitmap produced by that second run.
                        if (croppedBitmap != null) {
                            croppedBitmap.recycle();
                            croppedBitmap = null;
                        }

                        final ProgressDialog pdialog = new ProgressDialog(StickerActivity.this);
                        pdialog.setMessage(getString(R.string.txt_processing));
                        pdialog.setCancelable(false);

                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected void onPreExecute() {
                                dialog.dismiss();
                                pdialog.show();

                            }

                            @Override
                            protected String doInBackground(String... paths) {

                                try {
                                    cropAndSave(cropRect, path, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {

                                onSaved(result);
                            }

                            protected void onSaved(String file) {
                                pdialog.dismiss();
                                dialogShowing = false;
                                // With the result return extra set, the saved path goes back to
                                // the caller; either way the activity then closes.
                                boolean isReturnResult = getIntent().getBooleanExtra("result return", false);
                                if (isReturnResult) {
                                    returnResult(savedPath, false);
                                }
                                finish();
                            }
                        }.execute();
                    }
                });
                buttonClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Discards the preview and resets the cut on the view so the user can draw
                        // another one.
                        if (croppedBitmap != null) {
                            croppedBitmap.recycle();
                            croppedBitmap = null;
                        }
                        stickerView.resetCut();
                        dialog.dismiss();
                        dialogShowing = false;

                    }
                });
                buttonEdit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the same way as Done, then either returns the path flagged to open
                        // the editor, or starts EditActivity on the saved file itself.
                        if (croppedBitmap != null) {
                            croppedBitmap.recycle();
                            croppedBitmap = null;
                        }
                        final ProgressDialog pdialog = new ProgressDialog(StickerActivity.this);
                        pdialog.setMessage("processing...");
                        pdialog.setCancelable(false);
                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected void onPreExecute() {
                                dialog.dismiss();

                                pdialog.show();
                            }

                            @Override
                            protected String doInBackground(String... paths) {

                                try {
                                    cropAndSave(cropRect, path, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                onSaved(result);
                            }

                            protected void onSaved(String file) {


                                pdialog.dismiss();

                                boolean isReturnResult = getIntent().getBooleanExtra("result return", false);
                                if (isReturnResult) {
                                    returnResult(savedPath, true);

                                } else {
                                    Intent editIntent = new Intent(
                                            StickerActivity.this, EditActivity.class);
                                    editIntent.putExtra("editimagepath", savedPath);
                                    startActivity(editIntent);
                                }
                                finish();
                            }
                        }.execute();
                    }
                });
                super.onPostExecute(file);
            }

        }.execute();
    }

    /**
     * Sets RESULT_OK with the path and a flag telling the caller whether to open the editor;
     * nothing is set when no path was recorded or the result return extra is off. The caller
     * finishes the activity afterwards.
     */
    private void returnResult(String filePath, boolean isOpenEditActivity) {
        if (filePath == null || filePath == "") {
            return;
        }

        boolean isReturnResult = getIntent().getBooleanExtra("result return", false);
        if (isReturnResult) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", filePath);
            resultIntent.putExtra("open advance edit", isOpenEditActivity);
            setResult(RESULT_OK, resultIntent);
        }

    }

    /**
     * Maps each screen point into bitmap pixels by removing the displayRect offset and scaling by
     * bitmap size over displayed size. Example: screen 1080 wide, displayRect.left 40, bitmap 2000
     * wide: the image is 1000 wide, so x 540 becomes (540 - 40) * 2 = 1000.
     */
    private void mapToBitmapCoords(List<Point> points) {

        for (Point p : points) {

            Bitmap bitmap = stickerView.getBitmap();

            float screenWidth = screenSize.x;
            float screenHeight = screenSize.y;

            int bitmapH = bitmap.getHeight();
            int bitmapW = bitmap.getWidth();

            // The margins on both sides are taken as equal to displayRect's left and top, which is
            // why each is doubled.
            int imageH = (int) (screenHeight - (stickerView.displayRect.top * 2));
            int imageW = (int) (screenWidth - (stickerView.displayRect.left * 2));
            float fixedX = p.x - stickerView.displayRect.left;
            float fixedY = p.y - stickerView.displayRect.top;

            p.x = (int) (fixedX * (bitmapW * 1.0f / imageW));
            p.y = (int) (fixedY * (bitmapH * 1.0f / imageH));

        }
    }

    /**
     * Cut and crop the given path from the main bitmap
     */
    private void cropAndSave(RectF rect, Path path, boolean isSave)
            throws IOException {

        // Reads the file's size and opens a region decoder, so only the cut area of the original
        // file is decoded.
        File file = new File(imagePath);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        FileInputStream regionStream = new FileInputStream(file);
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
                regionStream, false);
        StreamUtils.closeQuietly(regionStream);

        // The cut rectangle is moved from screen space to coordinates relative to the photo's
        // displayed top-left corner, while the path is moved relative to the cut rectangle's own
        // corner so it lines up with the decoded piece.
        RectF shiftedRect = new RectF(rect);
        shiftedRect.offset(-stickerView.photoRect.left, -stickerView.photoRect.top);
        Path p = new Path(path);
        p.offset(-rect.left, -rect.top);
        // scale converts displayed pixels to file pixels. After a 90 or 270 turn the file's width
        // is shown vertically, so it is divided by the displayed height. Example: a 3000-wide file
        // shown 750 wide without rotation gives scale 4.
        float scale;
        boolean isRotated = rotation == 90 || rotation == 270;
        if (isRotated) {
            scale = (float) opts.outWidth / stickerView.photoRect.height();
        } else {
            scale = (float) opts.outWidth / stickerView.photoRect.width();
        }
        // The rectangle is mapped back onto the axes of the stored file before scaling, because
        // the region decoder reads the file as stored.
        RectF rotatedRect = rotateRect(shiftedRect, rotation, (int) stickerView.photoRect.width(),
                (int) stickerView.photoRect.height());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        RectF newRect = new RectF();
        matrix.mapRect(newRect, new RectF(rotatedRect));
        Rect intRect = new Rect();
        newRect.roundOut(intRect);

        if (intRect.left < 0) {
            intRect.left += intRect.left;
        }

        if (intRect.top < 0) {
            intRect.top += intRect.top;
        }

        // Clamps the region to the file's bounds; a cut lying wholly outside the photo ends up
        // empty and takes the too-small branch.
        intRect.set(intRect.left > 0 ? intRect.left : 0,
                intRect.top > 0 ? intRect.top : 0,
                intRect.right <= opts.outWidth ? intRect.right : opts.outWidth,
                intRect.bottom <= opts.outHeight ? intRect.bottom
                        : opts.outHeight);

        if (intRect.width() > 0 && intRect.height() > 0) {

            Bitmap pieceBitmap;

            opts.inJustDecodeBounds = false;
            float sampleScale = 1;
            Bitmap out;
            // Files with either side at 1500 pixels or more are decoded at half size, and
            // sampleScale records this so the clip path is scaled to match.
            if (opts.outWidth >= 1500 || opts.outHeight >= 1500) {
                opts.inSampleSize = 2;
                sampleScale = 2;
                pieceBitmap = decoder.decodeRegion(intRect, opts);

            } else {
                pieceBitmap = decoder.decodeRegion(intRect, opts);
            }
            // The decoder is recycled on both branches once the region has been read.
            decoder.recycle();

            matrix.reset();
            matrix.postRotate(rotation);

            if (pieceBitmap != null && pieceBitmap.getWidth() > 0
                    && pieceBitmap.getHeight() > 0) {

                // The piece is turned by the same rotation as the displayed photo, so it matches
                // the orientation the user cut from.
                pieceBitmap = Bitmap.createBitmap(pieceBitmap, 0, 0,
                        pieceBitmap.getWidth(), pieceBitmap.getHeight(),
                        matrix, true);

                // ARGB_4444 keeps an alpha channel, so everything outside the clip path stays
                // transparent in the saved PNG.
                out = Bitmap.createBitmap(pieceBitmap.getWidth(),
                        pieceBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                matrix = new Matrix();
                // Example: scale 4 on a 1600-wide file gives sampleScale 2, so the path, already
                // relative to the cut corner, is scaled by 2.
                scale = scale / sampleScale;
                matrix.setScale(scale, scale);
                p.transform(matrix);

                Canvas canvas = new Canvas(out);
                Paint paint = new Paint();
                canvas.save();
                canvas.clipPath(p);

                canvas.drawBitmap(pieceBitmap, 0, 0, paint);
                canvas.restore();
                // These fields carry the result to onCropped, which runs on the main thread after
                // doInBackground returns.
                cropStatus = 1;
                croppedBitmap = out;

                if (isSave) {
                    saveCutImage(out);

                    // This runs on a worker thread, so the toast is posted to the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(StickerActivity.this,
                                    getString(R.string.txt_cut_photo_copied_success), Toast.LENGTH_LONG)
                                    .show();

                        }
                    });
                }
            }

        } else {
            // An empty region clears the preview and sets cropStatus to 0, which keeps the
            // confirmation dialog hidden.
            decoder.recycle();
            croppedBitmap = null;
            cropStatus = 0;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(StickerActivity.this,
                            getString(R.string.txt_to_small_area_to_cut), Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    private File saveToExternal(Bitmap inBitmap) throws FileNotFoundException {

        // The file goes under external storage, at the folder named by the image_path string, with
        // a timestamp name.
        String filePath = Environment.getExternalStorageDirectory().toString()
                + getString(R.string.image_path)
                + timestampFileName();
        File imageOnSDCard = null;
        FileOutputStream fOut = null;

        imageOnSDCard = new File(filePath);

        // Parent folders are created before the stream is opened.
        imageOnSDCard.getParentFile().mkdirs();
        fOut = new FileOutputStream(imageOnSDCard);

        if (inBitmap.isRecycled()) {
            return null;
        }
        // PNG is lossless, so the quality argument has no effect.
        inBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageOnSDCard;
    }

    public static String timestampFileName() {
        // Local time down to the second plus .png; a save at 14:05:09 gives a name ending in
        // 140509.png.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date()) + ".png";
    }

    private void saveCutImage(Bitmap bmp) throws IOException {
        // Reset first so that a non-cut save leaves no earlier path behind.
        savedPath = "";
        if (isCut) {
            // Cut pieces go to CUT_IMAGES_DIR with a millisecond name, the same folder
            // loadSavedStickers lists for the paste screen.
            savedPath = CutPasteConstants.CUT_IMAGES_DIR;
            File directoryFile = new File(savedPath);
            directoryFile.mkdirs();
            savedPath = savedPath + File.separator + System.currentTimeMillis() + ".png";

            Uri outputUri = Uri.fromFile(new File(savedPath));

            if (null != outputUri) {
                OutputStream outputStream = null;

                try {
                    // Written through the content resolver on a file URI; an open failure is
                    // logged and rethrown to cropAndSave, and the stream is closed either way.
                    outputStream = getContentResolver().openOutputStream(outputUri);
                    if (null != outputStream) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    }
                } catch (IOException ioe) {
                    Log.e("TAG", "Cannot open file: " + outputUri, ioe);
                    throw ioe;
                } finally {
                    StreamUtils.closeQuietly(outputStream);
                }
            }

        } else {

            // Non-cut pieces go through saveToExternal, which does not set savedPath.
            saveToExternal(bmp);

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageButtonActivityStickerCloseNotification: {

                // Hides the hint banner but keeps its space in the layout.
                infoLayout.setVisibility(View.INVISIBLE);
            }
            break;
            case R.id.imageButtonIcDone: {

                finish();
            }
            break;
            case R.id.imageButtonIcPaste: {

                // Toggles the saved-cutouts list and keeps pasteListVisible in step with it, as
                // updateModeViews relies on that flag.
                if (pasteListLayout.getVisibility() == View.VISIBLE) {

                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;

                } else {
                    pasteListLayout.setVisibility(View.VISIBLE);
                    pasteListVisible = true;
                }
            }
            break;
            case R.id.imageButtonIcSave: {
                // Saving first hides the paste list; in both modes a save starts only when the
                // view holds at least one sticker.
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;

                if (isCollage) {

                    if (stickerView.hasStickers()) {

                        new SaveCollageTask().execute();
                    } else {

                        Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    if (stickerView.hasStickers()) {
                        new SaveCollageTask().execute();
                    } else {

                        Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
    }

    /**
     * Task to save the collage with stickers
     */
    class SaveCollageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the worker thread and read in onSaveFinished on the main thread after
         * doInBackground returns.
         */
        private boolean saved = false;

        @Override
        protected void onPreExecute() {
            // The dialog is created only when none exists, and onSaveFinished clears the field, so
            // a second save started meanwhile shows no extra dialog.
            if (saveProgressDialog == null) {
                saveProgressDialog = new ProgressDialog(StickerActivity.this);
                saveProgressDialog.setCancelable(false);
                saveProgressDialog.setTitle(StickerActivity.this.getString(R.string.txt_please_Wait));
                saveProgressDialog.setMessage(StickerActivity.this.getString(R.string.txt_save_pro_in_pog));
                saveProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {


            if (isCollage) {

                // Both modes save the view's texture bitmap in the same way.
                Bitmap bitmap = stickerView.getTextureBitmap();
                saved = saveCollage(bitmap);

            } else {

                Bitmap bitmap = stickerView.getTextureBitmap();
                saved = saveCollage(bitmap);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            onSaveFinished(param);
        }

        protected void onSaveFinished(Void param) {
            if (saveProgressDialog != null) {
                saveProgressDialog.dismiss();
                saveProgressDialog = null;

            }
            if (saved) {
                Toast.makeText(StickerActivity.this,
                        getString(R.string.txt_nature_frame_saved_succ_to_gallery),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(StickerActivity.this,
                        getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG)
                        .show();
            }

        }

    }

    private boolean saveCollage(Bitmap collageBitmap) {

        // The folder is chosen by getCameraDir and created when it does not exist yet.
        File cameraDir = getCameraDir();

        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }

        // Saved as JPEG, so any transparency in the collage is lost. The file is then handed
        // to the media scanner so that galleries list it.
        String fileName = "waterfalls" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(cameraDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);

            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            MediaScannerConnection.scanFile(this, new String[] { imageFile.getPath() }, null, null);
            // A change is also sent for the provider URI so that observers of it reload; any
            // exception up to here is logged and gives false.
            Uri fileUri = CustomProvider.getUriForFile(imageFile);

            getContentResolver().notifyChange(fileUri, null);

            return true;

        } catch (Exception e) {

            Log.v("KM", "Error saving collage", e);
        }
        return false;

    }

    public File getCameraDir() {

        // Prefers DCIM/Camera when it exists as a folder.
        File dcimDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File cameraDir = new File(dcimDir, "Camera");

        if (cameraDir.exists() && cameraDir.isDirectory()) {
            return cameraDir;
        }

        // Otherwise picks the DCIM subfolder with the most entries, skipping the .thumbnails
        // folder and one other named folder, case-insensitively. Ties keep the first one found,
        // and an empty folder never wins because its count must exceed zero.
        File fullestDir = null;
        File[] dirs = dcimDir.listFiles();

        if (dirs != null && dirs.length > 0) {
            int fullestDirCount = 0;
            for (File dir : dirs) {
                if (dir.isDirectory() && dir.listFiles() != null && dir.listFiles().length > fullestDirCount
                        && !dir.getName().equalsIgnoreCase(".thumbnails") && !dir.getName().equalsIgnoreCase("Facebook")) {
                    fullestDir = dir;
                    fullestDirCount = dir.listFiles().length;
                }
            }
        }

        if (fullestDir != null) {
            return fullestDir;
        }

        // With no candidate at all, the public Pictures folder is used.
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public ProgressDialog saveProgressDialog;

    /**
     * Shows the saved stickers on the top and initialize the necessary views
     * according to the view
     */
    private void showSavedStickers(ArrayList<StickerFile> stickerList) {

        // Adds one tappable thumbnail per file; each item's tag holds its path and its id holds
        // its index in the list.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < stickerList.size(); i++) {

            RelativeLayout pasteItem = (RelativeLayout) inflater.inflate(
                    R.layout.layout_paste_item_cp, null);
            pasteItem.setId(i);
            pasteItem.setTag(stickerList.get(i).getPath());
            pasteItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cutout is loaded bounded by half the view's size, then added as an
                    // unclipped overlay centred in the view. Example: in a 1000 by 1600 view, a
                    // 300 by 200 image gets the box 350,700 to 650,900.
                    StickerBitmapLoader cutImageLoader = new StickerBitmapLoader(
                            StickerActivity.this, stickerView.getWidth() / 2,
                            stickerView.getHeight() / 2);
                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;
                    String imagePath = (String) v.getTag();
                    if (!TextUtils.isEmpty(imagePath)) {
                        Bitmap image = cutImageLoader
                                .loadBitmap(imagePath, true);
                        Resources res = getResources();
                        ImageOverlay imageOverlay = new ImageOverlay(
                                image, res);
                        imageOverlay.setClipEnabled(false);
                        stickerView.addItem(imageOverlay);

                        RectF initialCoords = new RectF(stickerView.getWidth() / 2 - image.getWidth() / 2,
                                stickerView.getHeight() / 2 - image.getHeight() / 2,
                                stickerView.getWidth() / 2 + image.getWidth() / 2,
                                stickerView.getHeight() / 2 + image.getHeight() / 2);

                        stickerView.placeItemInRect(StickerActivity.this, initialCoords);
                        stickerView.invalidate();
                    }
                }

            });
            ImageView previewStickerImageView = (ImageView) pasteItem
                    .findViewById(R.id.imageViewCategoryIcon);
            // Thumbnails come from the 150 by 150 cache made in setupViews.
            stickerLoader.loadThumbnail(stickerList.get(i).getPath(), previewStickerImageView);
            categoryContainer.addView(pasteItem);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnail cache; it is null only if setupViews never ran.
        if (stickerLoader != null) {
            stickerLoader.clear();
        }
        super.onDestroy();
    }

    /**
     * Created in each setupViews run and cleared in onDestroy.
     */
    public ThumbnailCache stickerLoader;
    /**
     * Bar shown only on the collage screen.
     */
    LinearLayout bottomBar;

    private Path buildCutPath(final RectF cutBounds) {
        // Builds the closed outline for the static cutMode inside cutBounds; FREE_FORM matches no
        // branch and gets an empty path.
        Path p = new Path();
        Rect cutSrc = new Rect((int) cutBounds.left,
                (int) cutBounds.top, (int) cutBounds.right,
                (int) cutBounds.bottom);
        if (StickerActivity.cutMode == CutMode.HEART) {
            int widthSource = cutSrc.width();
            int heightSource = cutSrc.height();
            // The heart is drawn on a 130 by 120 grid and stretched to fit the box. Example: a 260
            // by 240 box gives scale 2 on both axes, so the path starts at left + 130, top + 40,
            // the notch at the top centre.
            float scaleX = widthSource * 1.0f / 130;
            float scaleY = heightSource * 1.0f / 120;
            p.moveTo(cutSrc.left + scaleX * 65, cutSrc.top + scaleY * 20);
            p.cubicTo(cutSrc.left + scaleX * 65, cutSrc.top + scaleY * 17,
                    cutSrc.left + scaleX * 60, cutSrc.top + scaleY * 5,
                    cutSrc.left + scaleX * 45, cutSrc.top + scaleY * 5);
            p.cubicTo(cutSrc.left + scaleX * 0, cutSrc.top + scaleY * 5,
                    cutSrc.left + scaleX * 0, cutSrc.top + scaleY * 42.5f,
                    cutSrc.left + scaleX * 0, cutSrc.top + scaleY * 42.5f);
            p.cubicTo(cutSrc.left + scaleX * 0, cutSrc.top + scaleY * 80,
                    cutSrc.left + scaleX * 20, cutSrc.top + scaleY * 102,
                    cutSrc.left + scaleX * 65, cutSrc.top + scaleY * 120);

            p.cubicTo(cutSrc.left + scaleX * 110, cutSrc.top + scaleY * 102,
                    cutSrc.left + scaleX * 130, cutSrc.top + scaleY * 80,
                    cutSrc.left + scaleX * 130, cutSrc.top + scaleY * 42.5f);
            p.cubicTo(cutSrc.left + scaleX * 130, cutSrc.top + scaleY * 42.5f,
                    cutSrc.left + scaleX * 130, cutSrc.top + scaleY * 5,
                    cutSrc.left + scaleX * 90, cutSrc.top + scaleY * 5);
            p.cubicTo(cutSrc.left + scaleX * 75, cutSrc.top + scaleY * 5,
                    cutSrc.left + scaleX * 65, cutSrc.top + scaleY * 17,
                    cutSrc.left + scaleX * 65, cutSrc.top + scaleY * 20);
            p.close();
        } else if (StickerActivity.cutMode == CutMode.STAR) {
            int starWidth = cutSrc.width();

            // The star fits a square whose side, length, is the shorter side of the box, with its
            // top point at the box's horizontal centre. For length 100: startX is about 32.5,
            // multiplier about 40.2, smallX about 12.4 and smallY about 38.2.
            double length = Math.min(starWidth, cutSrc.height());
            double multiplier = length / Math.cos(Math.toRadians(18));
            multiplier /= (2 + Math.cos(Math.toRadians(72))
                    + Math.cos(Math.toRadians(72)));
            double startX = Math.tan(Math.toRadians(18)) * length;
            double smallX = multiplier * Math.cos(Math.toRadians(72));
            double smallY = multiplier * Math.sin(Math.toRadians(72));
            // Vertices are visited every other one, tracing a pentagram: top, bottom right, far
            // left, far right, bottom left. For length 100 the side points lie 50.6 from the
            // centre at y 38.2.
            p.moveTo(cutSrc.left + starWidth / 2, cutSrc.top);
            p.lineTo((int) (cutSrc.left + starWidth / 2 + startX), (int) (cutSrc.top + length));
            p.lineTo((int) (cutSrc.left + starWidth / 2 - smallX - smallY), (int) (cutSrc.top + smallY));
            p.lineTo((int) (cutSrc.left + starWidth / 2 + smallX + smallY), (int) (cutSrc.top + smallY));
            p.lineTo((int) (cutSrc.left + starWidth / 2 - startX), (int) (cutSrc.top + length));
            p.lineTo(cutSrc.left + starWidth / 2, cutSrc.top);
            p.close();
        } else if (StickerActivity.cutMode == CutMode.CIRCLE) {

            float cutSrcWidth = cutSrc.width();
            float cutSrcHeight = cutSrc.height();

            // The radius is half the box width; the height only sets the centre.
            p.addCircle(cutSrc.left + cutSrcWidth / 2,
                    cutSrc.top + cutSrcHeight / 2, cutSrcWidth / 2,
                    Path.Direction.CW);
        } else if (StickerActivity.cutMode == CutMode.SQUARE) {
            // Square mode uses the box as given, so the result need not be square.
            p.addRect(new RectF(cutSrc), Path.Direction.CW);
        }
        return p;

    }

    @Override
    public void onItemTapped(Object item, GestureHandler.GestureState state) {

        // Only a tap inside a bitmap sticker, an image overlay or a sticker item opens the delete
        // prompt; other items and misses are ignored.
        if ((item instanceof BitmapSticker && ((BitmapSticker) item).containsPoint(
                state.getX(), state.getY()))
                || (item instanceof ImageOverlay && ((ImageOverlay) item)
                .containsPoint(state.getX(), state.getY()))
                || (item instanceof StickerItem && ((StickerItem) item).containsPoint(
                state.getX(), state.getY()))) {

            // Kept in a field, so Yes removes the most recently tapped item.
            pendingItem = item;

            AlertDialog.Builder deleteStickerDialogBuilder = new AlertDialog.Builder(this);


            View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_cp, null, false);
            deleteStickerDialogBuilder.setView(dialogView);

            final Button yesButton = (Button) dialogView.findViewById(R.id.buttonDialogYes);
            final Button noButton = (Button) dialogView.findViewById(R.id.buttonDialogNo);

            final AlertDialog alertDialog = deleteStickerDialogBuilder.create();
            alertDialog.show();

            yesButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    stickerView.removeItem(pendingItem);
                    alertDialog.dismiss();

                }
            });

            noButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                }
            });

        }
    }

    @Override
    public void onTextureSelected(int textureResId) {
        // Called for each texture menu tap, through the listeners set in setupViews.
        stickerView.setBackgroundTexture(textureResId);
    }

    private RectF rotateRect(RectF rect, int degrees, int width, int height) {

        // Maps a rectangle on the displayed photo, which is width by height after a clockwise turn
        // of degrees, back onto the stored file's axes. Example for 90 with width 400: rect
        // 10,20,50,80 becomes 20,350,80,390. Any other angle returns the rectangle unchanged, and
        // 0 returns the same instance.
        RectF out;
        if (degrees == 0) {
            out = rect;
        } else if (degrees == 90) {
            out = new RectF(rect.top, width - rect.right, rect.top
                    + rect.height(), width - rect.right + rect.width());
        } else if (degrees == 180) {
            out = new RectF(width - rect.right, height - rect.bottom, width
                    - rect.left, height - rect.top);
        } else if (degrees == 270) {
            out = new RectF(height - rect.bottom, rect.left, height - rect.top,
                    rect.right);
        } else {
            out = rect;
        }
        return out;

    }

    @Override
    public void onBitmapLoaded(final Bitmap photoBitmap) {

        if (photoBitmap != null) {
            // A null bitmap ends the activity. Otherwise orientation is fixed before the views are
            // built: collage and paste-photo screens follow the bitmap's shape, others stay
            // portrait.
            this.photoBitmap = photoBitmap;

            if ((isCollage || isPastePhoto) && this.photoBitmap.getWidth() > this.photoBitmap.getHeight()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setupViews();

        } else {

            finish();
        }

    }

    /**
     * Shared by StickerLoadTask runs; each run replaces it with a new dialog.
     */
    private ProgressDialog loadingDialog;

    private class StickerLoadTask extends AsyncTask<Void, Bitmap, Void> {

        /**
         * Loads the picked sticker images one at a time on a worker thread and hands each to the
         * main thread through publishProgress, so stickers appear as they load.
         */
        private ArrayList<String> paths;

        public StickerLoadTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(StickerActivity.this);
            loadingDialog.setTitle("Please Wait");
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            for (int i = 0; i < paths.size(); i++) {
                // loadImageSync blocks, which is why it runs in doInBackground; a null result is
                // skipped by addSticker.
                Bitmap bitmap = ImageLoader.getInstance()
                        .loadImageSync(paths.get(i));
                publishProgress(bitmap);
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Bitmap... bitmap) {
            addSticker(bitmap);
            super.onProgressUpdate(bitmap);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected void addSticker(Bitmap... bitmap) {

            Bitmap b = bitmap[0];

            if (b != null) {
                BitmapSticker bitmapSticker = new BitmapSticker(b, getResources());
                stickerView.addItem(bitmapSticker);
                // Centred horizontally and placed near the upper third. Example: view 1080 by 1500
                // with a 300 by 300 bitmap gives 390, 400.
                int[] position = {stickerView.getWidth() / 2 - b.getWidth() / 2, stickerView.getHeight() / 3 - b.getHeight() / 3};
                stickerView.placeItemAt(StickerActivity.this, true, position);
            }
        }

        protected void onLoadFinished(Void result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The view is redrawn once more after the last sticker.
            stickerView.invalidate();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Picked sticker paths arrive under StickerpathList and load through StickerLoadTask.
            case 1001:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> stickerPaths = data.getStringArrayListExtra("StickerpathList");
                    if (stickerPaths != null) {
                        new StickerLoadTask(stickerPaths).execute();
                        stickerView.invalidate();
                    }
                }
                break;
            // Text comes back as an image file path under textimgurl and is added as a sticker.
            case textRequestCode:
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        String textImagePath = data.getStringExtra("textimgurl");
                        if (textImagePath != null) {
                            addStickerFromPath(textImagePath);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Adds the image at the given path as a sticker.
     *
     * @param path path of sticker file
     */
    private void addStickerFromPath(String path) {
        // Decodes the file at full size on the main thread and places it like a picked sticker; a
        // file that cannot be decoded is ignored.
        Bitmap b = BitmapFactory.decodeFile(path);
        if (b != null) {
            BitmapSticker bitmapSticker = new BitmapSticker(b, getResources());
            stickerView.addItem(bitmapSticker);
            int[] position = {stickerView.getWidth() / 2 - b.getWidth() / 2, stickerView.getHeight() / 3 - b.getHeight() / 3};
            stickerView.placeItemAt(StickerActivity.this, true, position);
            stickerView.invalidate();

        }
    }

    public void showPhotoLicense(View view) {

        // Opens the license screen only when license text was passed in.
        if (licenseText != null) {

            Intent intent = new Intent(this, PhotoLicenseActivity.class);
            intent.putExtra("license", licenseText);
            startActivity(intent);
        }
    }
}
