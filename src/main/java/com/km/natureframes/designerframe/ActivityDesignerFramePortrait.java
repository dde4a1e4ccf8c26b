/*
 * Shows a designer frame picked by intent extras, lets the user fill each photo slot from a
 * gallery picker, and saves the composed view as a JPEG. FrameBuildTask loads the layout
 * background, frame and mask. A slot button tap reaches onItemAction, which stores
 * pendingSlotIndex and opens the picker with request code 1. onActivityResult then decodes the
 * chosen photo in the background through loadPhotoIntoFrame, which clips it to the slot and locks
 * that slot on the UI thread. The save button counts ImageOverlay items, renders the view to a
 * bitmap, and SaveCollageTask crops it and writes it out.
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
import com.km.natureframes.utils.CustomProvider;
import com.km.natureframes.utils.BitmapLoader;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.PreferenceUtils;
import com.km.natureframes.utils.StickerItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Receives slot button presses through onItemAction and item taps through onItemTapped from the
 * draw view, and the save button through onClick.
 */
public class ActivityDesignerFramePortrait  extends Activity implements View.OnClickListener, DrawViewForDesignerFrame.OnButtonClickListener, DrawViewForDesignerFrame.OnTapListener{

	
	private DrawViewForDesignerFrame drawView;
	    	   
