/*
 * Shows a paged carousel of frame previews that wraps at both ends, and returns the frame the user
 * taps. onCreate reloads the shared static FrameLayouts.backgroundPaths from previewUris, builds
 * the frame list and binds it through setupAdapter. onDestroy clears that shared list again, so it
 * holds paths only while this screen lives. Scrolling refreshes the two side thumbnails through
 * updateNeighbours. A tap with no scroll reaches onFrameChosen, which either opens StickerActivity
 * or hands the index back to the caller.
 */
package com.km.natureframes.fbcover;

import com.ads.manager.AdManager;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.natureframes.R;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.frames.FramePagerAdapter;
import com.km.natureframes.cutpaste.util.utils.StickerActivity;
import com.km.natureframes.lwp.WallpaperMainActivity;

import java.util.Collections;
import java.util.List;

public class FrameSelectionScreen_Fb extends Activity {

    private ViewPager framePager;
    private ImageView nextImageView, prevImageView;
    private List<FrameData> frameItems;
    private TextView titleView;
    private ImageLoader imageLoader;
    /**
     * Read from the paste_photo extra; decides whether a chosen frame opens StickerActivity or is
     * returned to the caller.
     */
    private boolean pastePhoto = false;
    private boolean collageMode;
    private boolean fbCoverMode;
    /**
     * Set in onPause, so onResume rebuilds the adapter only after a real pause and not on the
     * first resume after onCreate.
     */
    boolean paused;
    FramePagerAdapter frameAdapter;
    /**
     * Last scroll state the pager reported; isSettling reads it before it is overwritten with the
     * new state.
     */
    private int scrollState;
    /**
     * Index of the last tapped frame, 0 until onFrameChosen runs; onResume returns the pager to
     * it, not to the page last viewed.
     */
    int selectedIndex;
    private int currentPage;
    /**
     * Cleared on ACTION_DOWN and set by any onPageScrolled callback, so ACTION_UP can tell a tap
     * from a swipe.
     */
    private boolean pageScrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection_fb);
        titleView = (TextView) findViewById(R.id.frame_title);
        titleView.setText(getResources().getString(R.string.frame_selection_Fb_Cover_screen_title));
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        pastePhoto = intent.getBooleanExtra("paste_photo", false);
        collageMode = intent.getBooleanExtra("isCollage", false);
        fbCoverMode = intent.getBooleanExtra("isFbCover", false);
        framePager = (ViewPager) findViewById(R.id.pager);
        nextImageView = (ImageView) findViewById(R.id.imgView_nextImage);
        prevImageView = (ImageView) findViewById(R.id.imgView_prevImage);

        framePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolled = true;
                updateNeighbours();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // handleScrollState runs before scrollState is updated, so isSettling sees the
                // previous state. A drag that goes from DRAGGING straight to IDLE, such as pulling
                // past the first page, wraps; a fling that passed through SETTLING does not.
                handleScrollState(state);
                scrollState = state;
            }

            private void handleScrollState(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    snapToEdge();
                }
            }

            private void snapToEdge() {
                if (!isSettling()) {
                    wrapAround();
                }
            }

            private boolean isSettling() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            // Jumps without animation from the first page to the last and from the last to the
            // first. With one page, page 0 is also the last page, and the first branch sets it to
            // itself.
            private void wrapAround() {
                int pageCount = framePager.getAdapter().getCount();

                int lastPage = pageCount - 1;
                if (currentPage == 0) {
                    /* At the first page. Switch to the last page without */
                    /* animation. */

                    framePager.setCurrentItem(lastPage, false);
                } else if (currentPage == lastPage) {
                    framePager.setCurrentItem(0, false);

                }
            }
        });
        // Returns false so the pager still receives every event and can swipe; this listener only
        // decides whether the gesture counts as a click.
        framePager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!pageScrolled) {
                            // performClick reaches the click listener below, so a lift with no
                            // page scroll since ACTION_DOWN selects the current frame.
                            v.performClick();
                            pageScrolled = false;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        pageScrolled = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        framePager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                onFrameChosen();
            }
        });
        // The list is static and shared. Clearing it first keeps a repeated onCreate from
        // appending duplicates, and onFrameChosen later reads it by pager index.
        FrameLayouts.backgroundPaths.clear();
        Collections.addAll(FrameLayouts.backgroundPaths, FrameLayouts.previewUris);
        frameItems = FrameLayouts.buildFrames(FrameSelectionScreen_Fb.this, 1);
        setupAdapter();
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
     * Uses the pager position directly as an index into previewUris and needs at least two
     * entries, because the last page reads index length - 2. With 5 previews, page 0 shows preview
     * 4 on the left and 1 on the right; page 4 shows 3 on the left and 0 on the right.
     */
    public void updateNeighbours() {
        String uri;
        if (framePager.getCurrentItem() == 0) {

            uri = FrameLayouts.previewUris[FrameLayouts.previewUris.length - 1];
            imageLoader.displayImage(uri, prevImageView);
            Log.e("Stage", "One");

        } else {

            uri = FrameLayouts.previewUris[framePager.getCurrentItem() - 1];
            imageLoader.displayImage(uri, prevImageView);
            Log.e("Stage", "two");
        }
        // At or past the last index, the right thumbnail wraps to the first preview;
        // setImageResource(0) clears the old image first.
        if (framePager.getCurrentItem() >= FrameLayouts.previewUris.length - 1) {
            nextImageView.setImageResource(0);
            uri = FrameLayouts.previewUris[FrameLayouts.previewUris.length - 2];
            String firstUri = FrameLayouts.previewUris[0];
            imageLoader.displayImage(uri, prevImageView);
            imageLoader.displayImage(firstUri, nextImageView);
            Log.e("Stage", "three");

        } else {
            Log.e("FrameSelection", "index" + framePager.getCurrentItem());
            uri = FrameLayouts.previewUris[framePager.getCurrentItem() + 1];
            imageLoader.displayImage(uri, nextImageView);
            Log.e("Stage", "four");
        }
    }

    public void onFrameChosen() {
        selectedIndex = framePager.getCurrentItem();

        // A network check is needed only for an http path that is not already in the image
        // loader's disk cache and is not a drawable URI, so cached or bundled frames open offline.
        if (!ImageLoader.getInstance().getDiskCache().get(FrameLayouts.backgroundPaths.get(selectedIndex)).exists() && !FrameLayouts.backgroundPaths.get(selectedIndex).contains("drawable://") &&
                FrameLayouts.backgroundPaths.get(selectedIndex).contains("http://"))

        {
            if (isNetworkAvailable()) {
            } else {
                Toast.makeText(FrameSelectionScreen_Fb.this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
                return;
            }

        }
        // Both branches pass frameindex. Only the returning branch passes isCollage, and it always
        // sets isFbCover to true.
        if (pastePhoto) {
            Intent imageIntent = new Intent(this, StickerActivity.class);
            imageIntent.putExtra("paste_photo", true);
            imageIntent.putExtra("frameindex", selectedIndex);
            startActivity(imageIntent);

        } else {

            Intent intent = new Intent();
            intent.putExtra("frameindex", selectedIndex);
            intent.putExtra("isCollage", collageMode);
            intent.putExtra("isFbCover", true);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    public void onClickAddWallpaper(View v) {
        startActivity(new Intent(FrameSelectionScreen_Fb.this, WallpaperMainActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        if (paused) {
            paused = false;
            // A new adapter is bound and the pager returns to the last chosen frame, not to the
            // page shown before the pause.
            setupAdapter();
            framePager.setCurrentItem(selectedIndex);
        }
        super.onResume();
    }

    private void setupAdapter() {
        frameAdapter = new FramePagerAdapter(this, frameItems);
        frameAdapter.refresh();
        framePager.setAdapter(frameAdapter);
        updateNeighbours();
    }

    public void onNext(View v) {
        // From the last page this wraps to page 0, using the pager's default smooth scroll.
        if (framePager.getCurrentItem() == framePager.getAdapter().getCount() - 1) {
            framePager.setCurrentItem(0);
        } else {
            framePager.setCurrentItem(framePager.getCurrentItem() + 1);
        }

    }

    public void onPrevious(View v) {
        if (framePager.getCurrentItem() == 0) {
            // getCount() is one past the last page; ViewPager clamps it to count - 1, so this
            // lands on the last frame.
            framePager.setCurrentItem(framePager.getAdapter().getCount());
        } else {

            framePager.setCurrentItem(framePager.getCurrentItem() - 1);
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the shared static list so another screen does not read these paths after this one
        // is gone.
        if (FrameLayouts.backgroundPaths.size() > 0) {
            FrameLayouts.backgroundPaths.clear();
        }
        super.onDestroy();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when no network is active or the active one is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
