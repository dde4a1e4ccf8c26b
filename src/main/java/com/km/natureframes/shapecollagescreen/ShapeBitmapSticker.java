package com.km.natureframes.shapecollagescreen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.utils.BitmapSticker;

/**
 * The photo inside the shape: it is placed at the centre of the shape's bounds at the scale set
 * before loading, and shows only inside the shape while it is moved and pinched beneath it. It is
 * grabbed anywhere in the shape's bounds; its delete spot is their top-right corner.
 */
public class ShapeBitmapSticker extends BitmapSticker {
	private final float deleteRadius;
	/**
	 * These scales are only used by the next load with bounds, not applied at once.
	 */
	private float startScaleX = 1;
	private float startScaleY = 1;
	private String imagePath;
	private boolean selected;
	private RectF clipBounds;
	private Path clipPath;

	public ShapeBitmapSticker(Bitmap bitmap, Resources res) {
		super(bitmap, res);
		deleteRadius = 24 * res.getDisplayMetrics().density;
	}

	/**
	 * Sets only the scale used by the next load with bounds. The current scale is unchanged until
	 * then.
	 */
	public void setScaleX(float scaleX) {
		startScaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		startScaleY = scaleY;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The shape photo lies beneath the stickers. */
	public boolean isForeground() {
		return false;
	}

	/** Shows the whole photo, with no clip. */
	public void load(Resources res) {
		// Position and scale stay as they were; only the clip is dropped.
		clipBounds = null;
		clipPath = null;
	}

	/** Clips to the rectangle. */
	@Override
	public void load(Resources res, RectF bounds) {
		load(res, bounds, null);
	}

	/** Clips to the path (or to bounds when path is null) and centres the photo in bounds. */
	public void load(Resources res, RectF bounds, Path path) {
		// The bounds are copied, so later changes to the caller's rect don't move the clip. The
		// path is kept as given.
		clipBounds = new RectF(bounds);
		clipPath = path;
		ImageOverlay.Transform placement = new ImageOverlay.Transform();
		// The flags turn off the uniform scale and the rotation, so the photo is upright at
		// startScaleX by startScaleY.
		placement.setWithFlags(bounds.centerX(), bounds.centerY(), false, 1, true, startScaleX, startScaleY, false, 0);
		// If the centre of bounds is off the screen the placement is refused and the photo stays
		// where it was.
		applyTransform(placement);
	}

	@Override
	public void draw(Canvas canvas) {
		// The clip is undone by restore, so it never reaches what is drawn after the photo.
		canvas.save();
		if (clipPath != null) {
			canvas.clipPath(clipPath);
		} else if (clipBounds != null) {
			canvas.clipRect(clipBounds);
		}
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// With a clip, any point in the bounds grabs the photo, even where the photo doesn't
		// reach.
		return clipBounds != null ? clipBounds.contains(x, y) : super.containsPoint(x, y);
	}

	public boolean isTouchOnDelete(float x, float y) {
		// Without bounds there is no delete spot.
		return clipBounds != null && Math.hypot(x - clipBounds.right, y - clipBounds.top) <= deleteRadius;
	}
}
