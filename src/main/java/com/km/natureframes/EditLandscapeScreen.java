/*
 * Builds a framed picture: the user puts photos into the holes of a frame image, adds text art,
 * stickers and freehand drawing on a DrawViewLandScape, and saves the result as a JPEG. onCreate
 * reads the intent extras and calls setupViews, which decodes the frame background from a drawable
 * or the image loader's disk cache, or loads it through ImageLoadTask, whose bitmap is taken up in
 * onBitmapLoaded. FrameBuildTask then builds the static currentFrame and a hole mask, and the draw
 * view gets add-photo buttons. Tapping a button records selectedIndex and opens a gallery; each
 * picker screen answers through onActivityResult under its own request code. Saving captures the
 * view, then crops and writes it in SaveImageTask.
 */
package com.km.natureframes;

import android.annotation.SuppressLint;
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
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.BrushStylePopup;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.natureframes.download.ImageLoadTask;
import com.km.natureframes.flickr.PhotoLicenseActivity;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.listeners.BrushListener;
import com.km.natureframes.listeners.ColorListener;
import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.textoverimageview.DrawViewLandScape;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapLoader;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.PreferenceUtils;
import com.km.natureframes.utils.ShapeUtils;
import com.km.natureframes.utils.StickerItem;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Activity that adds stickers, text etc. on a shape and saves the shape into the gallery.
 *
 */
