/*
 * Builds a Facebook-style cover image in one screen. A custom cover view is resized after the
 * first layout to the 851:315 ratio, and it holds a background texture, gallery photos, stickers,
 * text-art images and freehand strokes. Buttons open picker activities with
 * startActivityForResult, and onActivityResult routes each result by request code, either to a
 * background task or to a direct add on the cover view. Saving draws the view into a bitmap, then
 * SaveCoverTask crops away transparent edges, scales the result to 851x315, writes a JPEG into a
 * DCIM or Pictures folder and notifies the media scanner. Tapping a photo or sticker item opens a
 * dialog that asks whether to delete it.
 */
package com.km.natureframes.fbcover;

import com.ads.manager.AdManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.BrushStylePopup;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.natureframes.AppConstants;
import com.km.natureframes.R;
import com.km.natureframes.cache.BitmapCache;
import com.km.natureframes.cutpaste.util.utils.ResourceStickerListener;
import com.km.natureframes.download.ImageLoadTask;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.listeners.BrushListener;
import com.km.natureframes.listeners.ColorListener;
import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.PreferenceUtils;
import com.km.natureframes.utils.ShapeUtils;
import com.km.natureframes.utils.StickerItem;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A {@link Activity} showcasing a collage with stickers and background.
 * 
 */
