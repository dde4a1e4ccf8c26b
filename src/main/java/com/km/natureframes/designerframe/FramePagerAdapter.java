/*
 * Supplies ViewPager pages, each an ImageView showing a frame composed when the page is created. A
 * background drawable gets a hole cut by a mask, the shared overlay photo shows through the hole,
 * and the frame is drawn on top. Page position is also the index into every FrameData table, so
 * the item list must not be longer than those tables.
 */
package com.km.natureframes.designerframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.km.natureframes.frames.BitmapUtils;

import java.util.List;

public class FramePagerAdapter extends PagerAdapter {

	private Context context;
	private Bitmap overlayBitmap, pageBitmap;
	ImageView pageView;
	private List<FrameItem> items;

	public FramePagerAdapter(final Context context,
			final List<FrameItem> frameItems, Bitmap overlayBitmap,
			Point screenSize) {
		this.context = context;
		this.items = frameItems;
		this.overlayBitmap = overlayBitmap;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(View collection, final int position) {
		pageView = new ImageView(context);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();

		params.width = ViewPager.LayoutParams.FILL_PARENT;
		params.height = ViewPager.LayoutParams.FILL_PARENT;
		pageView.setLayoutParams(params);
		pageBitmap = composeFrame(position);
		if (pageBitmap != null)
		pageView.setImageBitmap(pageBitmap);
		if ((items.get(position).getWidth()> items.get(position).getHeight()))
		{
		pageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		pageView.invalidate();
		ViewPager vp = (ViewPager) collection;
		vp.addView(pageView);
		return pageView;
	}

	public Bitmap composeFrame(int index) {

		int photoSlot = 0;
		final Bitmap backgroundBitmap = BitmapUtils.loadBackgroundBitmap(context, FrameData.natureIds[index]);
		int width = backgroundBitmap.getWidth();
		int height = backgroundBitmap.getHeight();

		float[][] rects = FrameData.getSecondaryRects(FrameData.natureIds[index]);
		float postionOfCenterX = rects[photoSlot][0];
		float postionOfCenterY = rects[photoSlot][1];
		float halfWidth = rects[photoSlot][2];
		float halfHeight = rects[photoSlot][3];
		halfWidth /= 2;
		halfHeight /= 2;
		RectF rect = new RectF(postionOfCenterX - halfWidth, postionOfCenterY
				- halfHeight, postionOfCenterX + halfWidth, postionOfCenterY
				+ halfHeight);

		RectF src = null;
		float scaleFactor = 0f;
		// Slot coordinates are in a space scaled by the background scale factor, with 0 treated as
		// 1. Since src is the bitmap size times that factor and dst is the bitmap size, the CENTER
		// fit is a uniform scale of 1/factor: newSrc becomes the whole bitmap and the slot shrinks
		// with it, so a factor of 2 turns x 228..622 into 114..311.
		if (width > height) {
			scaleFactor = BitmapUtils.landscapeScaleFactor;
		} else {
			scaleFactor = BitmapUtils.portraitScaleFactor;
		}

		if (scaleFactor == 0f) {
			scaleFactor = 1;
		}
		src = new RectF(0, 0, backgroundBitmap.getWidth()
				* scaleFactor, backgroundBitmap.getHeight()
				* scaleFactor);
		RectF dst = new RectF(0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());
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

		// Sizes the overlay to cover the slot while keeping its aspect ratio: match heights first,
		// and if that leaves it too narrow, match widths. A 1000x500 overlay in a 394x233 slot
		// becomes 466x233, then is centred on the slot.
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

		// DST_OUT clears the destination wherever the mask is opaque, so drawing the mask after
		// the background punches the photo hole.
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));

		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(backgroundBitmap, null, newSrc, null);
		if (backgroundBitmap != null) {
			// The background pixels are already copied into the result, so its bitmap can be
			// recycled here.
			backgroundBitmap.recycle();
			System.gc();
		}

		int frameResourceId = FrameData.frameIds[index];
		int maskResourceID = FrameData.maskIds[index];
		Bitmap frameBitmap = BitmapUtils.loadBitmap(context, frameResourceId);
		Bitmap maskBitmap = BitmapUtils.loadBitmap(context, maskResourceID);

		canvas.drawBitmap(maskBitmap, null, rect, paint);

		// DST_OVER paints only beneath existing pixels, so the overlay fills the hole but stays
		// behind the remaining background. For that reason it has to follow the mask step, and the
		// frame is then drawn normally on top.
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

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((ImageView) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}

	
}
