/*
 * Activity that lets the user page through frame thumbnails in a looping ViewPager and open one in
 * ShapeCollageActivity. onCreate builds the frame list from the shared static
 * FrameLayouts.backgroundPaths, then setupPager attaches the adapter and fills the previous and
 * next thumbnails. The page-change callbacks track the selected page and the scroll state, and the
 * touch listener turns a tap that did not scroll into a click that opens the current frame.
 * onPause stores the current page, and onResume rebuilds the pager at that page. onDestroy empties
 * the shared path list, so the next loadFrames refills it.
 */
package com.km.natureframes.shapecollagescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.km.natureframes.R;
import com.km.natureframes.designerframe.FrameItem;
import com.km.natureframes.flickr.FlickrActivity;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.lwp.WallpaperMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameSelectionForShapeCollageScreen extends Activity {

	private ViewPager viewPager;
	/**
	 * Set by every onPageScrolled and cleared on ACTION_DOWN, so on ACTION_UP it tells a tap apart
	 * from a swipe.
	 */
	private boolean scrolled;
	private int selectedPage;
	int selectedIndex;
	boolean paused;
	/**
	 * Holds the state from the previous callback, because it is assigned only after
	 * handleScrollState has read it.
	 */
	private int scrollState;
	private List<FrameItem> frames;
	private ImageView nextImage;
	private ImageView prevImage;
	private ImageLoader imageLoader;
	private TextView titleView;
	private boolean isShapeCollage;
	ShapeCollagePagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_selection);
		titleView = (TextView) findViewById(R.id.frame_title);
		titleView.setText(getResources().getString(
				R.string.frame_selection_shape_collage_screen_title));
		imageLoader = ImageLoader.getInstance();
		viewPager = (ViewPager) findViewById(R.id.pager);
		nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
		prevImage = (ImageView) findViewById(R.id.imgView_prevImage);
		isShapeCollage = getIntent().getBooleanExtra("isShapeCollage", false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectedPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				handleScrollState(state);
				scrollState = state;
			}

			private void handleScrollState(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					wrapIfIdle();
				}
			}

			private void wrapIfIdle() {
				// A drag that settles onto a new page goes DRAGGING, SETTLING, IDLE and does not
				// wrap. A drag at an end with no page beyond goes DRAGGING, IDLE and does wrap, so
				// swiping right on page 0 jumps to the last page.
				if (!isScrollSettling()) {
					wrapToOppositeEnd();
				}
			}

			private boolean isScrollSettling() {
				return scrollState == ViewPager.SCROLL_STATE_SETTLING;
			}

			// Jumps from the first page to the last one and back, so the pager loops.
			private void wrapToOppositeEnd() {
				// With 10 frames END_IDX is 9. Passing false jumps straight there without
				// animating across every page.
				final int END_IDX = viewPager.getAdapter().getCount() - 1;
				if (selectedPage == 0)
					viewPager.setCurrentItem(END_IDX, false);
				else if (selectedPage == END_IDX)
					viewPager.setCurrentItem(0, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scrolled = true;
				refreshNeighbors();
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrolled = false;
					break;

				case MotionEvent.ACTION_UP:
					if (!scrolled) {
						// Fires the click listener below, which calls openSelectedFrame.
						v.performClick();
						scrolled = false;
					}
					break;
				}

				// Returning false leaves the event to the ViewPager, so swiping keeps working.
				return false;
			}
		});

		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSelectedFrame();
			}
		});
		// Must run before setupPager, because the adapter is built from frames.
		frames = loadFrames(this);
		setupPager();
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
	 * Pairs backgroundPaths[i] with row i of frameSizes for width and height, so frameSizes needs
	 * at least as many rows as there are paths.
	 */
	public static List<FrameItem> loadFrames(Context context) {

		List<FrameItem> frames = new ArrayList<FrameItem>();
		// The list is static and shared, and onDestroy empties it. It is refilled from
		// backgroundUris only when it is empty, which avoids adding the same entries twice.
		if (FrameLayouts.backgroundPaths.size() <= 0) {
			Collections.addAll(FrameLayouts.backgroundPaths,
					FrameLayouts.backgroundUris);
		}
		for (int i = 0; i < FrameLayouts.backgroundPaths.size(); i++) {
			FrameItem frame = new FrameItem();
			frame.setImageUrl(FrameLayouts.backgroundPaths.get(i));
			frame.setWidth(FrameLayouts.frameSizes[i][0]);
			frame.setHeight(FrameLayouts.frameSizes[i][1]);
			frames.add(frame);

		}

		return frames;
	}

	// Shows the previous and next frame thumbnails beside the current page.
	public void refreshNeighbors() {
		// Reads backgroundUris rather than backgroundPaths and wraps at both ends. With 5 URIs and
		// item 0, prev is uris[4] and next is uris[1].
		if (viewPager.getCurrentItem() == 0) {
			String prevUri = FrameLayouts.backgroundUris[(FrameLayouts.backgroundUris.length - 1)];
			imageLoader.displayImage(prevUri, prevImage);
		} else {
			String prevUri = FrameLayouts.backgroundUris[(viewPager
					.getCurrentItem() - 1)];
			imageLoader.displayImage(prevUri, prevImage);
		}

		// At the last item, for example 4 of 5, prev is uris[3] and next wraps to uris[0]. This
		// branch indexes length-2, so it needs at least two URIs.
		if (viewPager.getCurrentItem() >= FrameLayouts.backgroundUris.length - 1) {
			nextImage.setImageResource(0);
			String prevUri = FrameLayouts.backgroundUris[(FrameLayouts.backgroundUris.length - 2)];
			String nextUri = FrameLayouts.backgroundUris[0];
			imageLoader.displayImage(prevUri, prevImage);
			imageLoader.displayImage(nextUri, nextImage);
		} else {
			String nextUri = FrameLayouts.backgroundUris[(viewPager
					.getCurrentItem() + 1)];
			imageLoader.displayImage(nextUri, nextImage);
		}

	}

	public void openSelectedFrame() {

		selectedIndex = viewPager.getCurrentItem();
		if (ImageLoader.getInstance().getDiskCache()
				.get(FrameLayouts.backgroundPaths.get(selectedIndex)).exists()
				|| FrameLayouts.backgroundPaths.get(selectedIndex).contains(
						"drawable://")
				|| (FrameLayouts.backgroundPaths.get(selectedIndex).contains(
						"http://") && isNetworkAvailable())) {
			Intent intent = new Intent(this, ShapeCollageActivity.class);
			intent.putExtra("frameindex", selectedIndex);
			startActivity(intent);
		} else {
			Toast.makeText(this,
					getString(R.string.txt_please_check_internet),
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
		// onResume returns to the page shown when the screen was left.
		selectedIndex = viewPager.getCurrentItem();
	}

	@Override
	protected void onResume() {
		// Skips the first onResume after onCreate, which has already built the pager.
		if (paused) {
			paused = false;
			// Rebuilds the adapter before restoring the page stored in onPause.
			setupPager();
			viewPager.setCurrentItem(selectedIndex);
		}
		super.onResume();
	}

	private void setupPager() {
		pagerAdapter = new ShapeCollagePagerAdapter(this, frames);
		pagerAdapter.refresh();
		viewPager.setAdapter(pagerAdapter);
		refreshNeighbors();

	}

	public void onNext(View v) {
		// Moves with the default animated setCurrentItem and wraps from the last page to 0.
		// onPrevious wraps the other way.
		if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1)

			viewPager.setCurrentItem(0);
		else
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

	}

	public void onPrevious(View v) {

		if (viewPager.getCurrentItem() == 0)

			viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
		else
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}

	@Override
	protected void onDestroy() {
		// Emptying the shared list makes the next loadFrames rebuild it from backgroundUris.
		if (FrameLayouts.backgroundPaths.size() > 0) {
			FrameLayouts.backgroundPaths.clear();
		}
		super.onDestroy();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void onClickSearch(View view) {
		Intent i = new Intent(this, FlickrActivity.class);
		i.putExtra("isShapeCollage", isShapeCollage);
		// Sends -1 as frameindex, so no frame from this list is preselected for the search.
		i.putExtra("frameindex", -1);
		startActivity(i);
	}
}
