/*
 * Lets the user browse frame backgrounds in a looping pager and open the chosen one in the editor
 * that fits the launch mode: cut-and-paste, photo blend, or embed (plain or collage). Three
 * boolean launch extras pick both the title and the next activity. FrameLayouts supplies the data:
 * buildFrames feeds the adapter, backgroundUris feeds the side previews, and the static
 * backgroundPaths list supplies the path that is checked before opening. The touch listener and
 * the scroll callback together tell a tap from a swipe.
 */
package com.km.natureframes;

import android.app.Activity;
import android.content.Context;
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

import com.ads.manager.AdManager;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameLayouts;
import com.km.natureframes.frames.FramePagerAdapter;
import com.km.natureframes.cutpaste.util.utils.StickerActivity;
import com.km.natureframes.flickr.FlickrActivity;
import com.km.natureframes.lwp.WallpaperMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FrameSelectionScreen extends Activity {

    private ViewPager pager;
    private List<FrameData> frames;
    private TextView titleView;

    private ImageView nextImage;
    private ImageView prevImage;
    private int currentPage;

    private ImageLoader imageLoader;
    FramePagerAdapter adapter;

    /**
     * Set in onPause, so onResume rebuilds the adapter only when returning to the screen, not on
     * the first resume after onCreate.
     */
    boolean paused;
    /**
     * Cleared on each finger down and set by any page scroll callback. A finger up while it is
     * still false counts as a tap.
     */
    private boolean userScrolling;
    int frameIndex;

    /**
     * Previous scroll state. It is read before being overwritten, so the idle handler knows how
     * the pager reached idle.
     */
    private int scrollState;
    private boolean pasteMode = false;
    private boolean isCollage;
    private boolean blendPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection);
        titleView = (TextView) findViewById(R.id.frame_title);
        imageLoader = ImageLoader.getInstance();
        Intent mIntent = getIntent();
        // The flags are read before updateTitle, which depends on them. When several are true,
        // paste wins, then blend, then collage.
        pasteMode = mIntent.getBooleanExtra("paste_photo", false);
        isCollage = mIntent.getBooleanExtra("isCollage", false);
        blendPhoto = mIntent.getBooleanExtra("blend_photo", false);
        pager = (ViewPager) findViewById(R.id.pager);
        updateTitle();
        nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
        prevImage = (ImageView) findViewById(R.id.imgView_prevImage);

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

            private void handleScrollState(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    snapIfNeeded();
                }
            }

            // Wraps only when the pager reaches idle straight from a state other than settling,
            // such as dragging. With 10 items, reaching idle from a drag on page 0 jumps to page 9
            // without animation, and on page 9 it jumps to page 0. When a settle ends on an end
            // page, the previous state is settling, so no jump happens.
            private void snapIfNeeded() {
                if (!isSettling()) {
                    wrapAround();
                }
            }

            private boolean isSettling() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            // Jumps from either end of the pager to the opposite end
            private void wrapAround() {
                int itemCount = pager.getAdapter().getCount();
                if (currentPage == 0) {
                    pager.setCurrentItem(itemCount - 1, false);
                } else if (currentPage == itemCount - 1) {
                    pager.setCurrentItem(0, false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll movement marks the gesture as a swipe, and the previews are refreshed
                // on every scroll step.
                userScrolling = true;
                updatePreviews();
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick fires the pager's click listener, which opens the current frame.
                // Returning false lets the pager still handle the touch for swiping.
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

        // backgroundPaths is static and is only cleared in onDestroy, so each creation appends the
        // background list once more.
        Collections.addAll(FrameLayouts.backgroundPaths, FrameLayouts.backgroundUris);

        Log.v("test frameselection", "mFrame_BG: " + FrameLayouts.backgroundPaths.size());

        Log.v("test frameselection", "FRAME_ARRAY: " + FrameLayouts.backgroundUris.length);

        // Builds the list that setupAdapter hands to the adapter, so it must exist before
        // setupAdapter runs.
        frames = FrameLayouts.buildFrames(this, 1);

        Log.v("test frameselection", "list: " + frames);
        setupAdapter();

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * On Back button press in activity.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Update title on the top of the page.
     */
    private void updateTitle() {

        if (pasteMode) {
            titleView.setText(getResources().getString(R.string.frame_selection_CutPaste_title));
        } else if (blendPhoto) {
            titleView.setText(getResources().getString(R.string.frame_selection_Blend_Photos_screen_title));
        } else if (isCollage) {
            titleView.setText(getResources().getString(R.string.frame_selection_Embed_Collage_title));
        } else {
            titleView.setText(getResources().getString(R.string.frame_selection_embed_title));
        }
    }

    /**
     * Loads the neighbours of the current page into the two side image views. Pager positions
     * index backgroundUris directly, wrapping at both ends. With 10 uris, page 4 shows uris 3 and
     * 5, and page 0 shows uri 9 on the left. On page 9 the right view is cleared first, then shows
     * uri 0, with uri 8 on the left.
     */
    public void updatePreviews() {
        /** updating the left preview if the current position is the left corner */
        if (pager.getCurrentItem() == 0) {
            String prevPath = FrameLayouts.backgroundUris[FrameLayouts.backgroundUris.length - 1];
            imageLoader.displayImage(prevPath, prevImage);
            Log.e("Stage", "One");
        } else {
            String prevPath = FrameLayouts.backgroundUris[pager.getCurrentItem() - 1];
            imageLoader.displayImage(prevPath, prevImage);

            Log.e("Stage", "two");

        }
        /*
         * trying to update the right preview image if the current position is
         * the right last corner
		 */

        if (pager.getCurrentItem() >= FrameLayouts.backgroundUris.length - 1) {
            nextImage.setImageResource(0);

            String prevPath = FrameLayouts.backgroundUris[FrameLayouts.backgroundUris.length - 2];
            String nextPath = FrameLayouts.backgroundUris[0];

            imageLoader.displayImage(prevPath, prevImage);
            imageLoader.displayImage(nextPath, nextImage);

            Log.e("Stage", "three");

        } else {
            String nextPath = FrameLayouts.backgroundUris[pager.getCurrentItem() + 1];
            imageLoader.displayImage(nextPath, nextImage);
        }

    }

    public void openSelectedFrame() {
        frameIndex = pager.getCurrentItem();

        // Looks up the file the global loader would cache for this path; exists() below tells
        // whether it was downloaded before.
        File imgFile = ImageLoader.getInstance().getDiscCache().get(FrameLayouts.backgroundPaths.get(frameIndex));

        if (!imgFile.exists() && !FrameLayouts.backgroundPaths.get(frameIndex).contains("drawable://") && !(FrameLayouts.backgroundPaths
                .get(frameIndex).contains("http://") && isNetworkAvailable())) {
            Toast.makeText(FrameSelectionScreen.this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
        } else {

            if (pasteMode) {

                Intent stickerActivity = new Intent(FrameSelectionScreen.this, StickerActivity.class);
                stickerActivity.putExtra("paste_photo", true);
                stickerActivity.putExtra("frameindex", frameIndex);
                startActivity(stickerActivity);
            } else if(blendPhoto) {
                    Intent stickerActivity = new Intent(FrameSelectionScreen.this, com.km.natureframes.smartblend.StickerActivity.class);
                    stickerActivity.putExtra("frameindex", frameIndex);
                    startActivity(stickerActivity);

            } else {
                Intent i = new Intent(FrameSelectionScreen.this, EditLandscapeScreen.class);
                i.putExtra("frameindex", frameIndex);
                i.putExtra("isCollage", isCollage);
                startActivity(i);
            }
        }
    }

    public void onClickAddWallpaper(View v) {
        startActivity(new Intent(this, WallpaperMainActivity.class));

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * After a pause, the adapter is rebuilt and the pager is returned to the last opened frame.
     * setCurrentItem has to come after setupAdapter, because the new adapter starts the pager on
     * its first page.
     */
    @Override
    protected void onResume() {
        if (paused) {
            paused = false;

            setupAdapter();
            pager.setCurrentItem(frameIndex);
        }

        super.onResume();
    }

    /**
     * A new adapter is built on every call, and the previews are refreshed right after so they
     * match the page shown.
     */
    private void setupAdapter() {
        adapter = new FramePagerAdapter(this, frames);
        adapter.refresh();
        pager.setAdapter(adapter);
        updatePreviews();
    }

    /**
     * Steps one page forward, going from the last page back to the first (with 10 items, page 9
     * goes to 0), and shows an ad whenever one is ready. onPrevious mirrors this going backward.
     * Both scroll with animation, so the pager settles before idle and the idle wrap in the scroll
     * listener does not also fire.
     */
    public void onNext(View view) {
        int itemCount = pager.getAdapter().getCount();
        if (pager.getCurrentItem() == itemCount - 1) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    public void onPrevious(View view) {
        int itemCount = pager.getAdapter().getCount();
        if (pager.getCurrentItem() == 0) {
            pager.setCurrentItem(itemCount - 1);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared list here undoes the append made in onCreate.
        if (FrameLayouts.backgroundPaths.size() > 0) {
            FrameLayouts.backgroundPaths.clear();
        }
        super.onDestroy();
    }

    /**
     * True only when an active network exists and reports connected; with no active network it
     * returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hands the same three mode flags to the search screen, with paste mode sent under the key
     * isForPaste.
     */
    public void onClickSearch(View view) {

        Intent i = new Intent(FrameSelectionScreen.this, FlickrActivity.class);
        i.putExtra("isCollage", isCollage);
        i.putExtra("isForPaste", pasteMode);
        i.putExtra("blend_photo", blendPhoto);
        startActivity(i);
    }
}
