package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.natureframes.R;

import java.util.ArrayList;

/**
 * Replacement for the maker's sticker picker (not to be had). Shows the sticker categories and a
 * grid of the chosen category's stickers; tapped stickers are toggled and Done returns them in
 * "StickerpathList" as "drawable://" uris the image loader loads. Extras "back_button" and
 * "done_button" (drawable ids) and "top_bar" (colour id) style the bar.
 */
public class StickerCategoryActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final int[] CATEGORY_NAMES = { R.string.sticker_category_solid, R.string.sticker_category_frames };
	private static final int[][] STICKERS = {
			{ R.drawable.sticker_solid_1, R.drawable.sticker_solid_2, R.drawable.sticker_solid_3, R.drawable.sticker_solid_4 },
			{ R.drawable.sticker_frame_1, R.drawable.sticker_frame_2, R.drawable.sticker_frame_3, R.drawable.sticker_frame_4 } };

	private final ArrayList<Integer> selected = new ArrayList<Integer>();
	private LinearLayout categoryBar;
	private int category;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_activity_category);
		Intent intent = getIntent();
		View back = findViewById(R.id.sticker_back);
		View done = findViewById(R.id.sticker_done);
		if (intent.getIntExtra("back_button", 0) != 0) {
			back.setBackgroundResource(intent.getIntExtra("back_button", 0));
		}
		if (intent.getIntExtra("done_button", 0) != 0) {
			done.setBackgroundResource(intent.getIntExtra("done_button", 0));
		}
		if (intent.getIntExtra("top_bar", 0) != 0) {
			findViewById(R.id.sticker_top_bar).setBackgroundColor(getResources().getColor(intent.getIntExtra("top_bar", 0)));
		}
		back.setOnClickListener(this);
		done.setOnClickListener(this);

		categoryBar = (LinearLayout) findViewById(R.id.sticker_categories);
		for (int i = 0; i < CATEGORY_NAMES.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(CATEGORY_NAMES[i]);
			tab.setPadding(24, 24, 24, 24);
			tab.setTag(i);
			tab.setOnClickListener(this);
			categoryBar.addView(tab);
		}
		adapter = new StickerAdapter();
		GridView grid = (GridView) findViewById(R.id.sticker_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		showCategory(0);
	}

	private void showCategory(int index) {
		category = index;
		for (int i = 0; i < categoryBar.getChildCount(); i++) {
			categoryBar.getChildAt(i).setBackgroundColor(i == index ? getResources().getColor(R.color.gallery_selected) : 0);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Integer sticker = STICKERS[category][position];
		if (!selected.remove(sticker)) {
			selected.add(sticker);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view.getTag() != null) {
			showCategory((Integer) view.getTag());
			return;
		}
		if (view.getId() == R.id.sticker_done) {
			ArrayList<String> paths = new ArrayList<String>();
			for (Integer sticker : selected) {
				paths.add("drawable://" + sticker);
			}
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private class StickerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return STICKERS[category].length;
		}

		@Override
		public Object getItem(int position) {
			return STICKERS[category][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(StickerCategoryActivity.this);
				int size = getResources().getDisplayMetrics().widthPixels / 4;
				view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
				view.setPadding(8, 8, 8, 8);
			}
			view.setImageResource(STICKERS[category][position]);
			view.setBackgroundColor(selected.contains(STICKERS[category][position])
					? getResources().getColor(R.color.gallery_selected) : 0);
			return view;
		}
	}
}
