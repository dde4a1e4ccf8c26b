/*
 * An activity that lets the user fill the photo slots of a nature frame with gallery pictures, add
 * stickers, text art and freehand drawing, and save the result as a JPEG. On creation it picks a
 * random tiled texture and resolves a FrameData from the intent's frame index or from a loaded
 * photo. FrameCreateTask then turns that frame's holes into a mask whose stamps become tappable
 * slots in the DrawView. Tapping a stamp stores its slot in pendingSlot and opens the picker, and
 * the chosen picture returns through request code 1 to loadFrameOverlay, which places a clipped
 * ImageOverlay in that slot. The static currentFrame is shared by the creation path, the
 * background task, the tap handlers and getFrameRects. Saving hides the stamps, renders the view
 * to a bitmap, and SaveImageTask crops away transparent edges and writes the file to a public
 * media folder.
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
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.km.natureframes.textoverimageview.DrawView;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapLoader;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.DrawColorSelectionDialog;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.PreferenceUtils;
import com.km.natureframes.utils.StickerItem;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class EditScreen extends Activity implements View.OnClickListener,
        ColorListener, BrushListener, DrawView.OnButtonClickListener, DrawView.TapListener {

    /**
     * Read once in onCreate, before initDrawView. Above API level 10 the prebuilt frame lists are
     * used; otherwise each frame is built against its backgrounds.
     */
    int sdkVersion;
    /**
     * Set in initDrawView before the texture is built. createTiledBackground, setStamp and
     * loadFrameOverlay all read it, so none of them may run before initDrawView.
     */
    private Point screenSize;
    /**
     * Item index of the tapped stamp, set in onStampClick. loadFrameOverlay subtracts one from it
     * to index both the frame's rects and the draw view's item rects.
     */
    private int pendingSlot;
    /**
     * Set from the request code 0 result and read by CollageBuilderTask on its worker thread.
     */
    private ArrayList<String> stickerPaths;

    /**
     * The collage dialog.
     */
    private ProgressDialog collageDialog = null;
    /**
     * The drawview.
     */
    private DrawView drawview;
    /**
     * The savebutton.
     */
    private TextView saveButton;
    /**
     * The add text view.
     */
    private TextView draw, addTextView;

    /**
     * The draw color.
     */
    private int drawColor = Color.WHITE;

    /**
     * The brush size.
     */
    protected int brushSize;

    /**
     * The text request code.
     */
    private final int textRequestCode = 1100;
    /**
     * The loaded photo.
     */
    Bitmap photo;
    /**
     * The saving dialog.
     */
    private ProgressDialog savingDialog;

    private TextView shapeSelectionView, addStickersView;
    /**
     * Panel of shape buttons. Starting to draw, saving or opening the picker hides it, and the
     * shape button toggles it.
     */
    private View shapeLayout;
    /**
     * frameIndex comes from the "frameindex" extra and is -1 when absent, which makes the frame
     * get built from the photo's own size. layerIndex stays 0 and is only passed to setStamp.
     */
    private int frameIndex = 0, layerIndex = 0;
    String imageUrl = null;
    /**
     * When null, onCreate hides the license view and showPhotoLicense does nothing.
     */
    private String license;
    /**
     * Selects frame list 2 instead of list 1 from buildFrames, and is passed on to the other frame
     * builders.
     */
    private boolean isCollage;

    /**
     * Drawable used to cut each hole in the frame mask. onCreate starts it at the circle, and the
     * shape handlers change it and rebuild the mask.
     */
    private int shapeResId;
    private int randomTexture;
    /**
     * Static, so the static getFrameRects can read it. It is written from initDrawView, from
     * onBitmapLoaded and from FrameCreateTask's worker thread.
     */
    public static FrameData currentFrame;

    public EditScreen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so this order
        // must be kept.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_screen);
        sdkVersion = Build.VERSION.SDK_INT;

        addStickersView = (TextView) findViewById(R.id.tv_addStickers);
        shapeResId = R.drawable.circle;
        // Created once and reused by every SaveImageTask. It is not cancelable, so the user cannot
        // dismiss it while the file is being written.
        savingDialog = new ProgressDialog(EditScreen.this);
        savingDialog.setMessage(getString(R.string.txt_saving_image));
        savingDialog.setCancelable(false);
        shapeLayout = findViewById(R.id.layoutShapeselection);
        shapeSelectionView = (TextView) findViewById(R.id.txtView_shapeSelection);
        // Turns off freehand mode so touches move items again, then opens the sticker categories
        // with request code 1001. The chosen stickers come back through onActivityResult.
        addStickersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawview.setFreHandDrawMode(false);
                Intent gallery_intent = new Intent(EditScreen.this, StickerCategoryActivity.class);
                gallery_intent.putExtra("back_button", R.drawable.ic_back);
                gallery_intent.putExtra("done_button", R.drawable.ic_done);
                gallery_intent.putExtra("top_bar", R.color.bg_title_sticker_screen);
                startActivityForResult(gallery_intent, 1001);
            }
        });

        shapeSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawview.setFreHandDrawMode(false);
                if (shapeLayout.isShown()) {
                    shapeLayout.setVisibility(View.GONE);
                } else {
                    shapeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // These extras must be read before initDrawView, which uses isCollage and imageUrl to
        // choose and load the frame.
        final Intent intent = getIntent();
        isCollage = intent.getBooleanExtra("isCollage", false);
        license = intent.getStringExtra("license");
        imageUrl = intent.getStringExtra("url");

        if (license == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }

        initDrawView();
        // Shows an ad only if one is already loaded; onBackPressed does the same before leaving.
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

    @SuppressLint("NewApi")
    @Deprecated
    private static Point getScreenSize(Display display) {
        // Display.getSize is missing on older platforms and throws NoSuchMethodError there. The
        // catch falls back to the older width and height getters.
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * Creates the tiled background.
     *
     * @param resid the resid
     * @return the tiled bitmap
     */
    protected Bitmap createTiledBackground(int resid) {
        // Relies on screenSize having been set in initDrawView.
        int width = screenSize.x, height = screenSize.y;
        Rect bounds = new Rect(0, 0, width, height);
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(resid);
        // Repeats the drawable in both axes over a screen-sized ARGB bitmap. For example, a 64x64
        // tile on a 1080x1920 screen is drawn in 17 columns and 30 rows, with the last column
        // clipped.
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        bd.setBounds(bounds);
        bd.draw(canvas);

        return result;
    }

    public static int pickRandom(int[] array) {
        // Makes a new Random on each call. An empty array makes nextInt(0) throw
        // IllegalArgumentException.
        Random random = new Random();
        return array[random.nextInt(array.length)];
    }

    /**
     * Inits the draw view.
     */
    private void initDrawView() {
        drawview = (DrawView) findViewById(R.id.drawView);
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = getScreenSize(display);
        // Starts in move mode, so touches select items instead of drawing.
        drawview.setFreHandDrawMode(false);
        drawview.setOnTapListener(this);
        // Restores the brush size that onBrushSizeChanged last saved.
        drawview.setBrushSize(PreferenceUtils.getBrushSize(this));
        drawview.setDrawColor(Color.parseColor("#FFFFFF"));
        drawview.setOnButtonClickListener(this);
        addTextView = (TextView) findViewById(R.id.tv_addtext);
        draw = (TextView) findViewById(R.id.tv_drawonimage);
        // Random texture

        randomTexture = pickRandom(AppConstants.textureIds);
        Bitmap texture = createTiledBackground(randomTexture);
        drawview.setTexture(texture);
        drawview.invalidate();
        saveButton = (TextView) findViewById(R.id.tv_save);

        addTextView.setOnClickListener(this);
        draw.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Defaults to -1 when the extra is missing, and the rest of the screen treats -1 as "build
        // the frame from the photo".
        frameIndex = getIntent().getIntExtra("frameindex", -1);

        // photo is still null on the first call, so the frame and photo are loaded exactly once
        // here.
        if (photo == null) {
            if (frameIndex >= 0) {
                // Above API level 10, a prebuilt frame is taken by index. Otherwise one is built
                // against a 480x854 background.
                if (sdkVersion > 10) {
                    if (isCollage) {
                        currentFrame = FrameLayouts.buildFrames(this, 2).get(frameIndex);
                    } else {
                        currentFrame = FrameLayouts.buildFrames(this, 1).get(frameIndex);
                    }
                } else {
                    currentFrame = FrameLayouts.buildFrameWithBackgrounds(this, 480, 854, imageUrl, isCollage);
                }
            }

            // Without a frame index the static frame is a previous screen's, so the given photo is loaded.
            if (frameIndex == -1 || currentFrame == null || currentFrame.getImagePath() == null || !currentFrame.getImagePath().contains("drawable://")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // When a frame index is given and the image loader's disk cache already holds that
                // frame's background, the file is decoded at full size and the mask is built at
                // once. Otherwise loading is asynchronous through ImageLoadTask, which reports
                // back in onBitmapLoaded.
                if (frameIndex != -1
                        && imageLoader.getDiskCache().get(
                        FrameLayouts.backgroundPaths.get(frameIndex))
                        .exists()) {
                    String imagePath = imageLoader.getDiskCache()
                            .get(
                                    FrameLayouts.backgroundPaths.get(frameIndex))
                            .getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    photo = BitmapFactory.decodeFile(imagePath, options);
                    // The add-photo button is decoded without density scaling and drawn as the
                    // stamp in every empty hole.
                    Bitmap shape_bitmap = loadBitmapResource(R.drawable.btn_addphoto,false);
                    // The mask is built on a worker thread, while the stamp icon is handed to the
                    // draw view right away on the UI thread.
                    new FrameCreateTask().execute(frameIndex);
                    drawview.setStamp(layerIndex, shape_bitmap, screenSize);
                } else if (imageUrl != null) {
                    new ImageLoadTask(this, "file://" + imageUrl, this, false)
                            .execute();
                } else {
                    new ImageLoadTask(this, currentFrame.getImagePath(), this, false)
                            .execute();
                }
            }else {
                photo = BitmapUtils.decodeResource(this, BackgroundConfig.getDrawableId(currentFrame.getImagePath()));
                Bitmap shape_bitmap = loadBitmapResource(R.drawable.btn_addphoto, false);
                new FrameCreateTask().execute(frameIndex);
                drawview.setStamp(layerIndex, shape_bitmap, screenSize);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is a picture for a slot, 1001 is stickers, 1100 is text art, and 0 is a
        // list of collage paths.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    final String photoPath = data.getStringExtra("path");

                    if (photoPath != null) {
                        // Loads the chosen picture into the pending slot off the UI thread, with a
                        // non-cancelable progress dialog blocking input meanwhile.
                        new AsyncTask<String, Void, Boolean>() {
                            ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(EditScreen.this);
                                progressDialog.setMessage(getString(R.string.txt_loading_pic_in_fr));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            @Override
                            protected Boolean doInBackground(String... params) {
                                try {
                                    // Any exception while loading counts as a failure and ends as
                                    // the failure toast.
                                    return loadFrameOverlay(params[0], currentFrame);
                                } catch (Exception e) {
                                    return false;
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                progressDialog.dismiss();
                                drawview.invalidate();
                                showLoadResult(result);
                            }

                            protected void showLoadResult(Boolean result) {

                                if (!result) {
                                    Toast.makeText(EditScreen.this, getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG)
                                            .show();

                                } else {
                                    // Once any slot holds a picture, the shape selection button is
                                    // hidden.
                                    shapeSelectionView.setVisibility(View.GONE);
                                }
                            }
                        }.execute(photoPath);

                    }

                }
                break;
            // Sticker Selection
            case 1001:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> StickerpathList = data.getStringArrayListExtra("StickerpathList");
                    if (StickerpathList != null) {
                        for (int i = 0; i < StickerpathList.size(); i++) {
                            // Each sticker is loaded synchronously, one after another, on the UI
                            // thread.
                            Bitmap b = ImageLoader.getInstance().loadImageSync(
                                    StickerpathList.get(i));
                            if (b != null) {

                                // A sticker taller than half the view is halved in both sides. For
                                // example, 800x1200 in a 1600-high view becomes 400x600.
                                if (b.getHeight() > (drawview.getHeight() / 2)) {

                                    int iWidth = b.getWidth();
                                    int iHeight = b.getHeight();

                                    b = Bitmap.createScaledBitmap(b, iWidth / 2, iHeight / 2, true);

                                }
                                BitmapSticker sticker = new BitmapSticker(b, this.getResources());
                                drawview.addImage(sticker);
                                // Centres the sticker horizontally and sets its top to a third of
                                // the view height minus a third of its own height. A 400x300
                                // sticker in a 1080x1600 view lands at (340, 433).
                                int[] position = new int[]{drawview.getWidth() / 2 - b.getWidth() / 2, drawview.getHeight() / 3 - b.getHeight() / 3};
                                drawview.placeStickerAt(this, true, position);

                            }
                        }
                        // One redraw after every sticker has been added.
                        drawview.invalidate();
                    }
                }
                break;
            case textRequestCode:
                if (resultCode == RESULT_OK && data != null) {
                    String filePath = data.getStringExtra("textimgurl");
                    if (filePath != null) {
                        // Text art returns the path of its rendered image, which is added as an
                        // ordinary sticker.
                        addStickerFromFile(filePath);
                    }
                }
                break;
            case 0:
                // The list of paths is kept in a field for CollageBuilderTask to read on its
                // worker thread.
                stickerPaths = (ArrayList<String>) data
                        .getSerializableExtra("list");
                new CollageBuilderTask().execute();
                break;
            default:
                break;
        }
    }

    private void addStickerFromFile(String filePath) {
        // Decoded at full size with no halving, unlike the sticker path. A failed decode is
        // silently ignored.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            BitmapSticker sticker = new BitmapSticker(bitmap, this.getResources());
            drawview.addImage(sticker);
            int[] position = new int[]{drawview.getWidth() / 2 - bitmap.getWidth() / 2, drawview.getHeight() / 3 - bitmap.getHeight() / 3};
            drawview.placeStickerAt(this, true, position);
            drawview.invalidate();

        }
    }

    private boolean loadFrameOverlay(String url, FrameData frameData) {
        // Runs on a worker thread. It maps the pending slot's rect from frame coordinates into
        // clip-local view coordinates. With a clip width of 720 and a frame width of 1440 the
        // factor is 0.5, so a 200x100 rect centred at (400,300) becomes a 100x50 rect from
        // (150,125) to (250,175).
        float scalingFactor = (float) drawview.clipRect.width() / (float) frameData.getWidth();
        float centerX = (float) frameData.getRects().get(pendingSlot - 1).centerX() * scalingFactor;
        float centerY = (float) frameData.getRects().get(pendingSlot - 1).centerY() * scalingFactor;
        float width = (float) frameData.getRects().get(pendingSlot - 1).width() * scalingFactor;
        float height = (float) frameData.getRects().get(pendingSlot - 1).height() * scalingFactor;
        RectF rectF = new RectF(centerX - width / 2, centerY - height / 2,
                centerX + width / 2, centerY + height / 2);
        // The bitmap is capped at half the screen in each direction to limit memory.
        Bitmap b = BitmapLoader.loadBitmap(this, url, screenSize.x / 2, screenSize.y / 2);

        // The clip-local copy becomes the overlay's clip bounds, while the offset copy is in view
        // coordinates and is only the fallback placement.
        final RectF rectClip = new RectF(rectF);
        rectF.offset(drawview.clipRect.left, drawview.clipRect.top);

        if (b != null) {
            Resources res = this.getResources();

            ImageOverlay layerRef = new ImageOverlay(b, res);
            layerRef.setClipBounds(rectClip);
            // Stores the source path on the overlay.
            layerRef.setText(url);
            layerRef.setClipEnabled(true);
            layerRef.setShowBorder(false);
            // The draw view is changed on the UI thread only, which draws it; this runs before
            // the task's onPostExecute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Prefers the slot's current item rect, widened or heightened to the picture's
                    // aspect. The stamp is hidden and the view flattened before the overlay is
                    // added, and updateLastImage then positions that newly added overlay.
                    RectF newRect = fitRectToAspect(b, drawview.getItemRect(pendingSlot - 1));
                    drawview.hideStamp(pendingSlot - 1);
                    drawview.flatten();
                    if (newRect == null) {
                        newRect = rectF;
                    }
                    drawview.addImage(layerRef);
                    drawview.updateLastImage(getBaseContext(), newRect);
                }
            });

        } else {
            return false;
        }
        // Returns as soon as the UI work is posted; a null bitmap returns false without touching
        // the view.
        return true;
    }

    /**
     * Keeps the rect's centre and its shorter-side fit, and stretches the other side to the
     * bitmap's aspect ratio. A 400x200 bitmap in a 100x100 rect gives 200x100; a 200x400 bitmap
     * gives 100x200. A square bitmap takes the else branch with aspect 1, so the rect is
     * unchanged. A null rect gives null, so the caller falls back to the rect built from the frame data.
     */
    private RectF fitRectToAspect(final Bitmap b, RectF newRect) {
        if (newRect == null) {
            return null;
        }
        if (b.getWidth() > b.getHeight()) {
            float aspect = (float) b.getWidth() / b.getHeight();
            float newWidth = aspect * newRect.height();
            newRect.set(newRect.centerX() - newWidth / 2,
                    newRect.centerY() - newRect.height() / 2,
                    newRect.centerX() + newWidth / 2,
                    newRect.centerY() + newRect.height() / 2);

        } else {
            float aspect = (float) b.getHeight() / b.getWidth();
            float newHeight = aspect * newRect.width();
            newRect.set(newRect.centerX() - newRect.width() / 2,
                    newRect.centerY() - newHeight / 2,
                    newRect.centerX() + newRect.width() / 2,
                    newRect.centerY() + newHeight / 2);
        }
        return newRect;
    }

    /**
     * Maps a rect from frame bitmap coordinates to draw view coordinates.
     *
     * @param screenSize the screen size
     * @param rectF the rect in bitmap coordinates
     * @return the mapped rect
     */
    public RectF mapRectToBitmap(Point screenSize, RectF rectF) {
        // Scales by the page's inner size over the draw view bitmap's size. With a 1080-wide
        // screen, pageBounds.left of 40 and a 500-wide bitmap, sx is (1080 - 80) / 500 = 2, so a
        // left edge of 100 maps to 240.
        RectF newRect = new RectF();
        final Bitmap b = drawview.getBitmap();
        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;
        int bitmapHeight = b.getHeight();
        int bitmapWidth = b.getWidth();
        int heightOffset = (int) (screenHeight - (2 * drawview.pageBounds.top));
        int widthOffset = (int) (screenWidth - (2 * drawview.pageBounds.left));
        float sy = heightOffset * 1.0f / bitmapHeight * 1.0f;
        float sx = widthOffset * 1.0f / bitmapWidth * 1.0f;
        float l, r, t, bt;
        l = rectF.left;
        r = rectF.right;
        t = rectF.top;
        bt = rectF.bottom;
        l *= sx;
        r *= sx;
        t *= sy;
        bt *= sy;
        // Left and top are shifted by the page's left and top edges, and right and bottom by its
        // right and bottom edges.
        newRect.set(l + (drawview.pageBounds.left), t + (drawview.pageBounds.top), r + (drawview.pageBounds.right), bt + (drawview.pageBounds.bottom));

        return newRect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addtext:
                // Leaves freehand mode and opens the text art screen with one fixed texture and
                // the app's icons. The result comes back under textRequestCode.
                drawview.setFreHandDrawMode(false);
                Intent launchTextActivity = new Intent(this, TextArtLibActivity.class);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_MULTIPLE_TEXTURES, false);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_TEXTURE, R.drawable.texture_1);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_DONE_ICON, R.drawable.ic_done);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selected);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_TAB_INDICATOR, R.drawable.tab_selected);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_SCREEN_BACKGROUND, R.drawable.bg_main);
                launchTextActivity.putExtra(TextArtConstants.EXTRA_SHOW_HINT, false);

                startActivityForResult(launchTextActivity, textRequestCode);

                break;
            case R.id.tv_drawonimage:
                shapeLayout.setVisibility(View.GONE);
                // Enters freehand mode and opens the colour and brush dialog. Its choices reach
                // this activity through onColorSelected and onBrushSizeChanged.
                drawview.setFreHandDrawMode(true);

                try {
                    DrawColorSelectionDialog drawColorSelectionDialog = new DrawColorSelectionDialog(this, brushSize, drawColor);
                    drawColorSelectionDialog.showDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_save:
                drawview.setFreHandDrawMode(false);
                shapeLayout.setVisibility(View.GONE);
                // Saving needs at least one ImageOverlay, meaning a picture placed in a slot or a
                // collage picture; stickers and drawing alone only show a hint toast.
                boolean hasImage = false;
                if (drawview.getImages().size() > 0) {
                    for (int i = 0; i < drawview.getImages().size(); i++) {
                        if (drawview.getImages().get(i) instanceof ImageOverlay) {
                            hasImage = true;
                            break;
                        }
                    }
                }
                if (hasImage) {
                    // Hides the add-photo stamps of empty slots for the capture only, and shows
                    // them again right after.
                    drawview.stampsHidden = true;
                    Bitmap imageToSave = captureDrawView();
                    drawview.stampsHidden = false;
                    try {
                        saveCollage(imageToSave);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private Bitmap captureDrawView() {
        // Renders the view at its current on-screen size, so the saved image has the view's pixel
        // dimensions.
        Bitmap b = Bitmap.createBitmap(drawview.getWidth(),
                drawview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawview.draw(c);
        return b;
    }

    private void saveCollage(Bitmap imageToSave) throws FileNotFoundException {
        SaveImageTask saveImageTask = new SaveImageTask(imageToSave);
        saveImageTask.execute();
    }

    private boolean writeBitmapToGallery(Bitmap bitmap) {
        File savePath = getSaveDirectory();
        // A name made from a fixed prefix and the current time in milliseconds, so saves made in
        // different milliseconds never collide.
        String fileName = "waterfalls" + System.currentTimeMillis() + ".jpg";
        File file = new File(savePath, fileName);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The media scan makes the new file appear in gallery apps. Any exception from
            // opening, compressing or scanning is logged and turns into false, which shows the
            // failure toast.
            MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);

            Uri uri = CustomProvider.getUriForFile(file);
            getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            Log.v("KM", "Error saving collage", e);
            return false;
        }
        return true;
    }

    public File getSaveDirectory() {
        File base = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Prefers DCIM/Camera when it exists as a folder.
        File targetDirectory = new File(base, "Camera");
        if (targetDirectory.exists() && targetDirectory.isDirectory()) {
            return targetDirectory;
        }
        // otherwise use the directory with the most files
        File[] files = base.listFiles();
        File bestMatch = null;
        int mostFiles = 0;
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory() && file.listFiles() != null && (file.listFiles().length > mostFiles)) {
                    if (file.getName().equalsIgnoreCase(".thumbnails")
                            || file.getName().equalsIgnoreCase("Facebook")) {
                        continue;
                    }
                    mostFiles = file.listFiles().length;
                    bestMatch = file;
                }
            }
        }
        if (bestMatch != null) {
            return bestMatch;
        }
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private Bitmap cropToContent(Bitmap bitmap) {
        int left = bitmap.getWidth(), right = 0;
        int top = bitmap.getHeight(), bottom = 0;
        // Visits every pixel with getPixel and grows a bounding box around each pixel not equal to
        // Color.TRANSPARENT. Content at x 10 to 19 and y 5 to 7 gives a 10x3 bitmap cut at (10,5).
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (top > y) top = y;
                    if (bottom < y) bottom = y;
                    if (left > x) left = x;
                    if (right < x) right = x;
                }
            }
        }
        int width = right - left + 1;
        int height = bottom - top + 1;
        // The box is inclusive, so one-pixel content is one pixel wide. If no pixel is opaque,
        // the input bitmap is returned unchanged.
        return width > 0 && height > 0 ? Bitmap.createBitmap(bitmap, left, top, width, height) : bitmap;
    }

    @Override
    protected void onDestroy() {
        // Resets the stored text settings to fixed defaults, then releases the photo and the draw
        // view's bitmap.
        PreferenceUtils.setText(this, "Acme");
        PreferenceUtils.setTextColor(this, -1);
        PreferenceUtils.setTextStyle(this, 0);
        PreferenceUtils.setTextFont(this, 0);

        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        drawview.releaseBitmap();
        super.onDestroy();
    }

    @Override
    public void onColorSelected(int color) {
        drawColor = color;
        drawview.setDrawColor(drawColor);
    }

    @Override
    public void onBrushSizeChanged(int value) {
        brushSize = value;
        Log.v("size", value + "");
        // Persisted so that initDrawView restores this size the next time the screen opens.
        PreferenceUtils.saveBrushSize(this, value);
        drawview.setBrushSize(value);
    }

    /**
     * Builds the frame and its hole mask on a worker thread, then installs the photo and stamps on
     * the UI thread. photo must be non-null before execute, because both the frame builders and
     * the mask use its size.
     */
    private class FrameCreateTask extends AsyncTask<Integer, Integer, Bitmap> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditScreen.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.txt_frame_creating));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Above API level 10, the frame comes from the prebuilt list by frameIndex. With
            // frameIndex -1 it is built from the photo's size. Otherwise a single-background frame
            // is built from the photo size.
            if (sdkVersion > 10) {
                if (frameIndex == -1) {
                    currentFrame = FrameLayouts.buildFrame(EditScreen.this,
                            photo.getWidth(), photo.getHeight(), imageUrl,
                            isCollage);
                } else {
                    if (isCollage) {
                        currentFrame = FrameLayouts
                                .buildFrames(EditScreen.this, 2).get(
                                        frameIndex);
                    } else {
                        currentFrame = FrameLayouts
                                .buildFrames(EditScreen.this, 1).get(
                                        frameIndex);
                    }
                }
            } else {
                // BuildFrame with single backgrounds
                currentFrame = FrameLayouts.buildFrameWithBackgrounds(EditScreen.this, photo.getWidth(), photo.getHeight(), imageUrl, isCollage);
            }

            // The mask is built from the frame's holes at the photo's size, cut with the currently
            // selected shape, with the frame's own size given for scaling.
            return BitmapUtils.createFrameMask(
                    getBaseContext(), currentFrame.getHoles(),
                    photo.getWidth(), photo.getHeight(),
                    shapeResId, currentFrame.getWidth(), currentFrame.getHeight());

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null mask leaves the view as it was, but the dialog is still dismissed.
            if (result != null) {
                drawview.setBitmap(photo);
                applyFrameTiles(result);
                drawview.invalidate();

            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    private void applyFrameTiles(final Bitmap result) {
        // placeStamps is called once per hole, each time with the whole mask and frame.
        for (int i = 0; i < currentFrame.getHoles().size(); i++) {
            drawview.placeStamps(result, currentFrame);
        }

    }

    public void onCircleClick(View v) {
        // Rebuilds the mask only when the shape actually changes, so tapping the current shape
        // just leaves the panel open. The other three shape handlers follow the same pattern.
        if (shapeResId != R.drawable.circle) {
            shapeResId = R.drawable.circle;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(frameIndex);
        }
    }

    public void onHeartClick(View v) {
        if (shapeResId != R.drawable.heart) {
            shapeResId = R.drawable.heart;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(frameIndex);
        }
    }

    public void onStarClick(View v) {
        if (shapeResId != R.drawable.star) {
            shapeResId = R.drawable.star;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(frameIndex);
        }
    }

    public void onRectangleClick(View v) {
        if (shapeResId != R.drawable.rectangle) {
            shapeResId = R.drawable.rectangle;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(frameIndex);
        }
    }

    private void launchGalleryPicker() {
        // Opens the gallery in single-selection mode; the chosen path returns under request code
        // 1.
        shapeLayout.setVisibility(View.GONE);
        String title = getString(R.string.title_embed_collage_pic_select);
        Intent galleryIntent = new Intent().setClass(this,GalleryMultiSelectionActivity.class);
        galleryIntent.putExtra(GalleryConstants.EXTRA_TITLE, title);
        galleryIntent.putExtra(GalleryConstants.EXTRA_SHOW_HEADER, false);
        galleryIntent.putExtra(GalleryConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
        galleryIntent.putExtra("multi_selection", false);
        startActivityForResult(galleryIntent, 1);

    }

    @Override
    public void onStampClick(int layerIndex, int itemIndex) {
        // Only the item index is kept; loadFrameOverlay later uses it as pendingSlot.
        pendingSlot = itemIndex;
        launchGalleryPicker();
    }

    @Override
    public void onItemTapped(final Object item, final GestureHandler.GestureState state) {
        Log.v("tab", "onDoubleTapListener");
        // A null item opens no dialog. For any typed item, choosing the first option removes it. A
        // type not listed here gets a dialog with only a title.
        if (item != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    EditScreen.this);
            alertDialogBuilder.setTitle(getString(R.string.txt_choose_your_option));
            if (item instanceof ImageOverlay) {
                alertDialogBuilder.setItems(
                        getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    drawview.removeImage(item);
                                    if (item instanceof ImageOverlay) {
                                        // Removing a placed picture shows the add-photo stamp
                                        // again in the slot under the tap, so that slot can be
                                        // filled anew.
                                        selectTouchedFrame(state);
                                    }
                                    drawview.invalidate();
                                }
                            }
                        });
            } else if (item instanceof BitmapSticker) {
                alertDialogBuilder.setItems(
                        getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    drawview.removeImage(item);
                                    drawview.invalidate();
                                }
                            }
                        });
            }else  if (item instanceof StickerItem) {
                alertDialogBuilder.setItems(
                        getResources().getStringArray(R.array.Options1),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    drawview.removeImage(item);
                                    if (item instanceof StickerItem) {
                                        drawview.invalidate();
                                    }
                                }
                            }
                        });
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void selectTouchedFrame(GestureHandler.GestureState state) {
        // Checks the slots in order, and the first slot whose rect contains the tap point gets its
        // stamp shown. The rect built from the frame data is replaced by the draw view's own item
        // rect whenever one exists.
        float[][] frames = getFrameRects();
        for (int i = 0; i < frames.length; i++) {
            float centerX = frames[i][0];
            float centerY = frames[i][1];
            float width = currentFrame.getRects().get(i).width()
                    * BitmapUtils.scaleFactor;
            float height = currentFrame.getRects().get(i)
                    .height() * BitmapUtils.scaleFactor;
            RectF rectF = new RectF(centerX - width / 2, centerY - height / 2,
                    centerX + width / 2, centerY + height / 2);
            rectF = mapRectToBitmap(screenSize, rectF);
            RectF stampRect = drawview.getItemRect(i);
            if (stampRect != null) {
                rectF = stampRect;
            }
            if (rectF.contains(state.getX(), state.getY())) {
                drawview.showStamp(i);
                break;
            }
        }

    }

    public static float[][] getFrameRects() {
        // Each row holds a hole's centre x and y, followed by the frame width and height repeated.
        // The row count follows the rects list, while the holes list is read at the same index, so
        // it must have at least as many entries.
        float[][] frames = new float[currentFrame.getRects().size()][4];
        for (int i = 0; i < currentFrame.getRects().size(); i++) {
            frames[i][0] = currentFrame.getHoles().get(i).getCenterX();
            frames[i][1] = currentFrame.getHoles().get(i).getCenterY();
            frames[i][2] = currentFrame.getWidth();
            frames[i][3] = currentFrame.getHeight();
        }
        return frames;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmapImage) {
        // Callback from ImageLoadTask. A null bitmap finishes the activity, because without a
        // photo no frame can be built.
        if (bitmapImage != null) {

            photo = bitmapImage;
            Bitmap shape_bitmap = loadBitmapResource(R.drawable.btn_addphoto,false);

            // With no frame index the frame is built here from the photo size; FrameCreateTask
            // rebuilds it again on its worker thread.
            if (frameIndex == -1) {
                currentFrame = FrameLayouts.buildFrame(this,
                        photo.getWidth(), photo.getHeight(), imageUrl,
                        isCollage);
            }

            new FrameCreateTask().execute(frameIndex);
            drawview.setStamp(layerIndex, shape_bitmap, screenSize);

        } else {
            finish();
        }
    }

    private Bitmap loadBitmapResource(int resId,boolean scaled) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            // RGB_565 uses two bytes per pixel and drops alpha. inScaled false decodes at the
            // resource's pixel size, not scaled for screen density. Errors are logged and give
            // null.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                options.inScaled = true;

            }else{
                options.inScaled = false;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
        }
        return bitmap;
    }

    /**
     * When user clicks on the license view, an activity showing photo license
     * information is launched.
     *
     * @param v the view
     */
    public void showPhotoLicense(View v) {
        // The license view is already hidden in onCreate when license is null, so this branch only
        // guards direct calls.
        if (license != null) {
            Intent intent = new Intent(this, PhotoLicenseActivity.class);
            intent.putExtra("license", license);
            startActivity(intent);
        }
    }

    /**
     * Owns the captured bitmap, crops and writes it off the UI thread, and recycles the bitmap it
     * ends up holding once the result is shown.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        boolean saved = false;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // A recycled bitmap skips writing, leaving saved false, so the failure toast appears.
            if (bitmap.isRecycled()) {
                return null;
            }
            // The cropped bitmap replaces the field, so the later recycle call acts on it.
            bitmap = cropToContent(bitmap);
            saved = writeBitmapToGallery(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            savingDialog.dismiss();
            // Showing result
            if (saved) {
                Toast.makeText(EditScreen.this, getString(R.string.txt_nature_frame_saved_succ_to_gallery), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditScreen.this, getString(R.string.txt_unable_to_save_fr_check_disk),
                        Toast.LENGTH_LONG).show();
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Adds each chosen path as an unclipped, bordered ImageOverlay with no target rect, each
     * picture loaded within 300x300. Any exception returns 0, which shows a toast and finishes the
     * activity.
     */
    class CollageBuilderTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (stickerPaths != null) {
                try {
                    Resources res = EditScreen.this.getResources();
                    for (int i = 0; i < stickerPaths.size(); i++) {
                        Bitmap bMap = null;
                        if (i < stickerPaths.size()) {
                            bMap = BitmapLoader.loadBitmap(
                                    EditScreen.this.getBaseContext(),
                                    stickerPaths.get(i), 300, 300);
                        }
                        ImageOverlay layerRef = new ImageOverlay(bMap, res);
                        layerRef.setText(stickerPaths.get(i));
                        layerRef.setClipEnabled(false);
                        layerRef.setShowBorder(true);
                        drawview.addImage(layerRef);
                        drawview.updateLastImage(getBaseContext(), null);

                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPreExecute() {
            collageDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (collageDialog != null) {
                collageDialog.dismiss();
            }
            // 0 means a picture failed to load or be added; 1 is also returned when there was no
            // list at all.
            if (result == 0) {
                Toast.makeText(EditScreen.this, getString(R.string.txt_unable_to_create_collage),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                drawview.invalidate();
            }
        }
    }

}
