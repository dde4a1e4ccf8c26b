package com.km.gallerywithstickerlibrary.multiselection;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.natureframes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Replacement for the maker's photo picker (not to be had). Shows the photos on the device
 * (MediaStore images, else image files in the DCIM and Pictures folders, newest first) in a grid. With
 * "multi_selection" false a tap returns the file in "path"; otherwise photos are toggled (up to
 * "max") and Done returns them in "arrayImage". Back returns RESULT_CANCELED.
 */
public class GalleryMultiSelectionActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private final ArrayList<String> photos = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private boolean multiSelection;
	private int max;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity_multi_selection);
		Intent intent = getIntent();
		multiSelection = intent.getBooleanExtra("multi_selection", false);
		max = intent.getIntExtra("max", Integer.MAX_VALUE);
		((TextView) findViewById(R.id.gallery_title)).setText(intent.getStringExtra(GalleryConstants.EXTRA_TITLE));
		if (!intent.getBooleanExtra(GalleryConstants.EXTRA_SHOW_HEADER, true)) {
			findViewById(R.id.gallery_header).setVisibility(View.GONE);
		}
		int background = intent.getIntExtra(GalleryConstants.EXTRA_BACKGROUND, 0);
		if (background != 0) {
			findViewById(R.id.gallery_root).setBackgroundResource(background);
		}
		View done = findViewById(R.id.gallery_done);
		int doneButton = intent.getIntExtra(GalleryConstants.EXTRA_DONE_BUTTON, 0);
		if (doneButton != 0) {
			done.setBackgroundResource(doneButton);
		}
		done.setVisibility(multiSelection ? View.VISIBLE : View.GONE);
		done.setOnClickListener(this);
		findViewById(R.id.gallery_back).setOnClickListener(this);

		listPhotos();
		adapter = new PhotoAdapter();
		GridView grid = (GridView) findViewById(R.id.gallery_grid);
		grid.setEmptyView(findViewById(R.id.gallery_empty));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	private void listPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					photos.add(path);
				}
			}
			cursor.close();
		}
		if (photos.isEmpty()) {
			ArrayList<File> files = new ArrayList<File>();
			findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
			findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
			Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File file : files) {
				photos.add(file.getAbsolutePath());
			}
		}
	}

	private void findImages(File dir, ArrayList<File> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				findImages(file, found);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				found.add(file);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = photos.get(position);
		if (!multiSelection) {
			setResult(RESULT_OK, new Intent().putExtra("path", path));
			finish();
		} else if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < max) {
			selected.add(path);
		} else {
			Toast.makeText(this, getString(R.string.gallery_max_reached, max), Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.gallery_done) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", selected));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(GalleryMultiSelectionActivity.this);
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setPadding(6, 6, 6, 6);
			}
			String path = photos.get(position);
			view.setBackgroundColor(selected.contains(path) ? getResources().getColor(R.color.gallery_selected) : 0);
			ImageLoader.getInstance().displayImage("file://" + path, view);
			return view;
		}
	}
}