public class FacebookCoverActivity extends Activity implements View.OnClickListener,
		BrushStyleListener, ColorListener, BrushListener,
		ResourceStickerListener, ViewFacebookCover.OnTapListener {
	/**
	 * Set to the effects directory in each onCreate, which creates the directory if it is missing.
	 */
	private static File outputDir;
	final private int textRequestCode = 1100; // request code for the text art library
	/**
	 * Request code for the sticker picker, whose result carries a "StickerpathList" extra that is
	 * read in onActivityResult.
	 */
	final private int stickerRequestCode = 1001;
	private Context context;
	private Bitmap texture;
	/**
	 * Read in onCreate: when true, the last text item is recoloured with the saved "color_2"
	 * value; otherwise the draw colour comes from "color_1".
	 */
	private boolean useSavedColor;
	/**
	 * Drawable that onCreate decodes as the first background texture, before any frame is picked.
	 */
	private int defaultTextureRes;
	private RelativeLayout colorLayout;
	/**
	 * Filled from the gallery result's "arrayImage" extra, then read by CollageTask on its
	 * background thread.
	 */
	ArrayList<String> selectedImagePaths;
	/**
	 * Non-cancelable dialog that CollageTask shows before it starts and dismisses when it ends.
	 */
	private ProgressDialog waitDialog = null;

	private ImageView showToolsButton;

	private ProgressDialog savingDialog;
	private RelativeLayout stickerInfoLayout;
	private RelativeLayout drawingScreen;

	private ViewFacebookCover stickerView;
	private LinearLayout bottomBar;
	/**
	 * Set from the sticker picker result just before StickerLoadTask runs, which walks it in
	 * order.
	 */
	private ArrayList<String> stickerPaths;
	private ProgressDialog savingStickerDialog;

	/**
	 * Index into FrameLayouts.backgroundPaths that the frame picker returns in the "frameindex"
	 * extra.
	 */
	private int frameIndex;
	private FrameData frameInfo;
	String pendingFrameUrl;

	/**
	 * Full display size, which replaceLastText uses to choose a random spot for a replacement text
	 * item.
	 */
	private Point screenSize;

	private int drawColor;
	private int brushSize;

	private Object selectedObject;

	/**
	 * Brush popup that is currently open. openDrawTool builds a new one on each call.
	 */
	public BrushStylePopup brushPopup;
	private View colorView;
	private DrawingObject drawingObject;
	/**
	 * Null until onDrawingObjectLoaded copies the last stroke's style into it. It is then handed
	 * to each new brush popup so that popup opens with those values.
	 */
	private BrushSettings brushSettings;
	private int brushColor;
	private int brushStyle;
	private int brushAlpha;
	private int brushShadow;
	private int brushFill;
	/**
	 * Cover view size in pixels that fitCoverToScreen computes from the view's measured size.
	 */
	private float scaledWidth;
	private float scaledHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_cover);

		// initialize to global so that it can be incorporate in any part of
		// code.
		context = this;
		// The saving dialog can't be cancelled, so it stays up while SaveCoverTask writes the
		// file.
		savingDialog = new ProgressDialog(context);
		savingDialog.setMessage(getString(R.string.txt_saving_image));
		savingDialog.setCancelable(false);

		colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);

		savingStickerDialog = new ProgressDialog(context);
		savingStickerDialog.setMessage(getString(R.string.txt_saving_sticker));
		savingStickerDialog.setCancelable(false);

		drawingScreen = (RelativeLayout) findViewById(R.id.parent_drawing_screen);

		// Dismiss keyboard if already visible
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		Intent intent = getIntent();
		if (intent != null) {
			intent.getStringExtra("titleKey");
		}

		// Made once per onCreate, so later writes into the effects directory find it present.
		outputDir = new File(AppConstants.effectsDirectory);
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		showToolsButton = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
		showToolsButton.setVisibility(View.VISIBLE);

		stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		// The main cover view which holds the items and
		// draws background.
		stickerView = (ViewFacebookCover) findViewById(R.id.sticker);
		stickerView.setBrushSize(PreferenceUtils.getBrushSize(this));
		stickerView.setDrawColor(Color.parseColor("#FFFFFF"));
		// Measured sizes are still 0 until the first layout pass, so sizing waits for it. The
		// listener removes itself, so the setLayoutParams call in fitCoverToScreen doesn't trigger
		// it a second time.
		drawingScreen.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// layout is finished, you can get view's sizes here
						drawingScreen.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						float currentPhotoWidth = stickerView.getMeasuredWidth();
						float currentPhotoHeight = stickerView
								.getMeasuredHeight();
						// Facebook cover size
						float width = 851;
						float height = 315;
						fitCoverToScreen(width, height, currentPhotoWidth,
								currentPhotoHeight);
						stickerView.getWidth();
						stickerView.getHeight();
						stickerView.invalidate();
					}

				});
		stickerView.setOnTapListener(this);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both branches only set up colours: one recolours an existing text item, the other sets
		// the freehand draw colour.
		if (useSavedColor) {
			int color = prefs.getInt("color_2", Color.WHITE);
			replaceLastText(null, color);
		} else {
			drawColor = prefs.getInt("color_1", Color.WHITE);
			stickerView.setDrawColor(drawColor);
		}

		// The bottom bar with additional controls
		bottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		screenSize = getDisplaySize(display);

		defaultTextureRes = R.drawable.nature01;
		// Start initializing collage view
		Bitmap bitmap = BitmapUtils.decodeResource(this, defaultTextureRes);
		if (bitmap != null) {
			stickerView.setTexture(bitmap);
			stickerView.invalidate();
		}
		waitDialog = new ProgressDialog(this);
		waitDialog.setTitle(getString(R.string.txt_please_Wait));
		waitDialog.setCancelable(false);
		waitDialog.setMessage(getString(R.string.txt_creating_collage));

		// An ad is shown only when AdManager reports one ready. Otherwise opening the screen shows
		// nothing extra.
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
	}

	/**
	 * Toggles the bottom tool bar. A visible bar slides down and hides, and a hidden bar slides up
	 * and shows.
	 */
	public void onClickShowToolsDialog(View v) {
		Log.v("FacebookCoverActivity", "onClickShowTools()");
		if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.top_to_bottom_anim));
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.bottom_to_up_anim));
		}

	}

	/**
	 * Obtains the size of the given {@link Display}.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		// Display.getSize doesn't exist before API 13. On such platforms the call throws
		// NoSuchMethodError, so the older getWidth and getHeight fill the point instead.
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	// Saves the collage to gallery.
	private void saveCollage(Bitmap coverBitmap) {
		// Cropping, scaling and writing the file run in SaveCoverTask, off the UI thread.
		new SaveCoverTask(coverBitmap).execute();
	}

	/**
	 * Shows the sticker dialog, adds each sticker in stickerPaths centred on the cover, then hides
	 * the dialog and the tool bar.
	 */
	class StickerLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			savingStickerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the UI thread and hands each decoded sticker to the UI thread to add, so
			// stickerPaths is read once, when the task executes.
			if (stickerPaths != null) {
				for (int i = 0; i < stickerPaths.size(); i++) {
					// Paths the cache can't turn into a bitmap return null and are skipped, so one
					// bad path doesn't stop the rest.
					Bitmap sticker = BitmapCache.getInstance()
							.getBitmap(stickerPaths.get(i));
					if (sticker != null) {
						// A sticker wider than half the cover is halved once. For example, on an
						// 800-pixel cover a 500x300 sticker becomes 250x150, but a 1000-pixel one
						// only drops to 500 and stays over half.
						if (sticker.getWidth() > stickerView.getWidth() / 2) {
							sticker = Bitmap.createScaledBitmap(
									sticker,
									sticker.getWidth() / 2,
									sticker.getHeight() / 2,
									true);
						}
						final BitmapSticker item = new BitmapSticker(sticker,
								getResources());
						// Centred on the cover view, like the other add paths (the screen's centre
						// can lie below a short cover).
						final int[] position = new int[] {
								stickerView.getWidth() / 2 - sticker.getWidth() / 2,
								stickerView.getHeight() / 2 - sticker.getHeight() / 2 };
						// Items are added and placed on the UI thread, because the cover view
						// draws them there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stickerView.addItem(item);
								stickerView.placeStickerAt(FacebookCoverActivity.this,
										true, position);
							}
						});
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		/**
		 * The dialog is dismissed only if it is showing, so reaching here after it was closed does
		 * no harm.
		 */
		protected void onLoadFinished(Void result) {
			if (savingStickerDialog.isShowing()) {
				savingStickerDialog.dismiss();
			}

			// The tool bar is hidden so the newly added stickers are in view.
			bottomBar.setVisibility(View.GONE);
			stickerView.invalidate();
			super.onPostExecute(result);
		}
	}

	/**
	 * Decodes the file at full size and centres it on the cover. For example, a 200x100 image on
	 * an 800x296 cover goes to (300, 98). A file that fails to decode adds nothing.
	 */
	private void addImageFromPath(String imagePath) {
		Bitmap sticker = BitmapFactory.decodeFile(imagePath);
		if (sticker != null) {
			BitmapSticker item = new BitmapSticker(sticker, getResources());
			stickerView.addItem(item);
			int[] position = new int[] {
					stickerView.getWidth() / 2 - sticker.getWidth() / 2,
					stickerView.getHeight() / 2 - sticker.getHeight() / 2 };
			stickerView.placeStickerAt(FacebookCoverActivity.this, true, position);
			stickerView.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 100:// images picked from the gallery
					// The list is replaced first, and CollageTask starts only when the
					// "arrayImage" extra is present.
					selectedImagePaths = new ArrayList<String>();
					if (resultCode == RESULT_OK) {
						if (data != null) {
							selectedImagePaths = data
									.getStringArrayListExtra("arrayImage");
							if (selectedImagePaths != null) {
								new CollageTask().execute();
							}
						}
					}
					break;
				case 200:// for frame select
					// The path list is rebuilt from previewUris on each frame pick, and then the
					// chosen frameIndex entry is looked up in it.
					frameIndex = data.getExtras().getInt("frameindex");
					ImageLoader imageLoader = ImageLoader.getInstance();
					frameInfo = new FrameData();
					FrameLayouts.backgroundPaths.clear();
					Collections.addAll(FrameLayouts.backgroundPaths,
							FrameLayouts.previewUris);
					frameInfo.setImagePath(FrameLayouts.backgroundPaths
							.get(frameIndex));
					if (frameInfo != null && frameInfo != null
							&& frameInfo.getImagePath().contains("drawable://")) {
						texture = BitmapUtils.decodeResource(
								this,
								BackgroundConfig.getDrawableId(frameInfo
										.getImagePath()));
						stickerView.setTexture(texture);
						stickerView.invalidate();
					} else if ((frameIndex != -1)
							&& (imageLoader
									.getDiskCache()
									.get(FrameLayouts.backgroundPaths
											.get(frameIndex)).exists())) {
						String filepath = imageLoader
								.getDiskCache()
								.get(FrameLayouts.backgroundPaths
										.get(frameIndex))
								.getAbsolutePath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 1 decodes the cached frame at full resolution.
						options.inSampleSize = 1;
						Bitmap bitmap = BitmapFactory.decodeFile(filepath,
								options);
						Log.v("test bitmap server",
								bitmap.getWidth() + " " + bitmap.getHeight());
						texture = bitmap;
						stickerView.setTexture(texture);
						stickerView.invalidate();

					} else {
						new ImageLoadTask(this, frameInfo
								.getImagePath(), this,
								false).execute();
					}
					pendingFrameUrl = null;
					break;
				case stickerRequestCode:
					stickerPaths = data
							.getStringArrayListExtra("StickerpathList");
					// The task runs only after stickerPaths is set, since doInBackground reads the
					// field.
					new StickerLoadTask().execute();
					break;
				case textRequestCode:
					if (resultCode == RESULT_OK) {
						if (data != null) {
							// The text-art screen sends back the path of a rendered image, which
							// is added like a photo.
							String filepath = data.getStringExtra("textimgurl");
							if (filepath != null) {
								addImageFromPath(filepath);
							}
						}
					}
					// The tools button is shown again whenever the text screen returns with
					// RESULT_OK.
					showToolsButton.setVisibility(View.VISIBLE);
					break;
				}// end of switch statement

			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.imageViewAddText:
			bottomBar.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			showToolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreHandDrawMode(false);
			Intent textIntent = new Intent(FacebookCoverActivity.this,
					TextArtLibActivity.class);
			textIntent.putExtra(TextArtConstants.EXTRA_MULTIPLE_TEXTURES, false);
			textIntent.putExtra(
					TextArtConstants.EXTRA_TEXTURE,
					R.drawable.texture_1);
			textIntent.putExtra(
					TextArtConstants.EXTRA_DONE_ICON,
					R.drawable.ic_done);
			textIntent.putExtra(
					TextArtConstants.EXTRA_BACK_ICON,
					R.drawable.ic_back);
			textIntent.putExtra(
					TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND,
					R.drawable.tab_selected);
			textIntent.putExtra(
					TextArtConstants.EXTRA_TAB_INDICATOR,
					R.drawable.tab_selected);
			textIntent.putExtra(
					TextArtConstants.EXTRA_SEEKBAR_THUMB,
					R.drawable.thumb);
			textIntent.putExtra(
					TextArtConstants.EXTRA_SEEKBAR_BACKGROUND,
					R.drawable.bg_seekbar);
			textIntent.putExtra(
					TextArtConstants.EXTRA_SCREEN_BACKGROUND,
					R.drawable.bg_main);
			textIntent.putExtra(
					TextArtConstants.EXTRA_SHOW_HINT, false);
			startActivityForResult(textIntent, textRequestCode);
			break;

		case R.id.imageViewDrawFreehand: {
			bottomBar.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(true);
			openDrawTool(); // for freehand brush
		}
			break;
		case R.id.imageViewOpenImage: {
			stickerView.setFreHandDrawMode(false);
			// Only photo overlays (ImageOverlay) count toward the limit. Stickers and text images
			// don't. With 15 photos already on the cover, the toast is shown instead of the
			// gallery.
			int imageCount = 0;
			for (int i = 0; i < stickerView.getImages().size(); i++) {
				if (stickerView.getImages().get(i) instanceof ImageOverlay)
					imageCount++;
			}
			if (imageCount < 15) {
				showToolsButton.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.GONE);
				Intent galleryIntent = new Intent().setClass(
						FacebookCoverActivity.this,
						GalleryMultiSelectionActivity.class);
				galleryIntent.putExtra(GalleryConstants.EXTRA_TITLE,
						getString(R.string.text_facebook_cover_gallery_title));
				galleryIntent.putExtra(GalleryConstants.EXTRA_DONE_BUTTON,
						R.drawable.selector_done_btn);
				galleryIntent.putExtra(GalleryConstants.EXTRA_BACKGROUND,
						R.drawable.bg_main);
				galleryIntent.putExtra("multi_selection", true);
				// One gallery visit can return at most 10 photos.
				galleryIntent.putExtra("max", 10);
				startActivityForResult(galleryIntent, 100);
			} else {
				Toast.makeText(context,
						getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
						Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.imageViewTexture:
			stickerView.setFreHandDrawMode(false);
			Intent frameIntent = new Intent(FacebookCoverActivity.this,
					FrameSelectionScreen_Fb.class);
			// These extras tell the frame picker that it serves a cover and not a collage.
			frameIntent.putExtra("isCollage", false);
			frameIntent.putExtra(
					"isFbCover", true);
			startActivityForResult(frameIntent, 200);

			break;

		case R.id.imageViewSave:
			bottomBar.setVisibility(View.GONE);

			// Saving is allowed only when the cover has bitmap items. Otherwise a hint toast is
			// shown.
			if (stickerView.hasBitmapItems()) {

				stickerView.setFreHandDrawMode(false);
				// shapeSelected is true only while captureCover draws, and is reset right after
				// the capture.
				stickerView.shapeSelected = true;
				Bitmap coverBitmap = captureCover();
				stickerView.shapeSelected = false;
				try {
					if (coverBitmap != null) {
						saveCollage(coverBitmap);

					} else {
						Toast.makeText(
								FacebookCoverActivity.this,
								FacebookCoverActivity.this.getString(R.string.txt_unable_to_save_collage_check),
								Toast.LENGTH_LONG).show();
					}
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(
							FacebookCoverActivity.this,
							FacebookCoverActivity.this.getString(R.string.txt_unable_to_save_collage_check),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.imageViewSticker:
			bottomBar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreHandDrawMode(false);
			Intent stickerIntent = new Intent(this,
					StickerCategoryActivity.class);
			stickerIntent.putExtra("back_button",
					R.drawable.ic_back);
			stickerIntent.putExtra("done_button",
					R.drawable.ic_done);
			startActivityForResult(stickerIntent, stickerRequestCode);
			break;

		}
	}

	public void onClickCloseHint(View view) {
		// INVISIBLE hides the hint but keeps its space in the layout.
		stickerInfoLayout.setVisibility(View.INVISIBLE);
	}

	// Converts the given int color to string.
	private String toHexColor(int color) {
		// Formats the colour as eight upper-case hex digits, alpha first. For example, Color.RED
		// (0xFFFF0000) gives "#FFFF0000", and 0x000000FF gives "#000000FF".
		return String.format("#%08X", (0xFFFFFFFF & color));
	}

	/**
	 * Draws the cover view, with its texture and items, into a new bitmap.
	 */
	private Bitmap captureCover() {
		// Creating new Bitmap and Canvas from it
		Bitmap overlayBitmap;

		// The bitmap matches the view's current size at 4 bytes per pixel, so a 1080x400 cover
		// takes about 1.7 MB. If memory runs out, a toast is shown and null is returned, and
		// onClick then shows its own toast too.
		try {
			overlayBitmap = Bitmap.createBitmap(stickerView.getWidth(),
					stickerView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Toast.makeText(
					FacebookCoverActivity.this,
					this.getString(R.string.txt_unable_to_save_collage_check),
					Toast.LENGTH_LONG).show();

			return null;
		}
		Canvas myCanvas = new Canvas(overlayBitmap);

		// Drawing whatever in your custom view is, i.e your text, lines etc
		stickerView.draw(myCanvas);
		return overlayBitmap;
	}

	/**
	 * Crops the bitmap to the bounds of its non-transparent pixels.
	 */
	private Bitmap cropToContent(Bitmap bitmap) {

		// The bounds start inverted, so the first content pixel found sets all four of them.
		int firstX = bitmap.getWidth(), lastX = 0;

		int firstY = bitmap.getHeight(), lastY = 0;

		int pixel;

		// Reads every pixel with getPixel, so an 851x315 bitmap takes about 268,000 calls. This
		// runs in SaveCoverTask's background thread.
		for (int x = 0; x < bitmap.getWidth(); x++) {

			for (int y = 0; y < bitmap.getHeight(); y++) {

				pixel = bitmap.getPixel(x, y);

				// Only a pixel equal to 0 (Color.TRANSPARENT) counts as empty.
				if (pixel != Color.TRANSPARENT) {

					if (firstY > y)
						firstY = y;

					if (lastY < y)
						lastY = y;

					if (firstX > x)
						firstX = x;

					if (lastX < x)
						lastX = x;
				}
			}
		}

		// The bounds are inclusive, so content in columns 10..20 gives a crop 11 pixels wide.
		int width = lastX - firstX + 1;
		int height = lastY - firstY + 1;
		// If no pixel is opaque, first stays at the size and last at 0, so the width is not
		// positive and the bitmap is returned unchanged. One-pixel content is cropped too.
		if (width <= 0 || height <= 0) {

			return bitmap;
		}

		// createBitmap returns just the content rectangle. The source bitmap is left as it was.
		bitmap = Bitmap.createBitmap(bitmap, firstX, firstY, width, height);

		return bitmap;
	}

	// Replaces the last text item with one using the given text and color.
	private void replaceLastText(String text, int color) {

		Random r = new Random();
		int left = (int) (screenSize.x * 0.25);
		int top = (int) (screenSize.y * 0.25);
		int stage_w = screenSize.x;
		int stage_h = screenSize.y;
		int rx = left + r.nextInt(stage_w - left - 100);
		int ry = top + r.nextInt(stage_h - top - 100);
		Resources resources = getResources();
		if (stickerView.getImages().size() > 0) {
			Object lastItem = stickerView.getImages()
					.get(stickerView.getImages().size() - 1);

			if (lastItem instanceof StickerItem) {
				StickerItem oldItem = (StickerItem) lastItem;
				if (color == 0) {
					color = oldItem.getColor();
				}
				if (text == null) {
					text = oldItem.getText();
				}
				String fontString = oldItem.getFont();
				String colorString = toHexColor(color);
				int textSize = (int) oldItem.getTextSize();
				ImageOverlay.Transform transform = oldItem.getTransform();

				// The old item is removed before the new one is added, so the replacement becomes
				// the last item, where the next call will look for it.
				stickerView.getImages().remove(lastItem);
				StickerItem newItem = new StickerItem(fontString, text,
						textSize, color, colorString, resources,
						getBaseContext());
				newItem.setShowBorder(true);
				newItem.setClipEnabled(true);
				stickerView.addItem(newItem);
				RectF rectf = new RectF(rx, ry - 50, rx + 100, ry);
				stickerView.applyFrame(FacebookCoverActivity.this,
						rectf);
				// Reapplying the old transform puts the replacement where the old text stood,
				// overriding the random frame.
				if (transform != null) {
					newItem.applyTransform(transform);
				}
				stickerView.invalidate();
			}
		}

	}

	@Override
	public void onTap(Object object, GestureHandler.GestureState state) {
		selectedObject = object;
		Log.e("FacebookCover", "doubletap");
		if (object != null) {
			Log.e("FacebookCover", "Delete");

			if (bottomBar.isShown()) {
				bottomBar.setVisibility(View.GONE);
				bottomBar.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.top_to_bottom_anim));
			}

			if (selectedObject instanceof BitmapSticker
					|| selectedObject instanceof ImageOverlay) {

				showDeleteDialog(selectedObject, state);
			}

		}

	}

	/**
	 * Shows a yes/no dialog from a custom layout. Yes removes the given object from the cover and
	 * No only closes the dialog. The gesture state isn't read.
	 */
	private void showDeleteDialog(final Object object, GestureHandler.GestureState state) {
		// prepare the alert box
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				FacebookCoverActivity.this);

		View dialogContentView = getLayoutInflater().inflate(
				R.layout.layout_dialog, null, false);

		alertbox.setView(dialogContentView);
		Button buttonYes = (Button) dialogContentView
				.findViewById(R.id.buttonDialogYes);
		Button buttonNo = (Button) dialogContentView
				.findViewById(R.id.buttonDialogNo);

		final AlertDialog dialog = alertbox.create();
		dialog.show();
		buttonYes.setOnClickListener(new View.OnClickListener() {
			// listener is added to the alert box
			@Override
			public void onClick(View arg0) {
				stickerView.removeItem(object);
				dialog.dismiss();
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {

			// Listener is added to alert box
			@Override
			public void onClick(View arg0) {
				// Dismiss the Dailog
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onStickerResourceSelected(int resId) {
		Bitmap sticker = BitmapFactory.decodeResource(getResources(), resId);
		if (sticker != null) {
			BitmapSticker item = new BitmapSticker(sticker, getResources());
			stickerView.addItem(item);
			int[] position = new int[] {
					stickerView.getWidth() / 2 - sticker.getWidth() / 2,
					stickerView.getHeight() / 2 - sticker.getHeight() / 2 };
			stickerView.placeStickerAt(FacebookCoverActivity.this, true, position);
			stickerView.invalidate();
		}

	}

	@Override
	public void onBackPressed() {

		stickerView.setFreHandDrawMode(false);
		if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.top_to_bottom_anim));

			showToolsButton.setVisibility(View.VISIBLE);
		} else {
			deleteRecursively(new File(AppConstants.cutDirectory));
			this.stickerView.resetItems();
			ImageLoader.getInstance().clearMemoryCache();
			// Clearing the disk cache means frames downloaded in this session must be fetched
			// again by ImageLoadTask on a later visit.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().stop();

			// GC call
			System.gc();

			if (AdManager.isAdReady(getApplication())) {
				AdManager.showAd();
			}

			finish();
		}

	}

	/**
	 * Deletes depth-first, children before their folder, because File.delete fails on a folder
	 * that isn't empty.
	 */
	void deleteRecursively(File path) {
		if (path.isDirectory()) {
			for (File child : path.listFiles())
				deleteRecursively(child);
		}
		path.delete();
	}

	/**
	 * Sizes and centers the cover view so it keeps the photo's aspect ratio
	 * inside the given view size.
	 */
	private void fitCoverToScreen(float photoWidth, float photoHeight,
			float viewWidth, float viewHeight) {
		// Fits the photo ratio inside the view size and centres it with margins. For example, for
		// 851x315 in a 1080x1500 view the width would be about 4052, which is too wide, so the
		// result is 1080x399 with a top margin of 550. In a 2000x500 view the result is 1350x500
		// with a left margin of 324.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) stickerView
				.getLayoutParams();

		// to fit MAX size by height set height to maxlayout and width will be
		// counted according to actual ratio of photo
		scaledWidth = (photoWidth / photoHeight) * viewHeight;
		scaledHeight = viewHeight;
		if (scaledWidth > viewWidth) {
			scaledWidth = viewWidth;
			scaledHeight = (photoHeight / photoWidth) * viewWidth;
		}
		// The (int) cast applies before the division by 2, so for 1100.3 the margin is 1100/2 =
		// 550.
		param.leftMargin = ((int) (viewWidth - scaledWidth) / 2);
		param.topMargin = ((int) (viewHeight - scaledHeight) / 2);
		param.rightMargin = ((int) (viewWidth - scaledWidth) / 2);
		param.bottomMargin = ((int) (viewHeight - scaledHeight) / 2);

		param.width = (int) scaledWidth;
		param.height = (int) scaledHeight;
		stickerView.setLayoutParams(param);

	}

	// Crops, scales and saves the cover to the gallery in the background.
	public class SaveCoverTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		boolean saved = false;

		public SaveCoverTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			savingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A recycled bitmap can't be read, so the task returns with saved still false, and the
			// failure toast is shown.
			if (bitmap.isRecycled()) {
				return null;
			}
			bitmap = cropToContent(bitmap);
			// Scales to exactly 851x315 whatever aspect ratio the crop left, so a cropped 800x250
			// image is stretched to fit.
			bitmap = Bitmap.createScaledBitmap(bitmap, 851, 315, true);
			saved = saveToGallery(bitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaveFinished(result);
		}

		protected void onSaveFinished(Void result) {

			// On success an ad replaces the success toast whenever one is ready.
			savingDialog.dismiss();
			if (saved) {

				if (AdManager.isAdReady(getApplication())) {
					AdManager.showAd();
				} else {
					Toast.makeText(
							FacebookCoverActivity.this,
							FacebookCoverActivity.this.getString(R.string.txt_nature_frame_saved_succ_to_gallery),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						FacebookCoverActivity.this,
						FacebookCoverActivity.this.getString(R.string.txt_unable_to_save_fr_check_disk),
						Toast.LENGTH_LONG).show();
			}
			// Frees the pixels of the final scaled bitmap once the file is written, since the task
			// isn't run again.
			if (this.bitmap != null) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Writes the bitmap as a JPEG into the save directory and hands it to
	 * the media scanner.
	 */
	private boolean saveToGallery(Bitmap bitmap) {

		File dir = getSaveDirectory();

		if (!dir.exists())
			dir.mkdirs();

		// Save as file
		String filename = "waterfalls" + System.currentTimeMillis() + ".jpg";
		File file = new File(dir, filename);

		try {
			FileOutputStream fOut = new FileOutputStream(file);
			// Any exception while writing returns false, and no partial file is removed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

			// Add image to gallery
			MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);

			Uri contentUri = CustomProvider.getUriForFile(file);
			getContentResolver().notifyChange(contentUri, null);
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * returns the Camera folder; if not found, the DCIM folder holding the
	 * most files, else the default pictures folder
	 */
	public File getSaveDirectory() {
		final String cameraPath = "Camera";
		File dcimDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDir = new File(dcimDir, cameraPath);
		int max = 0;
		if (cameraDir.exists() && cameraDir.isDirectory()) {
			return cameraDir;
		} else {
			File[] children = dcimDir.listFiles();
			File fullestDir = null;
			if (children != null && children.length > 0) {
				for (File dir : children) {
					if (dir.isDirectory()) {
						// listFiles returns null for a folder that cannot be read; such a folder
						// is not chosen.
						if (dir.listFiles() != null && dir.listFiles().length > max
								&& !dir.getName().equalsIgnoreCase(".thumbnails")
								&& !dir.getName().equalsIgnoreCase("Facebook")) {
							max = dir.listFiles().length;
							fullestDir = dir;
						}
					}

				}
			}
			if (fullestDir != null) {
				return fullestDir;
			} else {
				return Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the cover's texture before the activity goes away.
		stickerView.recycleTexture();
		super.onDestroy();
	}

	/**** added for freehand mode *********************/
	public void openDrawTool() {
		// A popup still open from an earlier tap is taken away, so popups do not pile up.
		if (brushPopup != null && brushPopup.isShowing()) {
			colorLayout.removeView(colorView);
			brushPopup.dismiss();
		}
		brushPopup = new BrushStylePopup(
				this,
				ShapeUtils.getBrushColor(this),
				true,
				new BrushStylePopup.OnStyleListener() {

					@Override
					public void onOk(BrushStylePopup colorPopup, int color) {
						// Only OK saves the colour, so ShapeUtils gives it to the next popup.
						ShapeUtils.saveBrushColor(FacebookCoverActivity.this, color);
						colorLayout.setClickable(false);

					}

					@Override
					public void onCancel(BrushStylePopup colorPopup) {
						colorLayout.setClickable(false);

					}
				}, this, brushSettings);
		if (brushPopup.isShowing()) {
			colorLayout.removeView(stickerView);
			brushPopup.dismiss();
		} else {
			colorView = brushPopup.getView();

			colorLayout.setClickable(true);
			colorLayout.addView(colorView);
			brushPopup.show();
		}
	}

	@Override
	public void onColorSelected(int color) {
		drawColor = color;
		stickerView.setDrawColor(drawColor);
		this.showToolsButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBrushSizeChanged(int size) {
		brushSize = size;
		Log.v("size", "" + size);
		PreferenceUtils.saveBrushSize(FacebookCoverActivity.this, size);
		stickerView.setBrushSize(size);

	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			this.texture = bitmap;
			stickerView.setTexture(texture);
			stickerView.invalidate();
		}

	}

	@Override
	public void onDrawingObjectLoaded(Object object) {
		if (object != null) {
			stickerView.setDrawingObject(object);
			drawingObject = (DrawingObject) object;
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
		colorLayout.setClickable(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Decodes each picked path scaled to the cover view's size and adds it as a bordered,
	 * unclipped photo overlay on the UI thread. It returns 1 when it finishes and 0 on an
	 * exception, which shows a failure toast.
	 */
	class CollageTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			waitDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				if (selectedImagePaths != null) {
					Resources res = getResources();
					for (int i = 0; i < selectedImagePaths.size(); i++) {
						Bitmap bitmap = com.km.natureframes.utils.BitmapUtils.decodeScaled(context,
								stickerView.getWidth(),
								stickerView.getHeight(), true, null,
								selectedImagePaths.get(i));
						// A path that fails to decode ends the loop with break, so the photos
						// picked after it are not added.
						if (bitmap == null) {
							int count = 0;
							for (int j = 0; j < stickerView.getImages().size(); j++) {
								if (stickerView.getImages().get(j) instanceof ImageOverlay) {
									count++;
								}
							}
							int total = count * 0;
							int deletecount = 0;
							for (int j = 0; j < stickerView.getImages().size(); j++) {
								if (stickerView.getImages().get(j) instanceof ImageOverlay
										&& deletecount < total) {
									stickerView
											.resetOverlay((ImageOverlay) stickerView
													.getImages().get(j));
									stickerView.removeItem(stickerView
											.getImages().get(j));
									deletecount++;
								}
							}
							System.gc();
							break;
						} else if (bitmap != null) {
							final ImageOverlay item = new ImageOverlay(bitmap, res);
							// The overlay keeps its source path as its text.
							item.setText(selectedImagePaths.get(i));
							item.setClipEnabled(false);
							item.setShowBorder(true);

							// Added and framed on the UI thread, which draws and touches the items.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									stickerView.addItem(item);
									// A null frame is passed, so the cover view chooses the new
									// photo's placement itself.
									stickerView.applyFrame(
											FacebookCoverActivity.this, null);
								}
							});

						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("ERROR", e.toString());
				return 0;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCollageDone(result);
		}

		/**
		 * Dismisses the wait dialog, then either shows the failure toast for result 0 or redraws
		 * the cover.
		 */
		protected void onCollageDone(Integer result) {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			if (result == 0) {
				Toast.makeText(FacebookCoverActivity.this,
						getString(R.string.txt_unable_to_create_collage),
						Toast.LENGTH_SHORT).show();
			} else {
				System.gc();
				stickerView.invalidate();
			}

		}
	}

}
