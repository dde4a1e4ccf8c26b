/*
 * Serves as the entry screen for cutting and pasting photos, sending each button to another
 * screen. onCut sets cut mode and opens a single-selection gallery under request code 200, and
 * onActivityResult then passes the picked path, licence and mode flags to StickerActivity.
 * onAdvanced and onPaste first check whether the cut images folder holds any files, and go to
 * Start with a flag when it does not. A banner is loaded on creation, and a full ad is shown when
 * ready, both on creation and on back.
 */
package com.km.natureframes.helpview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.manager.AdManager;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.natureframes.FrameSelectionScreen;
import com.km.natureframes.R;
import com.km.natureframes.cutpaste.util.utils.CutPasteConstants;
import com.km.natureframes.cutpaste.util.utils.EditGalleryActivity;
import com.km.natureframes.cutpaste.util.utils.SettingScreen;
import com.km.natureframes.cutpaste.util.utils.Start;
import com.km.natureframes.cutpaste.util.utils.StickerActivity;

import java.io.File;

public class CutPasteFrames extends Activity {

	/**
	 * Read in onActivityResult to fill the "iscut" extra. It is true only after onCut, and it is
	 * restored from saved state.
	 */
	private boolean isCut = false;
	/**
	 * Always false on the paths shown, and sent to StickerActivity as "iscollage".
	 */
	private boolean isCollage;
	private boolean isCutAction;
	private String screenTitle;
	String lastImagePath;
	Uri imageUri = null;
	private String licence;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			isCut = savedInstanceState.getBoolean("iscut");
		}

		setContentView(R.layout.activity_main_cp);
		FrameLayout nativeAd = (FrameLayout) findViewById(R.id.adViewBottom);
		AdManager.loadBanner(nativeAd, this);
		// The full-screen ad is shown only if it has already loaded; nothing waits for it.
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so a pick that returns to a recreated screen still opens the cut mode.
		outState.putBoolean("iscut", isCut);
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	public void onCut(View view) {
		isCut = true;
		isCollage = false;
		isCutAction = true;
		screenTitle = getString(R.string.cut_title);
		openGalleryForSelection();
	}

	public void onAdvanced(View view) {
		File folder = new File(CutPasteConstants.CUT_IMAGES_DIR);
		// A folder that exists but holds no files, or cannot be listed, goes to Start, the same as
		// a missing folder.
		if (folder.exists() && folder.listFiles() != null && folder.listFiles().length > 0) {
			Intent intent = new Intent();
			intent.setClass(CutPasteFrames.this, EditGalleryActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(CutPasteFrames.this, Start.class);
			intent.putExtra("isTrim", true);
			startActivity(intent);
		}
	}

	public void onPaste(View view) {
		File folder = new File(CutPasteConstants.CUT_IMAGES_DIR);
		// Pasting needs at least one saved cut image; otherwise (also when the folder cannot be
		// listed) Start is opened with "isPaste" set.
		if (folder.exists() && folder.listFiles() != null && folder.listFiles().length > 0) {
			isCut = false;
			isCollage = false;
			isCutAction = false;
			screenTitle = getString(R.string.paste_title);
			// Pasting skips the gallery and goes straight to frame selection, so onActivityResult
			// is not involved.
			openFrameSelection();
		} else {
			Intent intent = new Intent(CutPasteFrames.this, Start.class);
			intent.putExtra("isPaste", true);
			startActivity(intent);

		}
	}

	public void openFrameSelection() {
		Intent intent = new Intent(CutPasteFrames.this,FrameSelectionScreen.class);
		intent.putExtra("paste_photo", true);
		startActivity(intent);
	}


	public void openGalleryForSelection() {

		Intent intent = new Intent().setClass(CutPasteFrames.this,GalleryMultiSelectionActivity.class);
		intent.putExtra(GalleryConstants.EXTRA_TITLE,getString(R.string.title_cutpaste_pic_select));
		intent.putExtra("multi_selection", false);

		// Request code 200 is the only one onActivityResult acts on.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		// Cleared on every result so that a licence from an earlier pick is not sent along with a
		// later one.
		licence = null;
		
		// Cancelled picks and any other request code fall through without launching anything.
		if (resultCode == Activity.RESULT_OK && requestCode == 200) {
			try
			{
				if (data != null) {
					lastImagePath = data.getStringExtra("path");


					Log.v("test", "galleryImageFilePath00 " + lastImagePath);

					if (data.getStringExtra("licence") != null) {
						licence = data.getStringExtra("licence");
					}

					Intent intent = new Intent();
					// Both branches open StickerActivity and differ only in log tag. The mode
					// reaches that screen through the "iscut" extra below.
					if (isCut) {
						Log.v("test if", "iscut: " + isCut);
						intent.setClass(this, StickerActivity.class);
					} else {
						Log.v("test else", "iscut: " + isCut);
						intent.setClass(this, StickerActivity.class);
					}
					intent.putExtra("url", lastImagePath);
					intent.putExtra("iscut", isCut);
					// Sent under the key "license", and null when the gallery result carried no
					// licence.
					intent.putExtra("license", licence);
					intent.putExtra("iscollage", isCollage);
					startActivity(intent);

				} else {
					// Without data nothing is launched, and this screen's own result is marked
					// cancelled.
					setResult(Activity.RESULT_CANCELED);
				}
			} catch (Exception e)
			{e.printStackTrace();}
		}

	}

	public void onClickSetting(View view) {
		startActivity(new Intent(CutPasteFrames.this, SettingScreen.class));
	}

	public void onClickShowHelpScreen(View v) {
		Intent intent = new Intent(CutPasteFrames.this, HelpActivity.class);
		startActivity(intent);

	}

}
