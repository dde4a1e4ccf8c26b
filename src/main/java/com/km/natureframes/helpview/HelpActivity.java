/*
 * Runs a looping demo of the cut tool. HelpCutView draws a preset stroke and calls
 * onSelectionComplete when the stroke closes. That call swaps in a result image and switches it to
 * a second image one second later. After one more second, restartAnimation resets the view and the
 * stroke plays again. onResume starts the loop and onPause stops it.
 */
package com.km.natureframes.helpview;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ads.manager.AdManager;
import com.km.natureframes.R;

import java.util.List;

public class HelpActivity extends Activity implements HelpCutView.OnSelectionListener {

	private HelpCutView cutView;
	private LinearLayout finalImageLayout;
	private LinearLayout animationLayout;
	private ImageView finalImage;
	/**
	 * Created fresh for each cycle and kept only so that pending steps can be cancelled.
	 */
	private Handler firstStepHandler;
	private Handler secondStepHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_screen);
		FrameLayout nativeAd = (FrameLayout) findViewById(R.id.adViewBottom);
		AdManager.loadBanner(nativeAd, this);
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		initViews();
	}

	private void initViews() {
		finalImageLayout=(LinearLayout) findViewById(R.id.linearFinalImage);
		animationLayout=(LinearLayout) findViewById(R.id.layoutAnimation);
		finalImage=(ImageView) findViewById(R.id.imageViewFinal);

		cutView = (HelpCutView) findViewById(R.id.sticker);
		cutView.setOnActionListener(this);
	}
	/**
	 * Setting the view's step back to -1 makes its still-running step timer start the stroke from
	 * the first point on its next tick. loadPreview rebuilds the image and path only after onPause
	 * has released them.
	 */
	public void restartAnimation(){
		if (cutView!=null) {
			cutView.clearSelection();
		}

		if (secondStepHandler!=null) {

			secondStepHandler.removeCallbacks(restartRunnable);
			secondStepHandler=null;
		}
		if (firstStepHandler!=null) {

			firstStepHandler.removeCallbacks(firstStepRunnable);
			firstStepHandler=null;
		}
		animationLayout.setVisibility(View.VISIBLE);
		finalImageLayout.setVisibility(View.GONE);
		cutView.loadPreview();

	}
	@Override
	public void onSelectionComplete(RectF rectF, Path edgePath,
			List<Point> points) {
		animationLayout.setVisibility(View.GONE);
		finalImageLayout.setVisibility(View.VISIBLE);
		finalImage.setImageResource(R.drawable.help_natureframes_transprant);

		firstStepHandler=new Handler();
		// First of two one-second delays before the demo restarts.
		firstStepHandler.postDelayed(firstStepRunnable, 1000);
		
	}
	
	private Runnable firstStepRunnable=new Runnable() {

		@Override
		public void run() {
			
			// Second result image; restartRunnable then starts the next cycle.
			finalImage.setImageResource(R.drawable.help_natureframes_natureframes);
			secondStepHandler=new Handler();
			secondStepHandler.postDelayed(restartRunnable, 1000);
		}
	};
	private Runnable restartRunnable=new Runnable() {

		@Override
		public void run() {
			restartAnimation();
		}
	};
	@Override
	protected void onResume() {
		// Starts the loop each time the screen comes back, including after onPause has recycled
		// the bitmap.
		restartAnimation();
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Stops the point timer and the pending result steps and frees the bitmap; loadPreview
		// reloads it on the next resume.
		cutView.release();
		if (firstStepHandler!=null) {
			firstStepHandler.removeCallbacks(firstStepRunnable);
		}
		if (secondStepHandler!=null) {
			secondStepHandler.removeCallbacks(restartRunnable);
		}
		super.onPause();
	}


	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}
}
