/*
 * Lets the user place one photo inside a chosen shape over a background frame, add stickers, text
 * images and freehand drawing, then save the result as a JPEG. onCreate reads the frame index,
 * licence and url extras and loads the background. Once the collage view has been laid out, it
 * runs PrepareFrameTask, which reloads the shared ShapePaths.paths list for the selected shape and
 * then either sets up the photo placeholder or swaps the shape. Tapping the placeholder opens a
 * single-selection gallery, and the picked path returns through onActivityResult to be decoded and
 * fitted into the shape. Saving requires a ShapeBitmapSticker in the view: the view is drawn into
 * a bitmap, and SaveCollageTask crops away transparent margins and writes the bitmap to a gallery
 * folder.
 */
package com.km.natureframes.shapecollagescreen;

import com.ads.manager.AdManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.natureframes.AppConstants;
import com.km.natureframes.R;
import com.km.natureframes.download.ImageLoadTask;
import com.km.natureframes.flickr.PhotoLicenseActivity;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.listeners.BrushListener;
import com.km.natureframes.listeners.ColorListener;
import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.utils.GestureHandler.GestureState;
import com.km.natureframes.utils.BitmapUtils;
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.PreferenceUtils;
import com.km.natureframes.utils.ShapeUtils;
import com.km.shapes.CollageLayoutHelper;
import com.km.shapes.ShapePaths;
import com.km.shapes.ShapeResourceHelper;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the listener for its own toolbar clicks, brush style, colour and size changes,
 * placeholder button presses, sticker taps and shape selection, so every interaction on the screen
 * is routed back into this class.
 */