	/**
	 * Resource id taken from FrameData.natureIds at frameIndex; it keys both the primary slot
	 * rects and the background decode.
	 */
	private int frameLayout =0; 
	private int frameIndex = 0; 
	private View shapeSelectionLayout;
	private ProgressDialog progressDialog;    
	private Point screenSize;	
	/**
	 * One-based slot number set in onItemAction before the picker opens and read again after it
	 * returns, so it must survive the gallery round trip.
	 */
	private int pendingSlotIndex;
	/**
	 * Number of photos required before saving, from an intent extra with default 1.
	 */
	int photoSelectionCount ;
	int addedPhotoCount;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_designer_frame_portrait);
		
		addedPhotoCount=0;
		
		// Created here so SaveCollageTask can show and dismiss it later; FrameBuildTask and the
		// photo loader use their own dialogs instead.
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.txt_saving_image));
		progressDialog.setCancelable(false);
		
		shapeSelectionLayout=findViewById(R.id.layoutShapeselection);

		setupDrawView();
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
	 * Returns the display size in raw pixels; it is used only to bound photo decoding to half the
	 * screen.
	 */
	private static Point getScreenSize(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Point point = new Point();

		point.x = displayMetrics.widthPixels;
		point.y = displayMetrics.heightPixels;

		return point;
	}

	private void setupDrawView() {

		screenSize = getScreenSize(getApplicationContext());

		drawView = (DrawViewForDesignerFrame) findViewById(R.id.drawViewForDesigner);
		drawView.setFreHandDrawMode(false);
		drawView.setOnTapListener(this);
		drawView.setOnButtonClickListener(this);
		Bitmap buttonImage = loadBitmapResource(R.drawable.btn_addphoto, false);

		// Defaults to 0 when the extra is absent; the value indexes FrameData.natureIds, frameIds
		// and maskIds, so it must be in range for all three.
		frameIndex = getIntent().getIntExtra("frameindex", 0);
		
		photoSelectionCount = getIntent().getIntExtra("fnumberofPhotoSelection",1);
		
		frameLayout = FrameData.natureIds[frameIndex];
		
		drawView.setLaout(frameLayout);

		
		// onPostExecute is posted to the UI thread, so it cannot run before this method returns;
		// setFrame below therefore always runs before setOverlays and setBackgroundBitmap.
		new FrameBuildTask().execute(frameIndex);
				
		drawView.setFrame(frameLayout, buttonImage, screenSize);
	}
	/**
	 * Only the layout bitmap is decoded off the UI thread. The frame and mask are decoded in
	 * onPostExecute on the UI thread.
	 */
	private class FrameBuildTask extends AsyncTask<Integer, Void, Bitmap>{
		private Bitmap backgroundBitmap;	
		private int frameResId;
		private int maskResId;
		/**
		 * Separate from the activity's progressDialog, which is kept for saving.
		 */
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {	
			progressDialog = new ProgressDialog(ActivityDesignerFramePortrait.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.txt_frame_creating));
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(Integer... arg0) {
			// Reads the frameIndex field directly; the argument passed to execute is not used.
			frameResId = FrameData.frameIds[frameIndex];
			maskResId = FrameData.maskIds[frameIndex]; 
			backgroundBitmap=BitmapUtils.loadBitmap(getApplicationContext(), frameLayout);
			return backgroundBitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// With a null background, no overlays or background are set, but the dialog is still
			// dismissed below.
			if(result!=null){
				Bitmap frame=BitmapUtils.loadBitmap(getApplicationContext(), frameResId);
				Bitmap mask=BitmapUtils.loadBitmap(getApplicationContext(), maskResId);
				drawView.setOverlays(frame, mask);
				// A strictly wider bitmap uses the landscape factor; for example 1200x800 is
				// landscape, while 800x800 or 800x1200 uses the portrait factor.
				if(result.getWidth()>result.getHeight()){
					drawView.setBackgroundBitmap(result, BitmapUtils.landscapeScaleFactor);
				}else{
					drawView.setBackgroundBitmap(result, BitmapUtils.portraitScaleFactor);
				}	
				drawView.invalidate();
			}
			// Any error from dismiss, such as the window already being gone, is swallowed so
			// onPostExecute finishes.
			try{
				progressDialog.dismiss();
			}catch(Throwable e){
				
			}			
			super.onPostExecute(result);
		}
	}
	

	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one openGallery uses; other codes and cancelled picks are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			if (path != null) {
				new AsyncTask<String, Void, Boolean>() {
					ProgressDialog loadingDialog;

					@Override
					protected void onPreExecute() {
						loadingDialog = new ProgressDialog(ActivityDesignerFramePortrait.this);
						loadingDialog.setMessage(getString(R.string.txt_loading_pic_in_fr));
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}

					@Override
					protected Boolean doInBackground(String... args) {
						// Any exception during loading is logged and reported as false, which
						// leads to the failure toast in onPhotoAdded.
						try {
							return addPhotoInBackground(args);

						} catch (Exception e) {
							Log.v("KM", "Error while adding", e);
						}
						return false;
					}
		
					protected Boolean addPhotoInBackground(String... args) {
						return loadPhotoIntoFrame(args[0]);
					}

					@Override
					protected void onPostExecute(Boolean success) {
						onPhotoAdded(success);						
					}

					protected void onPhotoAdded(Boolean success) {
						loadingDialog.dismiss();
						drawView.invalidate();
						if (!success) {
							Toast.makeText(ActivityDesignerFramePortrait.this,getString(R.string.image_cannot_loaded),Toast.LENGTH_LONG).show();
						}
					}
				}.execute(path);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.txt_unable_to_load_photo_try), Toast.LENGTH_LONG).show();
			}
		}
	}

	private int selectedSlot = -1;
	
	/**
	 * Runs on a background thread. Each row of the primary rects holds centre x, centre y, width
	 * and height, and pendingSlotIndex must be between 1 and the number of rows, since row
	 * pendingSlotIndex - 1 is read.
	 */
	private boolean loadPhotoIntoFrame(String photoPath) {
		
		float[][] rects = FrameData.getPrimaryRects(frameLayout);		
		float w = rects[pendingSlotIndex - 1][2];
		float h = rects[pendingSlotIndex - 1][3];
		float cx = rects[pendingSlotIndex - 1][0];
		float cy = rects[pendingSlotIndex - 1][1];
		// The rect is centred on the primary rect of the tapped slot. Example: cx=100, cy=100,
		// w=h=80 gives left 60, top 60, right 140, bottom 140.
		RectF slotRect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
				
		// Decoding is bounded to half the screen in each direction; on a 1080x1920 screen the
		// limits are 540 and 960.
		Bitmap bitmap = BitmapLoader.loadBitmap(ActivityDesignerFramePortrait.this, photoPath, screenSize.x/2, screenSize.y/2);
		
		// The mapped rect is what applyToSelectedItem receives once the item is added; it is
		// computed before the null check and unused on failure.
		RectF photoBounds = drawView.mapRectToFrame(slotRect);

		if (bitmap == null) {
			return false;
		}
		
		Resources res = this.getResources();
		final ImageOverlay newGestureItem = new ImageOverlay(bitmap, res, true);
		newGestureItem.setClipBounds(slotRect);
		// Stores the photo path on the overlay.
		newGestureItem.setText(photoPath);
		newGestureItem.setClipEnabled(true);
		newGestureItem.setShowBorder(false);
		// The draw view's items are changed on the UI thread, which draws them; the decoding above
		// stays in the background.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drawView.addImage(newGestureItem);
				
				drawView.applyToSelectedItem(getBaseContext(), photoBounds);
				// Slots are locked by zero-based index, the same index selectSlotAtTouch later
				// unlocks.
				drawView.lockSticker(pendingSlotIndex-1);
			}
		});
		
		// Returns once the Runnable is posted, before the item is actually added, so the
		// invalidate in onPhotoAdded may run first.
		return true;
	}

	

	@Override
	public void onClick(View view) {
		// Only the save button is handled; other ids fall through the switch.
		switch (view.getId()) {
		case R.id.imgViewSave:				
			// Recounted on every save, because items can be removed through the tap dialog. Only
			// ImageOverlay entries count; stickers do not.
			addedPhotoCount=0;
			for(int j=0;j<drawView.getImages().size();j++){
				if(drawView.getImages().get(j) instanceof ImageOverlay){
					addedPhotoCount++;
				}
			}
			shapeSelectionLayout.setVisibility(View.GONE);
			// Saving needs an exact match; for example, 3 required photos with 2 added shows the
			// reminder toast instead.
			if(photoSelectionCount==addedPhotoCount ){

				drawView.setFreHandDrawMode(false);
				// locked is set only around the synchronous render and cleared before the save
				// task starts.
				drawView.locked = true;
				Bitmap bitmap = renderFrameToBitmap();
				
				drawView.locked = false;
				try {
					saveCollage(bitmap);
				} catch (FileNotFoundException e) {
					Toast.makeText(this,getString(R.string.txt_unable_to_load_fr_check_disk_sp), Toast.LENGTH_LONG).show();
				}
			
			}else{
				Toast.makeText(this,getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}
	/**
	 * ARGB_8888 keeps the alpha channel, which cropToContent needs to find transparent borders;
	 * the view must already be laid out, as Bitmap.createBitmap rejects a zero width or height.
	 */
	private Bitmap renderFrameToBitmap() {

		Bitmap bitmap = Bitmap.createBitmap(drawView.getWidth(),
				drawView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawView.draw(canvas);
		return bitmap;
	}

	private void saveCollage(Bitmap bitmap) throws FileNotFoundException {
		new SaveCollageTask(bitmap).execute();
	}

	/**
	 * Crops and writes off the UI thread, with ok carrying the result to onPostExecute.
	 */
	public class SaveCollageTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		boolean ok = false;

		public SaveCollageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			// A recycled bitmap leaves ok false, so the failure toast is shown.
			if (bitmap.isRecycled()) {
				return null;
			}

			// Cropping reads every pixel one by one, so it stays on the background thread.
			bitmap = cropToContent(bitmap);
			ok = saveBitmapToGallery(bitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			progressDialog.dismiss();
			// On success the ad takes the place of the success toast when one is ready; the toast
			// only appears otherwise.
			if (ok) {
				if (AdManager.isAdReady(getApplication())) {
					AdManager.showAd();
				}else{
					Toast.makeText(ActivityDesignerFramePortrait.this,getString(R.string.txt_frame_saved_Successfully_to_gallery),Toast.LENGTH_LONG).show();
				}				
			} else {
				Toast.makeText(ActivityDesignerFramePortrait.this,getString(R.string.txt_unable_to_save_fr_check_disk),Toast.LENGTH_LONG).show();
			}

			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			super.onPostExecute(v);
		}
	}

	/**
	 * Writes a JPEG at quality 100 into getSaveDirectory, named with the current millisecond time;
	 * any exception is logged and reported as false.
	 */
	private boolean saveBitmapToGallery(Bitmap bitmap) {
		File saveDir = getSaveDirectory();
		String filename = "Taj" + System.currentTimeMillis() + ".jpg";
		File path = new File(saveDir, filename);

		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			// Hands the file to the media scanner so gallery apps can list the image.
			MediaScannerConnection.scanFile(this, new String[] { path.getPath() }, null, null);

			// Notify Gallery App
			Uri uri = CustomProvider.getUriForFile(path);
			getContentResolver().notifyChange(uri, null);

			return true;

		} catch (Exception e) {
			Log.v("KM", "Error saving collage", e);
			return false;
		}
	}

	/**
	 * Checks in order: DCIM/Camera if it exists as a directory; otherwise the DCIM subfolder
	 * holding the most entries; otherwise the public Pictures directory.
	 */
	public File getSaveDirectory() {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File shotDir = new File(dcim, "Camera");
		if (shotDir.exists() && shotDir.isDirectory()) {
			return shotDir;
		}
		int maxNumFiles = 0;
		File[] files = dcim.listFiles();
		File bestDir = null;
		if (files != null) {
			for (File f : files) {
				// Only a strictly larger count replaces the best folder, so the first of two tied
				// folders wins; for example, folders with 5 and 12 entries give the one with 12.
				if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > maxNumFiles) {
					// Matching is case-insensitive, and a skipped folder does not raise
					// maxNumFiles, so a smaller folder can still be chosen after it.
					if (f.getName().equalsIgnoreCase(".thumbnails")
							|| f.getName().equalsIgnoreCase("Facebook")) {
						continue;
					}
					maxNumFiles = f.listFiles().length;
					bestDir = f;
				}
			}
		}
		if (bestDir != null) {
			return bestDir;
		}
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * Finds the bounding box of every pixel that is not fully transparent and crops to it. If no
	 * such pixel exists, startX stays at the width and endX at 0, so the size is not positive and
	 * the bitmap is returned uncropped. Example: opaque pixels spanning x 10..109 give a crop width
	 * of 100.
	 */
	private Bitmap cropToContent(Bitmap bitmap) {
		// Starting at the full size and at 0 lets the first content pixel set all four bounds.
		int startX = bitmap.getWidth();
		int startY = bitmap.getHeight();
		int endX = 0;
		int endY = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				// Compares the whole ARGB value with 0, so a pixel with zero alpha but non-zero
				// colour still counts as content.
				if (pixel != Color.TRANSPARENT) {
					if (startY > y)
						startY = y;
					if (endY < y)
						endY = y;
					if (startX > x)
						startX = x;
					if (endX < x)
						endX = x;
				}
			}
		}

		int newWidth = endX - startX + 1;
		int newHeight = endY - startY + 1;
		// A single opaque row or column gives a size of 1, so it is cropped too.
		if (newWidth > 0 && newHeight > 0) {
			return Bitmap.createBitmap(bitmap, startX, startY, newWidth, newHeight);
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// Resets the shared text preferences on exit: text "Acme", colour -1 (opaque white as an
		// ARGB int), font 0 and style 0.
		PreferenceUtils.setText(this, "Acme");
		PreferenceUtils.setTextColor(this, -1);
		PreferenceUtils.setTextFont(this, 0);
		PreferenceUtils.setTextStyle(this, 0);
		
		super.onDestroy();
	}

	/**
	 * Decodes as RGB_565, which has no alpha; with scaled false the resource keeps its pixel size
	 * without density scaling. Returns null if decoding throws.
	 */
	private Bitmap loadBitmapResource(int resource, boolean scaled) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			if (scaled) {
				options.inScaled = true;
			} else {
				options.inScaled = false;
			}
			bitmap = BitmapFactory.decodeResource(getResources(), resource,
					options);
		} catch (Exception e) {
			Log.v("KM", "Error Getting Bitmap ", e);
		}
		return bitmap;
	}
	/**
	 * Opens the picker in single-selection mode with request code 1; if launching fails, a toast
	 * says no gallery app is available.
	 */
	private void openGallery() {
		try {
			
			Intent intent = new Intent().setClass(this, GalleryMultiSelectionActivity.class);
			intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.title_designer_pic_select));
			intent.putExtra(GalleryConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
			intent.putExtra("multi_selection", false);			
			startActivityForResult(intent, 1);
			
		} catch (Exception ex) {
			Log.v("KM", "Error launching Gallery App", ex);
			Toast.makeText(this, getString(R.string.txt_you_do_not_have_gallery_app),Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onItemAction(int actionIndex, int selectedIndex) {
		this.pendingSlotIndex = selectedIndex;
		shapeSelectionLayout.setVisibility(View.GONE);
		openGallery();	
	}
	
	@Override
	public void onItemTapped(final Object obj, final GestureHandler.GestureState gestureState) {
		if (obj != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.txt_choose_your_option));
			if (obj instanceof ImageOverlay) {
				builder.setItems(getResources().getStringArray(R.array.Options1),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								drawView.removeImage(obj);
								if (obj instanceof ImageOverlay) {
									selectSlotAtTouch(gestureState);
								}							
								drawView.invalidate();
							}
						}
					});
			}else if (obj instanceof StickerItem) {
				builder.setItems(getResources().getStringArray(R.array.Options1),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								drawView.removeImage(obj);
								if (obj instanceof StickerItem) {
									drawView.invalidate();
								}							
							}
						}
					});
			}
			else if (obj instanceof BitmapSticker) {
				builder.setItems(getResources().getStringArray(R.array.Options1),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								drawView.removeImage(obj);
								if (obj instanceof BitmapSticker) {
									drawView.invalidate();
								}							
							}
						}
					});
			}

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	/**
	 * Tests the slots in order and unlocks the first one whose mapped rect contains the touch
	 * point, using the zero-based index that lockSticker received; if no slot contains it, nothing
	 * is unlocked.
	 */
	private void selectSlotAtTouch(GestureHandler.GestureState gestureState) {
		float[][] rects = FrameData.getPrimaryRects(frameLayout);
		for (int i = 0; i < rects.length; i++) {
			float w = rects[i][2] ;
			float h = rects[i][3] ;
			float cx = rects[i][0];
			float cy = rects[i][1];
			RectF slotRect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
			RectF area = drawView.mapRectToFrame(slotRect);
			if (area.contains(gestureState.getX(), gestureState.getY())) {
				drawView.unlockSticker(i);
				break;
			}
		}
	}
}
