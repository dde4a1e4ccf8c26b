/*
 * Activity that shows the designer frames in a ViewPager with composed previews of the
 * neighbouring frames, wrapping between the last frame and the first. A tap on the pager, meaning
 * a touch with no scroll between down and up, opens the landscape or portrait editor for the
 * current index; coming back rebuilds the pager and restores that index. The shared
 * FrameData.selectedUris list is seeded here from defaults and cleared on destroy. A photo search
 * started for a result has its URL and license forwarded to this activity's own caller.
 */
package com.km.natureframes.designerframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.natureframes.R;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.flickr.FlickrActivity;
import com.km.natureframes.lwp.WallpaperMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameSelectionForDesignerFrame extends Activity {

	private List<FrameItem> frameItems;
	private ImageView  nextImage, prevImage,searchButton;
	private ViewPager pager;
	/**
	 * Index of the last frame opened; onResume moves the pager back to it.
	 */
	int selectedIndex;
	private TextView titleView;
	FramePagerAdapter adapter;
	Bitmap overlayBitmap;
	private Point screenSize;
	/**
	 * Reset on each touch down and set by any scroll callback, so on touch up it tells a tap from
	 * a swipe.
	 */
	private boolean userScrolling;
	/**
	 * Set in onPause so onResume rebuilds the pager only when coming back, not right after
	 * onCreate, which already built it.
	 */
	boolean paused;
	/**
	 * Holds the previous scroll state, because it is stored only after handleScrollState has run.
	 */
	private int scrollState;
	private int currentPage;
	int photoSelectionCount=1;
	private boolean fromShapeCollage;
	private final int requestCode = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_selection);

		pager = (ViewPager) findViewById(R.id.pager);
		nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
		prevImage = (ImageView) findViewById(R.id.imgView_prevImage);		
		searchButton = (ImageView) findViewById(R.id.btnFlickerSearch);
		searchButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.frame_title);
		titleView.setText(getResources().getString(R.string.frame_selection_designer_screen_title));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				handleScrollState(state);
				scrollState = state;
			}

			/**
			 * Handle scroll state changes and fix the pager position if
			 * necessary
			 * 
			 * @param state
			 *            pager scroll state
			 */
			private void handleScrollState(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					wrapAroundIfNeeded();
				}
			}

			// Because isSettling sees the state before this idle, a fling or smooth move that
			// settles onto page 0 stays there. An idle that follows dragging on the first or last
			// page jumps to the other end.
			private void wrapAroundIfNeeded() {
				if (!isSettling()) {
					wrapToEdge();
				}
			}

			private boolean isSettling() {
				return scrollState == ViewPager.SCROLL_STATE_SETTLING;
			}

			/**
			 * Jump to the last item in the list if we are on the first one
			 * and vice versa
			 */
			private void wrapToEdge() {
				// Find the maximum and minimum page numbers
				final int pagerMaxIndex = pager.getAdapter().getCount() - 1;
				final int pagerMinIndex = 0;

				if (currentPage == pagerMinIndex) {
					// Jump to end
					pager.setCurrentItem(pagerMaxIndex, false);
				} else if (currentPage == pagerMaxIndex) {
					// Jump to start
					pager.setCurrentItem(pagerMinIndex, false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Marks the gesture as a swipe and recomposes both previews on every scroll
				// callback.
				userScrolling = true;
				updatePreviews();
			}
		});
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the pager to handle the gesture; a down then up with no
				// scroll callback between them becomes performClick, which reaches the click
				// listener below.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					userScrolling = false;
					break;
				case MotionEvent.ACTION_UP:
					if (!userScrolling) {
						v.performClick();
						userScrolling = false;
					}
					break;
				}
				return false;
			}
		});
		pager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSelectedFrame();
			}
		});

		// Items must exist before initPager, which hands them to the adapter.
		frameItems = buildFrameItems(this);
		initPager();

		if (AdManager.isAdReady(getApplication()))
			AdManager.showAd();
	}

	@Override
	public void onBackPressed() {

		if (AdManager.isAdReady(getApplication()))
			AdManager.showAd();

		super.onBackPressed();
	}

	/**
	 * Seeds the shared selectedUris with defaultUris when it is empty, then makes one item per
	 * URI, sized from frameSizes at the same index, so the list may hold at most frameSizes.length
	 * URIs.
	 */
	public static List<FrameItem> buildFrameItems(Context context) {
		List<FrameItem> frameItems = new ArrayList<FrameItem>();
		if (FrameData.selectedUris.size() <= 0) {
			Collections.addAll(FrameData.selectedUris, FrameData.defaultUris);
		}
		for (int i = 0; i < FrameData.selectedUris.size(); i++) {
			final FrameItem frameItem = new FrameItem();
			frameItem.setImageUrl(FrameData.selectedUris.get(i));
			frameItem.setWidth(FrameData.frameSizes[i][0]);
			frameItem.setHeight(FrameData.frameSizes[i][1]);
			frameItems.add(frameItem);
		}
		
		return frameItems;
	}
	/**
	 * The left preview shows the previous frame and the right one the next, wrapping by the
	 * six-entry defaultUris rather than the adapter count: page 0 shows 5 and 1, page 5 shows 4
	 * and 0. A null from composeFrame clears a preview.
	 */
	public void updatePreviews() {

		if (pager.getCurrentItem() == 0) {
			Bitmap bitmap = composeFrame(FrameData.defaultUris.length-1);
			prevImage.setImageBitmap(bitmap);
			prevImage.invalidate();
		} else {
			Bitmap bitmap = composeFrame(pager.getCurrentItem()-1);
			prevImage.setImageBitmap(bitmap);
			prevImage.invalidate();
		}
		if (pager.getCurrentItem()>=FrameData.defaultUris.length-1) {
			Bitmap bitmap = composeFrame(FrameData.defaultUris.length-2);
			prevImage.setImageBitmap(bitmap);
			prevImage.invalidate();
			bitmap = composeFrame(0);
			nextImage.setImageBitmap(bitmap);
			nextImage.invalidate();
		} else {
			Bitmap bitmap = composeFrame(pager.getCurrentItem()+1);
			nextImage.setImageBitmap(bitmap);
			nextImage.invalidate();
		}
	}
	/**
	 * Builds the same composition as FramePagerAdapter.composeFrame, using the application
	 * context, for the preview images: background with the slot cut out by the mask, overlay
	 * behind the hole, frame on top.
	 */
	public Bitmap composeFrame(int index) {

		int photoSlot = 0;
		final Bitmap backgroundBitmap =BitmapUtils.loadBackgroundBitmap(this.getApplicationContext(), FrameData.natureIds[index]);
		int width = backgroundBitmap.getWidth();
		int height = backgroundBitmap.getHeight();

		float[][] rects = FrameData.getSecondaryRects(FrameData.natureIds[index]);
		float postionOfCenterX = rects[photoSlot][0];
		float postionOfCenterY = rects[photoSlot][1];
		float halfWidth = rects[photoSlot][2];
		float halfHeight = rects[photoSlot][3];
		halfWidth /= 2;
		halfHeight /= 2;
		RectF rect = new RectF(postionOfCenterX - halfWidth, postionOfCenterY - halfHeight, postionOfCenterX + halfWidth, postionOfCenterY + halfHeight);

		RectF src = null;
		float scaleFactor = 0f;
		if (width > height) {
			scaleFactor = BitmapUtils.landscapeScaleFactor;
		} else {
			scaleFactor = BitmapUtils.portraitScaleFactor;
		}

		if (scaleFactor == 0f) {
			scaleFactor = 1;
		}
		src = new RectF(0, 0, backgroundBitmap.getWidth() * scaleFactor, backgroundBitmap.getHeight() * scaleFactor);
		RectF dst = new RectF(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		Matrix m = new Matrix();
		m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		RectF newSrc = new RectF(src);
		m.mapRect(newSrc);
		m.mapRect(rect);
		if (overlayBitmap == null) {
			return null;
		}
		RectF overlayRect = new RectF(0, 0, overlayBitmap.getWidth(),
				overlayBitmap.getHeight());
		float originalOverlayAspectRatio = overlayRect.width()
				/ overlayRect.height();

		float scaledOverlayHeight = rect.height();
		float scaledOverlayWidth = originalOverlayAspectRatio
				* scaledOverlayHeight;

		if (scaledOverlayWidth < rect.width()) {
			float widthBasedOverlayAspectRatio = overlayRect.height()
					/ overlayRect.width();
			scaledOverlayWidth = rect.width();
			scaledOverlayHeight = widthBasedOverlayAspectRatio
					* scaledOverlayWidth;
		}

		overlayRect.set(0, 0, scaledOverlayWidth, scaledOverlayHeight);
		overlayRect.offsetTo(rect.centerX() - overlayRect.centerX(),
				rect.centerY() - overlayRect.centerY());

		Bitmap resultBitmap = Bitmap.createBitmap(
				backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));

		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(backgroundBitmap, null, newSrc, null);
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			System.gc();
		}

		int frameResourceId = FrameData.frameIds[index];
		int maskResourceID = FrameData.maskIds[index];
		Bitmap frameBitmap = BitmapUtils.loadBitmap(this.getApplicationContext(), frameResourceId);
		Bitmap maskBitmap = BitmapUtils.loadBitmap(this.getApplicationContext(), maskResourceID);

		canvas.drawBitmap(maskBitmap, null, rect, paint);

		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OVER));
		canvas.drawBitmap(overlayBitmap, null, overlayRect, paint);
		canvas.drawBitmap(frameBitmap, null, rect, null);
		if (frameBitmap != null) {
			frameBitmap.recycle();
		}
		if (maskBitmap != null) {
			maskBitmap.recycle();
		}
		System.gc();
		return resultBitmap;
	}

	public void openSelectedFrame() {

		selectedIndex = pager.getCurrentItem();

		// Check whether image is already downloaded or not
		File photoFile = ImageLoader.getInstance().getDiskCache()
				.get(FrameData.selectedUris.get(selectedIndex));
		// Bundled drawable URIs skip the cache check; any other URI must already be in the image
		// loader's disk cache, otherwise only the connection message is shown.
		if (photoFile.exists() || FrameData.selectedUris.get(selectedIndex).contains("drawable://")) {
			Intent intent;

			// Indices 0 to 3 are the landscape frames in frameSizes; the editor receives the index
			// and the photo count of 1.
			if (selectedIndex == 0 || selectedIndex == 1||selectedIndex == 2||selectedIndex == 3) {

				intent = new Intent(this, ActivityDesignerFrameLandscape.class);
			} else {
				intent = new Intent(this, ActivityDesignerFramePortrait.class);
			}
			intent.putExtra("frameindex", selectedIndex);
			intent.putExtra("fnumberofPhotoSelection", photoSelectionCount);
			startActivity(intent);

		} else {
			Toast.makeText(this, getString(R.string.txt_please_check_internet),
					Toast.LENGTH_SHORT).show();
		}

	}

	public void onClickAddWallpaper(View view) {
		startActivity(new Intent(this, WallpaperMainActivity.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		// Runs only after a pause: reloads the overlay and adapter and returns to the last opened
		// frame, with selectedIndex still 0 if none was opened.
		if (paused) {
			paused = false;
			initPager();
			pager.setCurrentItem(selectedIndex);
		}
		super.onResume();
	}

	/**
	 * Returns the size of the screen, falling back to the deprecated
	 * getters where display.getSize(Point) is missing.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Deprecated
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();

		try {
			display.getSize(point);
		} catch (NoSuchMethodError e) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}

		return point;
	}

	/**
	 * Decodes the overlay photo and builds a new adapter on each call, then refreshes the
	 * previews, which need overlayBitmap set first or they come out empty.
	 */
	private void initPager() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		screenSize = getDisplaySize(display);
		overlayBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.waterfallmodel);
		adapter = new FramePagerAdapter(this, frameItems, overlayBitmap,
				screenSize);
		adapter.refresh();
		pager.setAdapter(adapter);
		updatePreviews();
	}

	/**
	 * Wraps from the last page to page 0 by adapter count, then shows an ad if one is ready;
	 * onPrevious mirrors this going backwards.
	 */
	public void onNext(View view) {
		if (pager.getCurrentItem() == (pager.getAdapter().getCount() - 1))
			pager.setCurrentItem(0);
		else
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		if (AdManager.isAdReady(getApplication()))
			AdManager.showAd();
	}
	public void onPrevious(View view) {
		if (pager.getCurrentItem() == 0) {
			pager.setCurrentItem((pager.getAdapter().getCount() - 1));
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
		if (AdManager.isAdReady(getApplication()))
			AdManager.showAd();
	}
	@Override
	protected void onDestroy() {

		// Clearing the shared list makes the next buildFrameItems start again from defaultUris.
		if (FrameData.selectedUris.size() > 0)
			FrameData.selectedUris.clear();

		super.onDestroy();
	}
	public void onClickSearch(View view)
	{
		// Only the shape-collage path waits for a result, under request code 100, which is handled
		// in onActivityResult; the other path starts the search with frame index -1 and expects
		// nothing back.
		if (fromShapeCollage) {
			Intent intent = new Intent(FrameSelectionForDesignerFrame.this, FlickrActivity.class);
			intent.putExtra("isFromShapeCollage", fromShapeCollage);
			startActivityForResult(intent, requestCode);
		} else {
			Intent intent = new Intent(FrameSelectionForDesignerFrame.this, FlickrActivity.class);
			intent.putExtra("isFromShapeCollage", fromShapeCollage);
			intent.putExtra("frameindex", -1);
			startActivity(intent);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == this.requestCode) {
			// The URL and license returned by the search are passed back to the caller.
			String license = data.getStringExtra("license");
			String photoUrl = data.getStringExtra("url");

			Intent i = new Intent();
			i.putExtra("url", photoUrl);
			i.putExtra("license", license);
			// setResult has to come before finish for the caller to receive the forwarded extras.
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
	}