public class ShapeCollageActivity extends Activity implements View.OnClickListener,
		BrushStyleListener, ColorListener, BrushListener,
		ShapeCollageView.OnButtonClickListener, ShapeCollageView.OnTapListener, ShapeCollageListener {

	View shapesTypeView;
	LinearLayout mainOptionBar, subOptionBar;
	ImageView zoomBackgroundView;
	/* Drawing Members */
	public ColorPicker drawOnPhotoHelper;
	private RelativeLayout colorLayout;
	private View drawView;
	private ShapeCollageView collageView;
	private Point screenSize;
	ImageLoader imageLoader;
	Bitmap backgroundBitmap;
	boolean backgroundLoaded;
	
	boolean saveEnabled = true;
	
	/**
	 * Static, so it keeps its value across instances of this screen; loadFrame falls back to it
	 * when no frame index or url is given.
	 */
	public static FrameData selectedFrame;
	
	/**
	 * -1 means no frame from the built-in list was passed in; loadFrame then loads from the url or
	 * from selectedFrame instead.
	 */
	private int frameIndex = 0;
	/**
	 * Index into ShapeCollageConfig.iconSelectedResIds; PrepareFrameTask resolves it to the
	 * drawable that the shape is loaded from.
	 */
	private int selectedShapeIndex;
	private CollageLayoutHelper layoutBuilder;
	
	/**
	 * The decoded photo currently in the shape, with its source path; changeShape reuses both to
	 * rebuild the sticker when another shape is chosen.
	 */
	private Bitmap selectedBitmap;
	private String selectedImagePath;
	
	/**
	 * Set by changeShape's scan of the view's images, and cleared when a shape sticker's delete
	 * area is tapped.
	 */
	boolean shapeSelected;
	
	private ProgressDialog saveDialog;
	private String photoLicense;
	private String imageUrl;
	private int drawColor = Color.WHITE;
	protected int brushSize;
	private ProgressDialog loadingDialog;

	private final int textRequestCode = 1100;
	private final int frameRequestCode = 1101;
	private final int stickerRequestCode = 1102;
	/**
	 * Null until the first drawing object is loaded; it is then rebuilt from that object and
	 * passed to each new ColorPicker.
	 */
	private com.km.drawonphotolib.settings.BrushSettings drawingSettings;
	private com.km.drawonphotolib.drawing.DrawingObject drawingObject;
	private int brushColor;
	private int brushStyle;
	private int brushAlpha;
	private int brushShadow;
	private int brushFill;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shape_collage);
		
		mainOptionBar=(LinearLayout)findViewById(R.id.bottombar_mainOption);
		subOptionBar=(LinearLayout)findViewById(R.id.bottombar_subOption);
		shapesTypeView=findViewById(R.id.layout_shapes_type);
		
		zoomBackgroundView=(ImageView)findViewById(R.id.imgViewZoomBg);
		zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
		
		colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
		
		layoutBuilder = new CollageLayoutHelper(this);
		selectedShapeIndex =0;
		
		collageView=(ShapeCollageView)findViewById(R.id.shapeCollageView);
		collageView.setOnTapListener(this);
		
		setupGridStyle();
		
		saveDialog=new ProgressDialog(this);
		saveDialog.setMessage(getString(R.string.txt_saving_image));
		saveDialog.setCancelable(false);
		
		// A missing extra gives -1, which loadFrame treats as having no built-in frame.
		frameIndex = getIntent().getIntExtra("frameindex", -1);
		photoLicense = getIntent().getStringExtra("license");
		imageUrl = getIntent().getStringExtra("url");
		
		// Without a licence string there is nothing to show, so the licence button is hidden.
		if (photoLicense == null) {
			findViewById(R.id.licenseView).setVisibility(View.GONE);
		}
		
		imageLoader = ImageLoader.getInstance();
		
		if(backgroundBitmap==null)
			loadFrame(frameIndex);
		
		// The collage view has no width or height until it has been laid out, and PrepareFrameTask
		// builds the shape layout from that size, so the first shape load waits for this callback.
		collageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed on the first call so the shape is prepared only once, not on every later
				// layout pass.
				collageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				screenSize = getDisplaySize(display);
				
				collageView.setOnButtonClickListener(ShapeCollageActivity.this);
				
				new PrepareFrameTask().execute();
				
				collageView.setFreHandDrawMode(false);
				// The brush size saved by onBrushSizeChanged is read back here, so freehand
				// drawing keeps the last chosen size.
				collageView.setBrushSize(PreferenceUtils.getBrushSize(ShapeCollageActivity.this));
			}
		});
		
		if(AdManager.isAdReady(getApplication())){
			AdManager.showAd();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(AdManager.isAdReady(getApplication())){
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	private void loadFrame(int frame) {
		
		if (frameIndex >= 0) {
			// The frame list is rebuilt on each call and the entry at frameIndex becomes the
			// shared selectedFrame.
			List<FrameData> frames = FrameLayouts.buildFrames(this, 1);
			selectedFrame = frames.get(frameIndex);
		}

		// Drawable frames are decoded straight from resources. A cached download is decoded from
		// disk at full size. Anything else is loaded asynchronously and arrives through
		// onBitmapLoaded.
		if (frameIndex != -1 && selectedFrame != null
				&& selectedFrame.getImagePath() != null
				&& selectedFrame.getImagePath().contains("drawable://")) {
			backgroundBitmap = com.km.natureframes.frames.BitmapUtils.decodeResource(this,BackgroundConfig.getDrawableId(selectedFrame.getImagePath()));
		} else if (frameIndex != -1 && imageLoader.getDiskCache().get(FrameLayouts.backgroundPaths.get(frameIndex)).exists()) {
			final File cacheFile = imageLoader.getDiskCache().get(FrameLayouts.backgroundPaths.get(frameIndex));
			final String filePath = cacheFile.getAbsolutePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			backgroundBitmap = BitmapFactory.decodeFile(filePath, options);
		} else if (imageUrl != null) {
			new ImageLoadTask(this, "file://" + imageUrl, this, false).execute();
		} else if (selectedFrame != null) {
			new ImageLoadTask(this, selectedFrame.getImagePath(), this, false).execute();
		} else {
			// No frame, no url: nothing to draw on.
			finish();
		}
	}
	
	@Override
	public void onShapeSelected(int index) {
		// The flag makes PrepareFrameTask call changeShape after loading, instead of building the
		// placeholder layout from scratch.
		selectedShapeIndex=index;
		
		shapeChangeRequested = true;
		new PrepareFrameTask().execute();
	}
	
	boolean shapeChangeRequested=false;
	private void changeShape() {
		// Stops at the first ShapeBitmapSticker, removes it and sets shapeSelected; if the view
		// has no images, the loop does not run and the flag keeps its previous value.
		for (int i = 0; i < collageView.getImages().size(); i++) {
				if (collageView.getImages().get(i) instanceof ShapeBitmapSticker) {
					shapeSelected = true;
					collageView.removeImage(collageView.getImages().get(i));
					break;
				}else{
					shapeSelected=false;
				}
			}
			
		Log.v("test", "changeShape: "+shapeSelected);

		if(shapeSelected){
			// A new sticker is built from the stored photo, so the same picture is refitted into
			// the newly loaded shape at index 0.
			ShapeBitmapSticker shapeSticker = new ShapeBitmapSticker(selectedBitmap, this.getResources());
			RectF shapeBounds = new RectF();
	        ShapePaths.paths.get(0).computeBounds(shapeBounds, true);
			// Scales to cover the shape bounds. For bounds of 400x300 and a photo of 800x400, the
			// width ratio is 0.5, which gives a height of 200, less than 300, so the scale becomes
			// 300/400 = 0.75; anything under 0.4 is raised to 0.4.
			float scaleFactor = shapeBounds.width()/selectedBitmap.getWidth();
			
			if(selectedBitmap.getHeight()*scaleFactor < shapeBounds.height()){
				scaleFactor =  shapeBounds.height()/selectedBitmap.getHeight();
			}
			if(scaleFactor < 0.4F){
				scaleFactor =  0.4F;
			}
			shapeSticker.setScaleX(scaleFactor);
			shapeSticker.setScaleY(scaleFactor);
			shapeSticker.setImagePath(selectedImagePath);
			
			// The placeholder at index 0 is removed before the photo is added, so only one of them
			// fills the shape.
			collageView.removePlaceholder(0);
	        collageView.addImage(shapeSticker);
	        collageView.fitImageToShape(getBaseContext(), shapeBounds, ShapePaths.paths.get(0));
	        collageView.invalidate();
		}else{
			// With no photo in the shape, only the outline is switched to the new path.
			collageView.setSvgPath(ShapePaths.paths.get(0));
	        collageView.invalidate();	
		}
	}
	
	private void applyBackground() {
		// A downloading background is applied when it arrives, in onBitmapLoaded.
		if (backgroundBitmap != null)
			collageView.setBackgroundBitmap(backgroundBitmap);
	}
	private void resetShapeLayout() {
		RectF bounds = new RectF();
		// The placeholder is placed at the bounds of the first path, which is the shape just
		// loaded by PrepareFrameTask.
		ShapePaths.paths.get(0).computeBounds(bounds, true);
		
		collageView.setSvgPath(ShapePaths.paths.get(0));
		
		// Decoded without density scaling, so the add-photo button keeps its pixel size.
		Bitmap placeholderBitmap = loadResourceBitmap(R.drawable.btn_addphoto,false);
			
		collageView.setPlaceholder(bounds, placeholderBitmap);
	}
	
	private void setupLayout(int shapeType) {
		applyBackground();
		resetShapeLayout();
	}
	
	/**
	 * Decodes in RGB_565 with dithering, which halves the memory of ARGB_8888 but drops alpha.
	 * scale chooses whether density scaling applies. Returns null if decoding throws.
	 */
	private Bitmap loadResourceBitmap(int resId,boolean scale) {

		Bitmap loadedBitmap = null;
		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inDither = true;
			bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			
			if (scale)
				bmOptions.inScaled = true;
			else
				bmOptions.inScaled = false;
			
			loadedBitmap = BitmapFactory.decodeResource(getResources(), resId,bmOptions);

		} catch (Exception e) {
			Log.v("KM", "Error Getting Bitmap ", e);
		}
		return loadedBitmap;
	}
	
	/**
	 * Same cover scaling as changeShape, for the shape at shapeNum. The new sticker starts
	 * unselected, and the placeholder at index 0 is replaced by it.
	 */
	private void addShapeImage(String path, int shapeNum) {
		
		ShapeBitmapSticker sticker = new ShapeBitmapSticker(selectedBitmap, getResources());
		RectF bounds = new RectF();
		ShapePaths.paths.get(shapeNum).computeBounds(bounds, true);
		
		float scaleFactor = bounds.width()/selectedBitmap.getWidth();
		if(selectedBitmap.getHeight()*scaleFactor < bounds.height()){
			scaleFactor =  bounds.height()/selectedBitmap.getHeight();
		}
		if(scaleFactor < 0.4F){
			scaleFactor =  0.4F;
		}
		sticker.setScaleX(scaleFactor);
		sticker.setScaleY(scaleFactor);
		sticker.setImagePath(path);
		sticker.setSelected(false);
		
		collageView.removePlaceholder(0);
        collageView.addImage(sticker);
        collageView.fitImageToShape(getBaseContext(), bounds, ShapePaths.paths.get(shapeNum));
        collageView.invalidate();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}
	
	private void setupGridStyle() {
		// Adds one button per shape icon to the style bar, with this activity as the listener, so
		// a choice reaches onShapeSelected.
		GridStyleHelper.addStyleButtons(this, (LinearLayout) findViewById(R.id.ll_container_free_grid_style), 
				this, ShapeCollageConfig.iconResIds, ShapeCollageConfig.iconSelectedResIds);
    }
	
	//Save Task
	private Bitmap captureCollage() {
		
		// ARGB_8888 keeps the alpha channel, so areas the view leaves undrawn stay transparent for
		// cropToContent to trim.
		Bitmap finalImageBitmap = Bitmap.createBitmap(collageView.getWidth(),collageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalImageBitmap);
		collageView.draw(canvas);
		
		return finalImageBitmap;
	}

	/**
	 * Only starts SaveCollageTask. Write failures are reported from that task's onPostExecute, not
	 * through this exception.
	 */
	private void saveCollage(Bitmap bitmap) throws FileNotFoundException {
		
            new SaveCollageTask(bitmap).execute();
		
	}
	
	private boolean writeImageToGallery(Bitmap finalImageBitmap) {
		File saveDir = getSaveDirectory();
		
		if (!saveDir.exists()) {
			// Creates the chosen folder and any missing parents before the file is opened.
			saveDir.mkdirs();
		}

		// The current time in milliseconds keeps each saved name distinct; quality 100 below is
		// the JPEG maximum.
		String imageTitle = "waterfalls" + System.currentTimeMillis() + ".jpg";
		File file = new File(saveDir, imageTitle);
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			finalImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			// The file is handed to the media scanner so it shows up in the gallery. Any exception
			// is logged and reported as a failed save.
			MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);
			// The change is also announced for the file's content URI from CustomProvider, so
			// observers of that URI refresh.
			Uri uri = CustomProvider.getUriForFile(file);
			getContentResolver().notifyChange(uri, null);

			return true;
		} catch (Exception e) {
			Log.v("", "Error saving collage", e);
			return false;
		}
		
	}
	
	// Prefers DCIM/Camera, then the DCIM sub folder holding the most files, then Pictures
	public File getSaveDirectory()
	{
		File imageDirectory = null;
		// The Camera folder under DCIM is used whenever it exists as a directory.
		String pathCamera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+ "/Camera";
		File f = new File(pathCamera);
        if (f.exists() && f.isDirectory()) {
        	imageDirectory =  new File(pathCamera);
        }
		else
		{
	    	int fileCount = 0;
	    	File dirFile = null;
	    	File[] imageFiles = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
	    	if (imageFiles != null && imageFiles.length > 0) 
	    	{
	    		for (File imagePath : imageFiles) 
	    		{
	    			if (imagePath.isDirectory()) 
	    			{
	    				// .thumbnails and Facebook folders are skipped. Because the count must be
	    				// strictly greater, a tie keeps the folder found first, and a folder with
	    				// no files is never chosen.
	    				if (imagePath.listFiles() != null && imagePath.listFiles().length>fileCount && !imagePath.getName().equalsIgnoreCase(".thumbnails") && !imagePath.getName().equalsIgnoreCase("Facebook") ) 
	    				{
	    					fileCount = imagePath.listFiles().length;
	    					dirFile =imagePath;
	    				}
	    			} 
	    		}
	    	}

	    	if (dirFile != null) {
	    		imageDirectory = dirFile;
	    	}
	    	else
	    	{
	    		// Reached when DCIM has no usable sub folder, or listing it returned null.
	    		imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    	}
		}
        
		return imageDirectory;
	}
	
	// Crops the bitmap to the bounds of its non-transparent pixels
	private Bitmap cropToContent(Bitmap original) {

		int w = original.getWidth(), h = original.getHeight();
		int first_x = w;
		int first_y = h;
		int last_x = 0;
		int last_y = 0;
		// Visits every pixel with getPixel, tracking the smallest and largest column and row that
		// are not exactly Color.TRANSPARENT. Any pixel with a nonzero value, even a faint one,
		// widens the box. It runs inside SaveCollageTask's background step.
		for (int i = 0; i < original.getWidth(); i++) {
			for (int j = 0; j < original.getHeight(); j++) {
				if (original.getPixel(i, j) != Color.TRANSPARENT) {
					if(first_y > j){
						first_y = j;
					}if(last_y < j){
						last_y = j;
					}
					if(first_x > i){
						first_x = i;
					}if(last_x < i){
						last_x = i;
					}
				}
			}
		}
		// The last opaque column and row are inside the crop: content from x=10 to x=109 gives a
		// width of 100.
		w = last_x-first_x+1;
		h = last_y-first_y+1;
		// With no opaque pixel the size is not positive, and Bitmap.createBitmap rejects it. This
		// guard returns the original instead.
		if(w<=0||h<=0){
			return original;
		}
		original = Bitmap.createBitmap(original, first_x, first_y, w, h);
		return original;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.imgViewChangeShapes:
			// Each tool button first leaves background zoom mode and resets its icon, so gestures
			// move stickers again instead of the background.
			if(collageView.isZoomMode()){
				zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
				collageView.setZoomBackground(false);
			}
			collageView.setFreHandDrawMode(false);
			mainOptionBar.setVisibility(View.GONE);
			subOptionBar.setVisibility(View.VISIBLE);
			shapesTypeView.setVisibility(View.VISIBLE);
			break;
			
		case R.id.imgViewSticker:
			if(collageView.isZoomMode()){
				zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
				collageView.setZoomBackground(false);
			}
			collageView.setFreHandDrawMode(false);
			// The sticker screen receives its back, done and title bar styling as extras; its
			// result is handled under stickerRequestCode.
			Intent intent=new Intent(this,StickerCategoryActivity.class);
			intent.putExtra("back_button", R.drawable.ic_back);
			intent.putExtra("done_button", R.drawable.ic_done);
			intent.putExtra("top_bar", R.color.bg_title_sticker_screen);
			
			startActivityForResult(intent, stickerRequestCode);
			break;
			
		case R.id.imgViewSave:
			
			collageView.setFreHandDrawMode(false);
			
			boolean isShapeAdded = false;
			// Saving is allowed only once a photo has been placed in the shape, detected by a
			// ShapeBitmapSticker among the view's images.
			if (collageView.getImages().size() > 0) {
				for (int i = 0; i < collageView.getImages().size(); i++) {
					if (collageView.getImages().get(i) instanceof ShapeBitmapSticker) {
						isShapeAdded = true;
						break;
					}
				}
                  }
			if(isShapeAdded){
				// The view's locked flag is set only for the draw into the bitmap and cleared
				// straight after, before the save task starts.
				collageView.locked=true;
				Bitmap finalImageBitmap = captureCollage();	
				collageView.locked=false;
				try {
					saveCollage(finalImageBitmap);
				} catch (FileNotFoundException e) {

						Toast.makeText(this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
					
				}
			}else{
				Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.imgViewDraw:
			if(collageView.isZoomMode()){
				zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
				collageView.setZoomBackground(false);
			}
			// The shape bars are hidden and freehand mode is turned on before the colour picker
			// opens over the collage.
			subOptionBar.setVisibility(View.GONE);
			shapesTypeView.setVisibility(View.GONE);
			
			collageView.setFreHandDrawMode(true);
			openDrawMode();
			break;
			
		case R.id.imgViewAddText:
			if(collageView.isZoomMode()){
				zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
				collageView.setZoomBackground(false);
			}
			collageView.setFreHandDrawMode(false);
			Intent textIntent=new Intent(this,TextArtLibActivity.class);
			textIntent.putExtra(TextArtConstants.EXTRA_MULTIPLE_TEXTURES, false);
			// Each text session gets one texture chosen at random from AppConstants.textureIds.
			textIntent.putExtra(TextArtConstants.EXTRA_TEXTURE, pickRandom(AppConstants.textureIds));
			textIntent.putExtra(TextArtConstants.EXTRA_DONE_ICON, R.drawable.ic_done); // Contains Accept Button Icon
			textIntent.putExtra(TextArtConstants.EXTRA_BACK_ICON, R.drawable.ic_back); // Contains Back Button Icon
			textIntent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED_BACKGROUND, R.drawable.tab_selected);
			textIntent.putExtra(TextArtConstants.EXTRA_TAB_INDICATOR, R.drawable.tab_selected);
			textIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
			textIntent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
			textIntent.putExtra(TextArtConstants.EXTRA_SCREEN_BACKGROUND, R.drawable.bg_main);
			textIntent.putExtra(TextArtConstants.EXTRA_SHOW_HINT, false);
			startActivityForResult(textIntent, textRequestCode);
			break;

		// Closes the shape picker and brings the main toolbar back.
		case R.id.imageViewShapeDone:
			if(collageView.isZoomMode()){
				zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
				collageView.setZoomBackground(false);
			}
			collageView.setFreHandDrawMode(false);
			subOptionBar.setVisibility(View.GONE);
			shapesTypeView.setVisibility(View.GONE);
			mainOptionBar.setVisibility(View.VISIBLE);
			break;
		
		
		}
	}
	
	/**
	 * Picks a uniformly random element; an empty array makes nextInt throw
	 * IllegalArgumentException.
	 */
	public static int pickRandom(int[] values){
		Random generator = new Random();
		return values[generator.nextInt(values.length)];
	}
	
	//Sticker and Text

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case stickerRequestCode:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<String> stickerPaths = data.getStringArrayListExtra("StickerpathList");
					if (stickerPaths != null) {
						// Stickers load on a background task; each one is added to the view as its
						// bitmap arrives.
						new LoadStickersTask(stickerPaths).execute();
						collageView.invalidate();
					}
				}
			}
			break;	
		case textRequestCode:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The text screen returns a path to an image file of the rendered text, which
					// is added as an ordinary photo sticker.
					String path = data.getStringExtra("textimgurl");
					if (path != null){
						addPhotoSticker(path);
					}				}
			}
			break;
			
		case frameRequestCode:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					frameIndex = data.getIntExtra("frameindex", -1);
					// For drawable or cached frames, loadFrame sets backgroundBitmap
					// synchronously, so applyBackground applies it at once; a downloaded frame is
					// applied later by onBitmapLoaded.
					loadFrame(frameIndex);
					applyBackground();
				}
			}
			break;
		// Result of the gallery opened by openGallery for the shape photo.
		case 1103:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("path");
					// screenSize is set in the global layout callback. A pick that arrives before
					// it, as when the screen was recreated while the gallery was open, is dropped:
					// the shape and its placeholder are not built yet.
					if (path != null && screenSize != null){
						selectedImagePath = path;
						// The picked photo is decoded at a third of the screen in each dimension.
						selectedBitmap = BitmapUtils.decodeScaled(this, screenSize.x/3, screenSize.y/3, true, null, selectedImagePath);
						// Index 0 is the shape loaded by PrepareFrameTask; its placeholder is
						// replaced by the photo.
						addShapeImage(selectedImagePath,0);
					}
				}
			}
			break;
		}
	}
	

	private void addPhotoSticker(String path)
	{
		// A file that cannot be decoded gives null and is ignored.
		Bitmap newPhotoBitmap = BitmapFactory.decodeFile(path);
		if(newPhotoBitmap != null){
			PhotoSticker photoSticker=new PhotoSticker(newPhotoBitmap, getResources());
			collageView.addImage(photoSticker);
			int location[] = new int[2];
			// Centres the sticker horizontally and places it a third of the way down. In a
			// 1080x1800 view, a 300x300 image gets x = 540 - 150 = 390 and y = 600 - 100 = 500.
			location[0] = (collageView.getWidth() / 2)
					- (newPhotoBitmap.getWidth() / 2);
			location[1] = (collageView.getHeight() / 3) - (newPhotoBitmap
					.getHeight() / 3);
			collageView.arrangeImages(this, true, location);
			collageView.invalidate();
		}
	}

	@Override
	public void onColorSelected(int color) {
		drawColor = color;
		// The colour is stored for later and passed to the view, which uses it for freehand
		// strokes.
		collageView.setDrawColor(drawColor);
	}

	@Override
	public void onBrushSizeChanged(int brushSize) {
		this.brushSize = brushSize;
		// Persisted so the next opening of this screen starts with the same size.
		PreferenceUtils.saveBrushSize(ShapeCollageActivity.this, brushSize);
		collageView.setBrushSize(brushSize);
	}

	@Override
	public void onButtonClick(int position) {
		
		// Any placeholder button opens the same gallery, whatever its position.
		openGallery();
	}
	
	private void openGallery() {
		Intent intent = new Intent().setClass(this, GalleryMultiSelectionActivity.class);
		intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.title_shape_pic_select));
		intent.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
		intent.putExtra(GalleryConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
		// Single selection: the result carries one path under "path".
		intent.putExtra("multi_selection", false);
		startActivityForResult(intent, 1103);
	}
	
	@Override
	public void onTap(Object sticker, GestureState event, int index) {
		// A tap on a sticker's delete area asks for confirmation; taps elsewhere on a sticker do
		// nothing here.
		if(sticker instanceof PhotoSticker){
			if(((PhotoSticker) sticker).isTouchOnDelete(event.getX(), event.getY())){
				confirmDelete(sticker);
				return;
			}
		}else if(sticker instanceof ShapeBitmapSticker){
			if(((ShapeBitmapSticker) sticker).isTouchOnDelete(event.getX(), event.getY())){
				confirmDelete(sticker);
				shapeSelected=false;
			}
			return;
		}
	}
	private void confirmDelete(final Object sticker) {
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		View v=getLayoutInflater().inflate(R.layout.layout_dialog_cp, null, false);
		dialog.setView(v);
		Button no=(Button)v.findViewById(R.id.buttonDialogNo);
		Button yes=(Button)v.findViewById(R.id.buttonDialogYes);
		final AlertDialog dialogBox=dialog.create();
		dialogBox.show();
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing the shape's photo puts the add-photo placeholder back and resets the
				// outline to the current shape, so the empty shape shows again.
				collageView.removeImage(sticker);
				dialogBox.dismiss();				
				if(sticker instanceof ShapeBitmapSticker){
					collageView.restorePlaceholder(0);
					collageView.setSvgPath(ShapePaths.paths.get(0));
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogBox.dismiss();
			}
		});		
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// A null result means the background could not be loaded, and without it the screen has
		// nothing to draw on, so it closes.
		if (bitmap != null) {
			backgroundBitmap = bitmap;
			if(backgroundLoaded)
			{
				applyBackground();
				collageView.invalidate();
			}
			else
			{
				applyBackground();
				collageView.invalidate();
			}
		}
		else {
			finish();
		}
		
	}
	
	/**
	 * Toggles zoom mode; the icon is switched with it, so it always shows the current state.
	 */
	public void onClickZoomBackground(View v){
		
		if(collageView.isZoomMode()){
			zoomBackgroundView.setImageResource(R.drawable.btn_adjust_disabled);
			collageView.setZoomBackground(false);
		}else{
			zoomBackgroundView.setImageResource(R.drawable.btn_adjust_enabled);
			collageView.setZoomBackground(true);
		}
	}
	
	public void showPhotoLicense(View view) {
		if (photoLicense != null) {
			Intent intent = new Intent(this, PhotoLicenseActivity.class);
			intent.putExtra("license", photoLicense);
			startActivity(intent);
		}
	}
	
	public void openDrawMode() {
		
		// A new picker is built on each call, starting from the saved brush colour and the
		// settings taken from the last drawing object. Its cancel and pick callbacks make the
		// colour layout non-clickable again.
		drawOnPhotoHelper = new ColorPicker(this, ShapeUtils.getBrushColor(this), true, new ColorPicker.OnColorPickedListener() {
			
			@Override
			public void onCancel(ColorPicker helper) {
				colorLayout.setClickable(false);
			}
			
			@Override
			public void onColorPicked(ColorPicker helper, int colorPosition) {
				ShapeUtils.saveBrushColor(ShapeCollageActivity.this, colorPosition);
				colorLayout.setClickable(false);
				}
			},ShapeCollageActivity.this,
			drawingSettings);
			

		if (drawOnPhotoHelper.isShowing()) {
			colorLayout.removeView(collageView);
				
			drawOnPhotoHelper.hide();
			
		} else {
			drawView = drawOnPhotoHelper.getView();
			// The layout is made clickable while the picker's view is shown on top of it.
			colorLayout.setClickable(true);
			colorLayout.addView(drawView);
			drawOnPhotoHelper.show();			
		}
	}
	

	@Override
	public void onDrawingObjectLoaded(Object drawing) {
		if(drawing != null){
			// The view receives the drawing object, and the activity keeps its brush values for
			// the next picker.
			collageView.setDrawingObject(drawing);
			drawingObject = (com.km.drawonphotolib.drawing.DrawingObject) drawing;
			brushColor = drawingObject.getColor();
			brushStyle = drawingObject.getStyle();
			brushAlpha =(int) drawingObject.getAlpha();
			brushShadow = drawingObject.getShadow();
			brushFill = drawingObject.getFill();
			// The settings copied from the last drawing object are passed to the next ColorPicker,
			// so it opens with the same colour, style, alpha, shadow and fill.
			this.drawingSettings = new com.km.drawonphotolib.settings.BrushSettings();
			this.drawingSettings.setColor(brushColor);
			this.drawingSettings.setStyle(brushStyle);
			this.drawingSettings.setAlpha(brushAlpha);
			this.drawingSettings.setShadow(brushShadow);
			this.drawingSettings.setFill(brushFill);

		}
		
		// Runs even when the object is null, so the colour layout never stays clickable after the
		// picker closes.
		colorLayout.setClickable(false);
	}
	
	/**
	 * Loads sticker images one by one with ImageLoader's synchronous call in the background. Each
	 * bitmap is published so it is added to the view on the UI thread while the rest still load. A
	 * progress dialog stays up until all are done.
	 */
	private class LoadStickersTask extends AsyncTask<Void, Bitmap, Void> {

		private ArrayList<String> stickerPaths;
		
		public LoadStickersTask(final ArrayList<String> stickerPaths) {
			this.stickerPaths = stickerPaths;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new ProgressDialog(ShapeCollageActivity.this);
			loadingDialog.setTitle("Please Wait");
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			for (int index = 0; index < stickerPaths.size(); index++) {
				Bitmap stickerBitmap = ImageLoader.getInstance().loadImageSync(
						stickerPaths.get(index));
				publishProgress(stickerBitmap);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... bitmaps) {
			Bitmap stickerBitmap = bitmaps[0];
			// A sticker whose image failed to load arrives as null and is skipped. Placement
			// matches addPhotoSticker: centred horizontally, a third of the way down.
			if (stickerBitmap != null) {
				PhotoSticker photoSticker = new PhotoSticker(
						stickerBitmap, getResources());
				collageView.addImage(photoSticker);
				int location[] = new int[2];
				location[0] = (collageView.getWidth() / 2)
						- (stickerBitmap.getWidth() / 2);
				location[1] = (collageView.getHeight() / 3) - (stickerBitmap
						.getHeight() / 3);
				collageView.arrangeImages(ShapeCollageActivity.this, true,
						location);
			}
			super.onProgressUpdate(bitmaps);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			collageView.invalidate();
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Loads the selected shape and lays it out for the collage view's current size. Either builds
	 * the placeholder layout or, after a shape choice, rebuilds the shape's photo.
	 */
	private class PrepareFrameTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The shared path list is emptied on the UI thread before the background load refills
			// it, so index 0 afterwards belongs to the newly chosen shape.
			ShapePaths.paths.clear();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			// The selected icon's resource name is resolved back to a drawable id in this package,
			// and the shape is loaded from that drawable.
			String resName=getResources().getResourceName(ShapeCollageConfig.iconSelectedResIds[selectedShapeIndex]);
			int resId=getResources().getIdentifier(resName, "drawable", getPackageName());
			ShapeResourceHelper.loadShape(ShapeCollageActivity.this, resId);
			
			// Uses the view's measured size, which is why the first run waits for the global
			// layout callback.
			layoutBuilder.build(collageView.getWidth(), collageView.getHeight());
			
			if(!shapeChangeRequested){
				// On the first load the background and placeholder are set on the UI thread,
				// because they change views.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setupLayout(1);
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			// After a shape choice, changeShape runs here on the UI thread once the new path is in
			// place.
			if(shapeChangeRequested){
				changeShape();
			}
			collageView.invalidate();
		}
	}
	
	/**
	 * Shows the saving dialog, crops and writes the bitmap in the background, then reports the
	 * result. On success, a ready ad replaces the success toast. The bitmap is recycled at the
	 * end, so each task instance can save only once.
	 */
	public class SaveCollageTask extends AsyncTask<Void,Void,Void>{
		Bitmap collageBitmap;
		boolean saved = false;
		public SaveCollageTask(Bitmap collageBitmap)
		{
			this.collageBitmap = collageBitmap;
		}
		
		@Override
		protected void onPreExecute() {
			saveDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// A recycled bitmap cannot be read, so it is skipped and saved stays false, which
			// leads to the failure toast.
			if(!collageBitmap.isRecycled()){
				
					collageBitmap = cropToContent(collageBitmap);
					
					saved=writeImageToGallery(collageBitmap);
				    
				
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			saveDialog.dismiss();
			if(saved) {
		        if(AdManager.isAdReady(getApplication())){
		        	AdManager.showAd();
		        }else{
		        	Toast.makeText(ShapeCollageActivity.this, getString(R.string.txt_nature_frame_saved_succ_to_gallery), Toast.LENGTH_LONG).show();            	
		        }
            }else {
				Toast.makeText(ShapeCollageActivity.this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
            }
			
			if(collageBitmap!=null){
				// The cropped copy or the original is released here once it has been written, and
				// the reference is cleared.
				collageBitmap.recycle();
				collageBitmap = null;
			}
			super.onPostExecute(result);
		}
	}
}