public class EditLandscapeScreen extends Activity implements
        View.OnClickListener, BrushStyleListener, ColorListener, BrushListener,
        DrawViewLandScape.ButtonClickListener, DrawViewLandScape.TapListener {
    /**
     * Last brush size chosen in the brush popup; it is also written to preferences, so the next
     * setupViews restores it.
     */
    protected int brushSize;
    /**
     * Background image of the frame, set in setupViews or onBitmapLoaded; FrameBuildTask reads its
     * width and height, and onDestroy recycles it.
     */
    Bitmap frameBitmap;
    String imageUrl;

    /**
     * Drawable id of the hole shape handed to BitmapUtils.createFrameMask; it starts as the
     * circle, and the four shape handlers rebuild the mask only when it changes.
     */
    private int selectedShape;
    private RelativeLayout drawContainer;
    private View shapeLayout;
    private DrawViewLandScape drawView;
    private TextView shapeSelectionText;
    private TextView addTextButton, stickersButton;
    private TextView drawOnImageButton;
    private TextView saveButton;
    private int selectedColor = Color.WHITE;
    /**
     * Static, so the static getFrameCorners can read it; setupViews, onBitmapLoaded and
     * FrameBuildTask each replace it, and it is shared by every instance of this activity.
     */
    public static FrameData currentFrame;
    private Point screenSize;
    /**
     * One-based number of the hole whose add-photo button was tapped; loadFrameImage and
     * fitRectToAspect's caller subtract one to index the frame's rects and the view's rotated
     * bounds.
     */
    private int selectedIndex;
    private ProgressDialog savingDialog;
    private ProgressDialog loadingDialog;
    private ProgressDialog textLoadingDialog = null;
    /**
     * Request code for the text art screen; its result path is added as a sticker in
     * onActivityResult.
     */
    private final int textArtRequestCode = 1100;
    private int randomTexture;
    /**
     * From the "isCollage" extra; it picks frame set 2 instead of set 1 from
     * FrameLayouts.buildFrames and is passed on to the other builders.
     */
    private boolean isCollage;
    /**
     * When null, the license view is hidden in onCreate and showPhotoLicense does nothing.
     */
    private String license;
    public BrushStylePopup stylePopup;
    /**
     * Stays null until onDrawingObjectLoaded fills it from the drawing object; showDrawOptions
     * hands it to each new BrushStylePopup.
     */
    private BrushSettings brushSettings;
    // Brush Settings
    private int brushColor, brushStyle, brushAlpha, brushShadow, brushFill;
    private DrawingObject drawingObject;
    private View popupView;
    /**
     * Index of a prebuilt frame from the "frameindex" extra, or -1 when the frame must be built
     * from the loaded image's size.
     */
    private int frameIndex = 0;
    /**
     * Only ever 0 in this class; it is the layer given to setPhotoButton.
     */
    private int layerIndex = 0;
    /**
     * Compared against 10: newer versions use FrameLayouts.buildFrames or buildFrame, older ones
     * buildFrameWithBackgrounds.
     */
    int sdkVersion;
    /**
     * Filled from the result of request code 0 and read by TextFramesLoadTask.
     */
    private ArrayList<String> textImagePaths;

    /**
     * The intent extras are read before setupViews because setupViews depends on isCollage and
     * imageUrl; savingDialog is built here once and shown by every SaveImageTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_land_screen);
        sdkVersion = Build.VERSION.SDK_INT;

        selectedShape = R.drawable.circle;

        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.txt_saving_image));
        savingDialog.setCancelable(false);


        drawContainer = (RelativeLayout) findViewById(R.id.colorRelative);
        shapeLayout = findViewById(R.id.layoutShapeselection);
        shapeSelectionText = (TextView) findViewById(R.id.txtView_shapeSelection);
        shapeSelectionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Freehand drawing is turned off first, so the next touches on the draw view
                // select items instead of painting.
                drawView.setFreHandDrawMode(false);
                if (shapeLayout.isShown()) {
                    shapeLayout.setVisibility(View.GONE);
                } else {
                    shapeLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        Intent data = getIntent();
        isCollage = data.getBooleanExtra("isCollage", false);
        license = data.getStringExtra("license");
        imageUrl = data.getStringExtra("url");
        // Without a license there is nothing for showPhotoLicense to show, so its view is hidden.
        if (license == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }
        setupViews();

        // An ad is shown on creation only when AdManager reports one ready; onBackPressed repeats
        // the same check.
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
     * display size method.
     *
     * @return size of the display.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private static Point getDisplaySize(final Display display) {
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
     * Returns a randomly chosen element of the given array.
     */
    public static int pickRandom(int[] values) {
        return values[new Random().nextInt(values.length)];
    }

    /**
     * Wires the toolbar buttons and starts loading the frame; which loader runs depends on
     * frameIndex, the frame's image path and imageUrl, as the branches below show.
     */
    private void setupViews() {

        drawView = (DrawViewLandScape) findViewById(R.id.drawView);

        screenSize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay());

        // The draw view starts out selecting items rather than painting, in white, with the brush
        // size kept in preferences.
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);
        drawView.setBrushSize(PreferenceUtils.getBrushSize(this));
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));

        drawView.setOnButtonClickListener(this);


        addTextButton = (TextView) findViewById(R.id.tv_addtext);
        drawOnImageButton = (TextView) findViewById(R.id.tv_drawonimage);
        stickersButton = (TextView) findViewById(R.id.tv_addStickers);

        randomTexture = pickRandom(AppConstants.textureIds);

        saveButton = (TextView) findViewById(R.id.tv_save);

        addTextButton.setOnClickListener(this);
        drawOnImageButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Both down and up set the same white text color, and returning false leaves the event to
        // the view, so the click listener still fires.
        saveButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        saveButton.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        saveButton.setTextColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The sticker picker's result comes back under request code 1001 with a "StickerpathList"
        // extra.
        stickersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawView.setFreHandDrawMode(false);
                final Intent intent = new Intent(EditLandscapeScreen.this,
                        StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_back);
                intent.putExtra("done_button", R.drawable.ic_done);
                intent.putExtra("top_bar", R.color.bg_title_sticker_screen);
                startActivityForResult(intent, 1001);
            }
        });


        // -1 means no prebuilt frame was chosen. The frame is then built from the loaded image's
        // own size in onBitmapLoaded.
        frameIndex = getIntent().getIntExtra("frameindex", -1);

        // Nothing is loaded when a frame bitmap already exists.
        if (frameBitmap == null) {
            // A chosen frame is looked up by index before the bitmap is decoded, so its image path
            // can be tested below; old platforms get a frame built for a fixed 854 by 480 size.
            if (frameIndex >= 0) {
                if (sdkVersion > 10) {
                    if (isCollage) {
                        currentFrame = FrameLayouts.buildFrames(this, 2).get(frameIndex);
                    } else {
                        currentFrame = FrameLayouts.buildFrames(this, 1).get(frameIndex);
                    }
                } else {
                    currentFrame = FrameLayouts.buildFrameWithBackgrounds(this, 854, 480, imageUrl, isCollage);
                }
            }
            if (frameIndex != -1 && currentFrame != null && currentFrame.getImagePath().contains("drawable://")) {
                // Getting the resource id from drawable folder.
                frameBitmap = BitmapUtils.decodeResource(this, BackgroundConfig.getDrawableId(currentFrame.getImagePath()));

                Bitmap iconForButton = loadResourceBitmap(R.drawable.btn_addphoto, false);
                FrameBuildTask task = new FrameBuildTask();
                task.execute(frameIndex);
                drawView.setPhotoButton(layerIndex, iconForButton, screenSize);
            } else {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The background is reused from the image loader's disk cache when that file
                // exists; inSampleSize of 1 decodes it at full size.
                if (frameIndex != -1 && imageLoader.getDiskCache().get(FrameLayouts.backgroundPaths.get(frameIndex)).exists()) {
                    String backgroundPath = imageLoader.getDiskCache().get(FrameLayouts.backgroundPaths.get(frameIndex)).getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    frameBitmap = BitmapFactory.decodeFile(backgroundPath, options);

                    Bitmap iconForButton = loadResourceBitmap(R.drawable.btn_addphoto, false);
                    FrameBuildTask task = new FrameBuildTask();
                    task.execute(frameIndex);
                    drawView.setPhotoButton(layerIndex, iconForButton, screenSize);

                } else if (imageUrl != null) {
                    ImageLoadTask aTask = new ImageLoadTask(this, "file://" + imageUrl, this, false);
                    aTask.execute();
                } else {
                    // Otherwise the frame's own image path is loaded the same way.
                    ImageLoadTask aTask = new ImageLoadTask(this, currentFrame.getImagePath(), this, false);
                    aTask.execute();
                }
            }

        }
    }

    /**
     * Each request code belongs to one picker: 1100 text art, 1001 stickers, 0 a list of text
     * frame images, 1 a photo for the tapped hole.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The text art screen returns a rendered image path under "textimgurl"; a cancelled or
            // empty result adds nothing.
            case textArtRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String path = data.getStringExtra("textimgurl");
                        if (path != null) {
                            addPhotoSticker(path);
                        }
                    }
                }
                break;
            // Sticker bitmaps are decoded in StickerLoadTask, which adds each to the view as it
            // arrives.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> paths = data.getStringArrayListExtra("StickerpathList");
                    if (paths != null) {
                        StickerLoadTask task = new StickerLoadTask(paths);
                        task.execute();
                        drawView.invalidate();
                    }
                }
                break;
            // This branch reads the "list" extra without checking the result code, then loads the
            // images in TextFramesLoadTask.
            case 0:
                textImagePaths = (ArrayList<String>) data
                        .getSerializableExtra("list");
                final TextFramesLoadTask task = new TextFramesLoadTask();
                task.execute();
                break;
            // The gallery returns the chosen photo's path under "path"; it is loaded on a
            // background thread behind a dialog that cannot be cancelled.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        if (path != null) {

                            AsyncTask<String, Integer, Boolean> aTask = new AsyncTask<String, Integer, Boolean>() {
                                ProgressDialog pDialog;

                                @Override
                                protected Boolean doInBackground(String... params) {
                                    return loadPhoto(params);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    onPhotoLoaded(result);
                                }

                                @Override
                                protected void onPreExecute() {
                                    pDialog = new ProgressDialog(EditLandscapeScreen.this);
                                    pDialog.setMessage(getString(R.string.txt_loading_pic_in_fr));
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                }

                                protected Boolean loadPhoto(String... values) {
                                    boolean loaded = false;
                                    try {
                                        // Any exception while loading the photo for its hole
                                        // is treated as a failed load, so the user sees the toast
                                        // instead of a crash.
                                        loaded = loadFrameImage(values[0], currentFrame);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        loaded = false;
                                    }
                                    return loaded;
                                }

                                // Runs on the UI thread after loading; on success the shape
                                // selection link is hidden, so the hole shape is no longer offered
                                // once a photo is in.
                                protected void onPhotoLoaded(Boolean result) {
                                    pDialog.dismiss();
                                    drawView.invalidate();
                                    if (!result) {
                                        // ERROR
                                        Toast.makeText(
                                                EditLandscapeScreen.this,
                                                getString(R.string.image_cannot_loaded),
                                                Toast.LENGTH_LONG).show();

                                    } else {
                                        // Finally everything is done.
                                        shapeSelectionText.setVisibility(View.GONE);
                                    }
                                }
                            };
                            aTask.execute(path);

                        }
                    }
                }
                break;
        }
    }

    /**
     * Method that adds the image at the given path as a sticker on the frame.
     *
     * @param path
     */

    private void addPhotoSticker(String path) {
        // The image is decoded at full size; it is centered horizontally and placed at one third
        // of the height. For a 1080 by 720 view and a 300 by 150 image the position is (540 - 150,
        // 240 - 50) = (390, 190). A failed decode adds nothing.
        Bitmap b = BitmapFactory.decodeFile(path);
        if (b != null) {
            BitmapSticker logoItem = new BitmapSticker(b, getResources());
            drawView.addImage(logoItem);
            int position[] = new int[]{
                    drawView.getWidth() / 2 - b.getWidth() / 2,
                    drawView.getHeight() / 3 - b.getHeight() / 3};
            drawView.placeStickerAt(this, true, position);
            drawView.invalidate();
        }
    }

    /**
     * Method that loads the selected image from gallery into frame.
     *
     * @param path
     * @return
     */

    private boolean loadFrameImage(String path, FrameData currentFrame) {
        // Fit the selected picture into the empty space of the frame.
        float xRatio = drawView.clipRect.width() * 1.0f
                / currentFrame.getWidth();

        // Find the middle of the image.
        float midx = currentFrame.getRects().get(selectedIndex - 1)
                .centerX();
        float midy = currentFrame.getRects().get(selectedIndex - 1)
                .centerY();
        float wid = currentFrame.getRects().get(selectedIndex - 1)
                .width();
        float hei = currentFrame.getRects().get(selectedIndex - 1)
                .height();
        float left = (midx * xRatio) - (wid * xRatio) / 2;
        float right = left + xRatio * wid;
        float top = (midy * xRatio) - (hei * xRatio) / 2;
        float bottom = top + hei * xRatio;
        // So this is the holder for the sticker.
        RectF starterRect = new RectF(left, top, right, bottom);
        // Image that the user selected.

        Bitmap bmp = BitmapLoader.loadBitmap(this, path,
                screenSize.x / 2, screenSize.y / 2);

        // The same rect is shifted by the view's clip offset into view coordinates; it is the
        // fallback when the view has no rotated bounds for this hole.
        RectF clipRect = new RectF(starterRect);
        clipRect.offset(drawView.clipRect.left, drawView.clipRect.top);
        if (bmp == null) {
            return false;
        }

        Resources resources = getResources();
        ImageOverlay abstractDraw = new ImageOverlay(bmp,
                resources);
        abstractDraw.setClipBounds(starterRect);
        abstractDraw.setText(path);
        abstractDraw.setClipEnabled(true);
        abstractDraw.setShowBorder(false);
        // The draw view is changed on the UI thread only, which draws it; this runs before the
        // task's onPostExecute.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bounds the image is placed in.
                RectF fittedRect = fitRectToAspect(bmp, drawView
                        .getRotatedBounds(selectedIndex - 1));
                // The hole's button is hidden and the view flattened before the overlay is added,
                // so the new photo sits above the flattened frame.
                drawView.hideButton(selectedIndex - 1);
                drawView.flattenToBitmap();
                RectF finalHolder = null;
                if (fittedRect == null) {
                    finalHolder = clipRect;
                } else {
                    finalHolder = fittedRect;
                }
                drawView.addImage(abstractDraw);
                drawView.applyToImage(getBaseContext(), finalHolder);
            }
        });
        // True only means the photo decoded; the posted runnable does the placing afterwards.
        return true;
    }


    /**
     * Method that calculates the rectF for fitting the selected pic to that rect.
     *
     * @param bmp
     * @param rect
     * @return the fitted rect, or null for a null rect so the caller falls back to the clip rect
     */
    private RectF fitRectToAspect(Bitmap bmp, RectF rect) {
        // The passed rect is changed in place and returned. The picture's longer side over its
        // shorter side gives the ratio. A wider picture keeps the rect's height and spans ratio
        // times that height across; a 400 by 200 picture in a 100 by 80 rect centered at (50, 40)
        // gives x from -30 to 130 and y from 0 to 80. A square or taller picture keeps the rect's
        // width and grows the height by the ratio, so it can extend past the rect.
        if (rect == null) {
            return null;
        }
        // Use the ratio of the pic and arrive at a new rectF in
        // float.
        float picRatio = 0;
        boolean landScape = false;
        if (bmp.getWidth() > bmp.getHeight()) {
            picRatio = (float) bmp.getWidth() / bmp.getHeight();
            landScape = true;
        } else {
            picRatio = (float) bmp.getHeight() / bmp.getWidth();
        }

        // Now we have width and height.
        // return the enclosing rectangle.
        float width = 0;
        float height = 0;

        if (landScape) {
            width = rect.height();
            height = picRatio * width;
            rect.set(rect.centerX() - height / 2, rect.centerY() - width / 2,
                    rect.centerX() + height / 2, rect.centerY() + width / 2);
        } else {
            width = rect.width();
            height = picRatio * width;
            rect.set(rect.centerX() - width / 2, rect.centerY() - height / 2,
                    rect.centerX() + width / 2, rect.centerY() + height / 2);

        }
        return rect;
    }

    /**
     * Maps rectF of the frame to bitmap.
     *
     * @param screenSize
     * @param rect
     * @return
     */

    public RectF mapRectToBitmap(Point screenSize, RectF rect) {
        // Scales a rect from frame bitmap coordinates into the draw view. Each scale is the screen
        // size minus twice the image inset, over the bitmap size: a 1080 wide screen with a left
        // inset of 40 and a 2000 wide bitmap gives 1000 / 2000 = 0.5, so a left edge of 200 maps
        // to 200 * 0.5 + 40 = 140. Every edge is shifted by the matching edge of imageBounds.
        RectF newRect = new RectF();
        Bitmap bmp = drawView.getBitmap();
        float scaleX, scaleY;
        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;

        int bitmapHeight = bmp.getHeight();
        int bitmapWidth = bmp.getWidth();
        int heightOffset = (int) (screenHeight - drawView.imageBounds.top * 2);
        int widthOffset = (int) (screenWidth - drawView.imageBounds.left * 2);
        scaleY = heightOffset * 1.0f / bitmapHeight * 1.0f;
        scaleX = widthOffset * 1.0f / bitmapWidth * 1.0f;

        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;

        left = (left * scaleX) + drawView.imageBounds.left;
        right = (right * scaleX) + drawView.imageBounds.right;
        top = (top * scaleY) + drawView.imageBounds.top;
        bottom = (bottom * scaleY) + drawView.imageBounds.bottom;

        newRect.set(left, top, right, bottom);
        return newRect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_save:
                drawView.setFreHandDrawMode(false);
                shapeLayout.setVisibility(View.GONE);
                // Saving is only possible once a photo has been placed in the frame.
                boolean hasPhoto = false;
                if (drawView.getImages().size() > 0) {
                    // Only a photo placed in a hole counts; stickers and text alone do not unlock
                    // saving.
                    for (int i = 0; i < drawView.getImages().size(); i++) {
                        if (drawView.getImages().get(i) instanceof ImageOverlay) {
                            hasPhoto = true;
                            break;
                        }
                    }
                }
                if (hasPhoto) {
                    Bitmap b = null;
                    try {
                        // The add-photo buttons are hidden only for the capture and shown again
                        // right after, so they stay out of the saved picture but remain on screen.
                        drawView.hideButtons = true;
                        b = captureDrawing();
                        drawView.hideButtons = false;
                        saveBitmap(b);
                    } catch (FileNotFoundException e1) {
                        Toast.makeText(this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }

                break;
            // The text art screen is styled through its extras, and its result returns under
            // textArtRequestCode.
            case R.id.tv_addtext:
                drawView.setFreHandDrawMode(false);
                Intent addTextIntent = new Intent(EditLandscapeScreen.this, TextArtLibActivity.class);
                addTextIntent.putExtra(TextArtConstants.EXTRA_SHOW_HINT, false);
                addTextIntent.putExtra(TextArtConstants.EXTRA_TEXTURE, R.drawable.texture_1);
                addTextIntent.putExtra(TextArtConstants.EXTRA_DONE_ICON, R.drawable.ic_done);
                addTextIntent.putExtra(TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back);
                addTextIntent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selected);
                addTextIntent.putExtra(TextArtConstants.EXTRA_TAB_INDICATOR, R.drawable.tab_selected);
                addTextIntent.putExtra(TextArtConstants.EXTRA_MULTIPLE_TEXTURES, false);
                addTextIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
                addTextIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
                addTextIntent.putExtra(TextArtConstants.EXTRA_SCREEN_BACKGROUND, R.drawable.bg_main);
                startActivityForResult(addTextIntent, textArtRequestCode);
                break;
            // Freehand mode is switched on before the popup opens, so strokes can be drawn as soon
            // as a brush is picked.
            case R.id.tv_drawonimage:
                shapeLayout.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(true);
                showDrawOptions();
                break;


        }
    }

    /**
     * A new popup is made on every call, seeded with the saved brush color and the last brush
     * settings. Its view is added inside drawContainer, which is made clickable while it is open;
     * OK saves the chosen color, and both OK and cancel make the container not clickable again.
     */
    public void showDrawOptions() {

        stylePopup = new BrushStylePopup(this,
                ShapeUtils.getBrushColor(this), true, new BrushStylePopup.OnStyleListener() {

            @Override
            public void onOk(BrushStylePopup styleService, int resultColor) {
                // Saves color
                ShapeUtils.saveBrushColor(EditLandscapeScreen.this, resultColor);
                drawContainer.setClickable(false);
            }

            @Override
            public void onCancel(BrushStylePopup styleService) {
                drawContainer.setClickable(false);
            }
        }, this, brushSettings);


        if (stylePopup.isShowing()) {
            drawContainer.removeView(drawView);
            stylePopup.dismiss();
        } else {
            popupView = stylePopup.getView();
            drawContainer.setClickable(true);
            drawContainer.addView(popupView);
            stylePopup.show();
        }

    }

    /**
     * The view is drawn into an ARGB_8888 bitmap of its own size, so areas with nothing drawn stay
     * transparent for cropTransparentBorder.
     */
    private Bitmap captureDrawing() {
        Bitmap bitmap = Bitmap.createBitmap(drawView.getWidth(),
                drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawView.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the bitmap to the gallery in the background.
     *
     * @param bitmap
     * @throws FileNotFoundException
     */
    private void saveBitmap(final Bitmap bitmap) throws FileNotFoundException {
        // Returns at once; cropping and writing happen in SaveImageTask, which shows and dismisses
        // savingDialog.
        SaveImageTask saveImageTask = new SaveImageTask(bitmap);
        saveImageTask.execute();
    }

    /**
     * Write bitmap to gallery.
     *
     * @param bitmap bitmap to be written
     * @return true if the bitmap was saved
     */
    private boolean writeBitmapToGallery(final Bitmap bitmap) {
        // The file gets a "waterfalls" prefix and the current time in milliseconds, so two saves
        // within the same millisecond would share a name. Any exception while writing returns
        // false, which SaveImageTask turns into the failure toast.
        File file = getCameraDirectory();
        if (!file.exists()) {
            file.mkdirs();
        }
        String filename = "waterfalls" + System.currentTimeMillis() + ".jpg";
        final File destination = new File(file, filename);
        try {

            final FileOutputStream fos = new FileOutputStream(destination);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The image is handed to the media scanner, so it appears in the gallery.
            MediaScannerConnection.scanFile(this, new String[] { destination.getPath() }, null,
                    null);
            final Uri uri = CustomProvider.getUriForFile(destination);
            // Content observers of the file's URI from CustomProvider are told that it changed.
            getContentResolver().notifyChange(uri, null);
            return true;
        } catch (Exception e) {
            return false;
        }


    }

    /**
     * @return the directory the saved image is written to.
     */
    public File getCameraDirectory() {
        // DCIM/Camera is used when it exists as a directory. Otherwise the DCIM subfolder with the
        // most entries is chosen, skipping two excluded names; the comparison is strict, so on a
        // tie the first one listed wins and empty folders are never picked. With no match the
        // public Pictures folder is used.
        final File base = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File secondary = new File(base, "Camera");
        if (secondary.exists() && secondary.isDirectory()) {
            return secondary;
        }

        File largest = null;
        long max = 0;
        File listFiles[] = base.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File f : listFiles) {
                if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > max
                        && !(f.getName().equalsIgnoreCase(".thumbnails") || f.getName().equalsIgnoreCase("Facebook"))) {
                    max = f.listFiles().length;
                    largest = f;
                }
            }
        }
        if (largest != null) {
            return largest;
        }
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    }

    /**
     * Finds the bounding box of every pixel not equal to Color.TRANSPARENT, which is zero, so only
     * fully zero pixels count as empty. Content at x 10 to 19 and y 5 to 9 gives a 10 by 5 crop
     * starting at (10, 5). Each pixel is read with getPixel, so this runs inside SaveImageTask's
     * background work.
     */
    private Bitmap cropTransparentBorder(Bitmap shotBmp) {

        int x, y;
        int minX = shotBmp.getWidth();
        int maxX = 0;
        int minY = shotBmp.getHeight();
        int maxY = 0;

        for (x = 0; x < shotBmp.getWidth(); x++) {
            for (y = 0; y < shotBmp.getHeight(); y++) {

                if (shotBmp.getPixel(x, y) != Color.TRANSPARENT) {
                    if (minY > y)
                        minY = y;
                    if (maxY < y)
                        maxY = y;
                    if (minX > x)
                        minX = x;
                    if (maxX < x)
                        maxX = x;
                }
            }
        }
        Bitmap bmpOriginalCropped;
        // The box is inclusive, so one-pixel content is cropped too; a fully transparent image
        // fails this test and is returned uncropped.
        if (((maxX - minX) >= 0) && ((maxY - minY) >= 0))
            bmpOriginalCropped = android.graphics.Bitmap.createBitmap(shotBmp,
                    minX, minY, (maxX - minX + 1), (maxY - minY + 1));
        else
            bmpOriginalCropped = shotBmp;
        return bmpOriginalCropped;

    }

    @Override
    protected void onDestroy() {
        // Resets the saved text, color, font and style preferences to fixed values, frees the
        // frame bitmap, and has the draw view release its bitmap before the activity is torn down.
        PreferenceUtils.setText(this, "Acme");
        PreferenceUtils.setTextColor(this, -1);
        PreferenceUtils.setTextFont(this, 0);
        PreferenceUtils.setTextStyle(this, 0);
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        drawView.releaseBitmap();
        super.onDestroy();
    }

    @Override
    public void onColorSelected(final int selectedColor) {
        // The color is kept here and applied to the draw view right away.
        this.selectedColor = selectedColor;
        drawView.setDrawColor(this.selectedColor);
    }


    @Override
    public void onBrushSizeChanged(final int brushSize) {
        // The size is saved to preferences so setupViews restores it the next time this screen
        // opens.
        this.brushSize = brushSize;
        PreferenceUtils.saveBrushSize(this, this.brushSize);
        drawView.setBrushSize(brushSize);
    }

    /**
     * Decodes with dithering to RGB_565, which has no alpha channel; inScaled false keeps the
     * resource's pixel size whatever the screen density. A failure is logged and yields null.
     */
    private Bitmap loadResourceBitmap(int id, boolean scaleIt) {
        Bitmap srcBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaleIt) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            srcBitmap = BitmapFactory.decodeResource(getResources(), id,
                    options);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
        }
        return srcBitmap;
    }


    /**
     * Method that adds Add photo buttons for the holes in the frame at the correct angles.
     *
     * @param frameBitmap
     */


    private void addFrameStickers(Bitmap frameBitmap) {
        // addTemplateButtons receives the mask from FrameBuildTask and the current frame, and is
        // called once for each hole in currentFrame.
        for (int i = 0; i < currentFrame.getHoles().size(); i++) {
            drawView.addTemplateButtons(frameBitmap, currentFrame);
        }
    }

    /**
     * Below four methods are for frame shape selection.
     *
     * @param v
     */

    public void onCircleClick(View v) {
        // Each shape handler hides the shape panel and rebuilds the mask with FrameBuildTask only
        // when a different shape is picked; picking the current one again does nothing.
        if (selectedShape != R.drawable.circle) {
            selectedShape = R.drawable.circle;
            shapeLayout.setVisibility(View.GONE);
            FrameBuildTask task = new FrameBuildTask();
            task.execute(frameIndex);
        }
    }

    public void onHeartClick(View v) {
        if (selectedShape != R.drawable.heart) {
            selectedShape = R.drawable.heart;
            shapeLayout.setVisibility(View.GONE);
            FrameBuildTask task = new FrameBuildTask();
            task.execute(frameIndex);
        }
    }

    public void onStarClick(View v) {
        if (selectedShape != R.drawable.star) {
            selectedShape = R.drawable.star;
            shapeLayout.setVisibility(View.GONE);
            FrameBuildTask task = new FrameBuildTask();
            task.execute(frameIndex);
        }
    }

    public void onRectangleClick(View v) {
        if (selectedShape != R.drawable.rectangle) {
            selectedShape = R.drawable.rectangle;
            shapeLayout.setVisibility(View.GONE);
            FrameBuildTask task = new FrameBuildTask();
            task.execute(frameIndex);
        }
    }

    /**
     * Opens the gallery in single selection mode; the chosen path returns under request code 1 and
     * fills the hole stored in selectedIndex.
     */
    private void openStickerGallery() {
        shapeLayout.setVisibility(View.GONE);
        Intent intent = new Intent().setClass(EditLandscapeScreen.this, GalleryMultiSelectionActivity.class);
        intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.title_embed_collage_pic_select));
        intent.putExtra(GalleryConstants.EXTRA_OPTION_ENABLED, true);
        intent.putExtra(GalleryConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
        intent.putExtra("multi_selection", false);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onButtonClick(int layerIndex, int selectedIndex) {
        // Stored before the gallery opens, because onActivityResult needs it to know which hole
        // the returned photo belongs in.
        this.selectedIndex = selectedIndex;

        openStickerGallery();

    }

    @Override
    public void onItemTapped(final Object touchedObject, final GestureHandler.GestureState state) {
        // A null touch shows nothing. Option 0 of the options array removes the tapped item;
        // removing a placed photo also shows that hole's add-photo button again.
        if (touchedObject != null) {
            AlertDialog.Builder delete = new AlertDialog.Builder(this);
            delete.setTitle(getString(R.string.txt_choose_your_option));
            if (touchedObject instanceof ImageOverlay) {
                delete.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    drawView.removeImage(touchedObject);
                                    if (touchedObject instanceof ImageOverlay) {
                                        removeTouchedItem(state);
                                    }
                                    drawView.invalidate();
                                }
                            }
                        });

            } else if (touchedObject instanceof BitmapSticker) {
                delete.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    drawView.removeImage(touchedObject);
                                    drawView.invalidate();
                                }
                            }
                        });
            } else if (touchedObject instanceof StickerItem) {
                delete.setItems(getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    drawView.removeImage(touchedObject);
                                    if (touchedObject instanceof StickerItem) {
                                        drawView.invalidate();
                                    }
                                }
                            }
                        });
            }
            delete.create().show();
        }
    }

    /**
     * For each hole, a rect centered on the hole's center with the frame rect's size times
     * BitmapUtils.scaleFactor is mapped into view coordinates; with scaleFactor 0.5, a 200 by 100
     * rect and center (300, 200) give left 250, right 350, top 175, bottom 225. The view's rotated
     * bounds replace it when present. The first rect holding the tap point has its button shown,
     * and the loop stops there.
     */
    private void removeTouchedItem(final GestureHandler.GestureState state) {
        float[][] corners = getFrameCorners();
        // Now that we have the corners, we need to check a possible match.
        for (int i = 0; i < corners.length; i++) {
            float xc = corners[i][0];
            float yc = corners[i][1];

            float wid = currentFrame.getRects().get(i).width()
                    * BitmapUtils.scaleFactor;
            float hei = currentFrame.getRects().get(i).height()
                    * BitmapUtils.scaleFactor;

            float left = xc - (wid / 2);
            float right = left + wid;
            float top = yc - (hei / 2);
            float bottom = top + hei;

            RectF rect = new RectF(left, top, right, bottom);
            RectF bitmapRect = mapRectToBitmap(screenSize, rect);
            RectF buttonRect = drawView.getRotatedBounds(i);
            if (buttonRect != null) {
                bitmapRect = buttonRect;
            }
            if (bitmapRect.contains(state.getX(), state.getY())) {
                drawView.showButton(i);
                break;
            }
        }
    }

    /**
     * One row per frame rect, holding the hole's center x and y and the frame's width and height;
     * the holes list must have at least as many entries as the rects. removeTouchedItem reads only
     * the two center values.
     */
    public static float[][] getFrameCorners() {
        float[][] corners = new float[currentFrame.getRects().size()][4];

        for (int i = 0; i < currentFrame.getRects().size(); i++) {
            corners[i][0] = currentFrame.getHoles().get(i).getCenterX();
            corners[i][1] = currentFrame.getHoles().get(i).getCenterY();
            corners[i][2] = currentFrame.getWidth();
            corners[i][3] = currentFrame.getHeight();
        }

        return corners;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        // A null bitmap ends the activity. Otherwise the view shows it, and with no prebuilt frame
        // one is built from the bitmap's size before FrameBuildTask makes the mask.
        if (bmp != null) {
            frameBitmap = bmp;
            drawView.setBitmap(frameBitmap);
            drawView.invalidate();
            Bitmap iconForButton = loadResourceBitmap(R.drawable.btn_addphoto, false);
            if (frameIndex == -1) {
                currentFrame = FrameLayouts.buildFrame(this,
                        bmp.getWidth(), bmp.getHeight(), imageUrl, isCollage);
            }
            FrameBuildTask task = new FrameBuildTask();
            task.execute(frameIndex);
            drawView.setPhotoButton(layerIndex, iconForButton, screenSize);
        } else {
            finish();
        }
    }


    public void showPhotoLicense(View v) {
        if (license != null) {
            Intent info = new Intent(EditLandscapeScreen.this, PhotoLicenseActivity.class);
            info.putExtra("license", license);
            startActivity(info);
        }
    }

    @Override
    public void onTap(RectF bound, Path mPath, List<Point> pointArray) {

    }


    class TextFramesLoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            textLoadingDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            // Each image is loaded at most 300 by 300 and added as a bordered, unclipped overlay.
            // Any exception sets the result to 0, and onPostExecute then shows a toast and
            // finishes the activity; with no list the result stays 1.
            int success = 1;
            if (textImagePaths != null) {
                try {

                    Resources resources = getResources();
                    for (int i = 0; i < textImagePaths.size(); i++) {
                        Bitmap tBitmap = null;
                        if (i < textImagePaths.size()) {
                            tBitmap = BitmapLoader.loadBitmap(
                                    EditLandscapeScreen.this.getBaseContext(),
                                    textImagePaths.get(i), 300, 300);
                        }

                        ImageOverlay abstractDraw = new ImageOverlay(tBitmap,
                                resources);

                        abstractDraw.setText(textImagePaths.get(i));
                        abstractDraw.setClipEnabled(false);
                        abstractDraw.setShowBorder(true);
                        drawView.addImage(abstractDraw);
                        drawView.applyToImage(EditLandscapeScreen.this.getBaseContext(), null);
                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    success = 0;
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (textLoadingDialog != null) {
                textLoadingDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(EditLandscapeScreen.this, getString(R.string.txt_unable_to_create_frame),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                drawView.invalidate();
            }

        }

    }

    /**
     * Rebuilds currentFrame by the same rules as setupViews, except that on old platforms the
     * frame takes frameBitmap's real size, then makes a mask of the holes in the selected shape.
     * frameBitmap must already be set when this runs.
     */
    private class FrameBuildTask extends AsyncTask<Integer, Void, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditLandscapeScreen.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.txt_frame_creating));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            if (sdkVersion > 10) {
                if (frameIndex == -1) {
                    currentFrame = FrameLayouts.buildFrame(EditLandscapeScreen.this,
                            frameBitmap.getWidth(), frameBitmap.getHeight(), imageUrl, isCollage);
                } else {
                    if (isCollage) {
                        currentFrame = FrameLayouts.buildFrames(EditLandscapeScreen.this, 2).get(frameIndex);
                    } else {
                        currentFrame = FrameLayouts.buildFrames(EditLandscapeScreen.this, 1).get(frameIndex);
                    }
                }
            } else {
                currentFrame = FrameLayouts.buildFrameWithBackgrounds(EditLandscapeScreen.this,
                        frameBitmap.getWidth(), frameBitmap.getHeight(), imageUrl, isCollage);
            }
            return BitmapUtils.createFrameMask(getBaseContext(),
                    currentFrame.getHoles(),
                    frameBitmap.getWidth(), frameBitmap.getHeight(), selectedShape, currentFrame.getWidth(),
                    currentFrame.getHeight()
            );

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null mask leaves the view unchanged; otherwise the frame bitmap is set again and
            // the add-photo buttons are placed from the mask.
            if (bitmap != null) {
                drawView.setBitmap(frameBitmap);
                addFrameStickers(bitmap);
                drawView.invalidate();
            }

            // Any Throwable from dismissing the dialog is ignored, so onPostExecute always reaches
            // its end.
            try {
                progressDialog.dismiss();
            } catch (Throwable t) {

            }
            super.onPostExecute(bitmap);
        }
    }

    @Override
    public void onDrawingObjectLoaded(Object obj) {
        // The drawing object's color, style, alpha, shadow and fill are copied into a new
        // BrushSettings, so the next popup opens with them; alpha is cast to int. The container is
        // made not clickable again even for a null object.
        if (obj != null) {
            drawView.setDrawingObject(obj);
            drawingObject = (DrawingObject) obj;
            brushColor = drawingObject.getColor();
            brushStyle = drawingObject.getStyle();
            brushAlpha = (int) drawingObject.getAlpha();
            brushShadow = drawingObject.getShadow();
            brushFill = drawingObject.getFill();

            brushSettings = new BrushSettings();
            brushSettings.setColor(brushColor);
            brushSettings.setStyle(brushStyle);
            brushSettings.setAlpha(brushAlpha);
            brushSettings.setShadow(brushShadow);
            brushSettings.setFill(brushFill);
        }

        drawContainer.setClickable(false);
    }

    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays false when the bitmap was already recycled, which leads to the failure toast.
         */
        boolean saved = false;
        Bitmap bitmap;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (bitmap.isRecycled()) {
                return null;
            }

            // Cropping replaces the field, so the cropped bitmap is the one written and later
            // recycled in onPostExecute.
            bitmap = cropTransparentBorder(bitmap);

            saved = writeBitmapToGallery(bitmap);
            return null;
        }

        protected void onPostExecute(Void result1) {
            savingDialog.dismiss();
            if (saved) {
                Toast.makeText(
                        EditLandscapeScreen.this,
                        getString(R.string.txt_nature_frame_saved_succ_to_gallery),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditLandscapeScreen.this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
            }
            // The bitmap is recycled after either outcome, once the toast for the result is shown.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(result1);
        }
    }

    /**
     * Each path is loaded synchronously by ImageLoader in the background and handed to
     * onProgressUpdate, which adds it on the UI thread, so stickers appear one by one; paths that
     * fail to load are skipped.
     */
    private class StickerLoadTask extends AsyncTask<Void, Bitmap, Void> {
        private ArrayList<String> paths;

        public StickerLoadTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(EditLandscapeScreen.this);
            loadingDialog.setTitle("Please Wait");
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            for (int i = 0; i < paths.size(); i++) {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(paths.get(i));
                publishProgress(bitmap);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            showSticker(values);
        }

        protected void showSticker(Bitmap... values) {
            Bitmap b = values[0];
            if (b != null) {
                // A sticker wider than half the view is halved once: in a 1000 wide view a 600 by
                // 400 sticker becomes 300 by 200 and is placed at x = 500 - 150 = 350, a third of
                // the way down.
                if (b.getWidth() > drawView.getWidth() / 2) {
                    b = Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2, true);
                }
                BitmapSticker logoItem = new BitmapSticker(b, getResources());

                drawView.addImage(logoItem);
                int position[] = new int[]{
                        drawView.getWidth() / 2 - b.getWidth() / 2,
                        drawView.getHeight() / 3 - b.getHeight() / 3};
                drawView.placeStickerAt(EditLandscapeScreen.this, true, position);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            drawView.invalidate();
            super.onPostExecute(result);
        }
    }


}
