/*
 * Supplies a ViewPager with one full-page ImageView per FrameItem, loading each item's image URL
 * through the ImageLoader singleton. instantiateItem builds the view, starts the load, adds the
 * view to the pager and returns it as the page key. isViewFromObject and destroyItem rely on that
 * key being the view itself. The item list is held by reference, so after the caller changes it,
 * refresh() tells the pager to query getCount and the pages again.
 */
package com.km.natureframes.shapecollagescreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.km.natureframes.designerframe.FrameItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ShapeCollagePagerAdapter extends PagerAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private List<FrameItem> items;

	public ShapeCollagePagerAdapter(Context context, List<FrameItem> items) {
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// Reads the caller's list at each call, so the size is current whenever the pager asks.
		return items.size();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		final ImageView imageView = new ImageView(context);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewPager.LayoutParams.MATCH_PARENT;
		params.height = ViewPager.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(params);
		// The loader callback runs after the bitmap arrives. Only landscape frames, with width
		// greater than height, switch to centre-crop, as in FramePagerAdapter; others keep the
		// ImageView's default scale type.
		imageLoader.displayImage(items.get(position).getImageUrl(), imageView,
				new ImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {

						if (items.get(position).getWidth() > items.get(position).getHeight()) {
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.invalidate();
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
								  FailReason failReason) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		((ViewPager) container).addView(imageView);
		// Returning the ImageView itself as the key is what lets destroyItem cast it back and
		// isViewFromObject compare by identity.
		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}
}
