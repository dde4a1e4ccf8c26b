/*
 * Shows a designer frame: a background photo fitted into the view, a frame bitmap that erases
 * parts of it, movable image overlays, a top overlay bitmap, placeholder stickers at the layout's
 * slots, and freehand strokes. setBackgroundBitmap builds the matrix that maps FrameData design
 * coordinates into view pixels, and onDraw uses it to place the frame and, on the first draw, to
 * create one sticker per slot. With freehand mode on, touches draw strokes; otherwise a tap on a
 * shown sticker goes to OnButtonClickListener and other touches go to the GestureHandler, which
 * calls back findItemAt, populateItemProperties and applyItemChange. Moving an ImageOverlay
 * re-centres stickers on the frame items by index.
 */
package com.km.natureframes.textoverimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.natureframes.designerframe.FrameData;
import com.km.natureframes.utils.BitmapItem;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.GestureHandler.GestureListener;
import com.km.natureframes.utils.GestureHandler.GestureState;
import com.km.natureframes.utils.StickerItem;
import com.km.natureframes.utils.StrokeItem;

import java.util.ArrayList;

public class DrawViewForDesignerFrame extends View implements GestureListener {
	Context context;
	/**
	 * Holds ImageOverlay, StickerItem and BitmapSticker objects; list order is paint order for the
	 * overlays, and hit tests scan from the end so the last entry counts as topmost.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	/**
	 * Paired by index with stickers in syncStickerPositions; bringItemToFront does not reorder
	 * them, their taps are not forwarded, and they are hit-tested only while itemsLocked is false.
	 */
	private ArrayList<Object> frameItems = new ArrayList<Object>();
	private GestureHandler gestureDetector = new GestureHandler(this);
	/**
	 * The gesture state
	 */
	private GestureState gestureState = new GestureState();
	/**
	 * Should we show guides when touching?
	 */
	private boolean showGuides = true;
	private Bitmap backgroundBitmap;
	/**
	 * Kept so onSizeChanged can rebuild the mapping with the same scale.
	 */
	private float backgroundScale;
	private Bitmap stickerBitmap;
	private Bitmap frameBitmap;
	private Bitmap overlayBitmap;
	/**
	 * Bit value 2 clears the boolean passed with the averaged scale and sets the one passed with
	 * the separate X/Y scales; bit value 1 sets the boolean passed with the rotation.
	 */
	private int itemFlags = 1;
	private int layoutId;
	private Paint guidePaint;
	private RectF frameRect;
	private Point anchorPoint;
	private RectF frameDrawRect;
	/**
	 * View-pixel rectangle of the fitted background; onDraw clips all painting to it.
	 */
	private RectF canvasRect;
	/**
	 * Maps design coordinates to view pixels; it is null until setBackgroundBitmap runs, so
	 * mapToFrame and mapRectToFrame need that call first.
	 */
	private Matrix imageMatrix;
	private boolean itemsLocked;
	public RectF contentRect = new RectF();
	/**
	 * List of stickers
	 */
	public ArrayList<BitmapItem> stickers = new ArrayList<BitmapItem>();
	private OnTapListener tapListener;
	/**
	 * Makes onDraw create the slot stickers only once.
	 */
	private boolean stickersLoaded = false;

	public DrawViewForDesignerFrame(Context context) {
		this(context, null);
		this.context = context;
	}

	public DrawViewForDesignerFrame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public DrawViewForDesignerFrame(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		guidePaint = new Paint();
		brushPaint = new Paint();
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(brushColor);
		eraserPaint = new Paint();
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		currentPath = new Path();
		strokes = new ArrayList<StrokeItem>();
		undoStrokes = new ArrayList<StrokeItem>();
	}

	public void addImage(Object image) {
		images.add(image);
	}

	/**
	 * Acts on the most recently added image. Precondition: images is non-empty. Without bounds
	 * only an ImageOverlay is moved (placed randomly); with bounds, any item that is not an
	 * ImageOverlay is cast to StickerItem.
	 */
	public void applyToSelectedItem(Context ctx, RectF bounds) {
		Resources resources = ctx.getResources();
		int last = images.size();
		if (bounds == null) {
			if (images.get(last - 1) instanceof ImageOverlay)
				((ImageOverlay) images.get(last - 1))
						.placeRandomly(resources);
		} else
			if (images.get(last - 1) instanceof ImageOverlay)
				((ImageOverlay) images.get(last - 1)).placeInBounds(resources, bounds, false);
			else
				((StickerItem)images.get(last -1)).placeInBounds(resources, bounds);
	}

	public void setOnTapListener(OnTapListener listener) {
		this.tapListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// DST_OUT makes the frame bitmap erase the background wherever the frame has alpha,
		// leaving those areas to the overlays painted after it.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		if (canvasRect != null) {
			canvas.save();
			canvas.clipRect(canvasRect);
		}
		if (backgroundBitmap != null) {
			canvas.clipRect(canvasRect);
			canvas.drawBitmap(backgroundBitmap, null, canvasRect, null);
			// Needs setFrame called first for stickerBitmap and layoutId, and a laid-out view so
			// the matrix maps into real pixels.
			if (!locked && !stickersLoaded) {
				float pos_xys[][] = FrameData.getPrimaryRects(layoutId);
				for (int i = 0; i < pos_xys.length; ++i) {
					PointF xy = mapToFrame(pos_xys[i][0], pos_xys[i][1]);
					BitmapItem item = new BitmapItem(stickerBitmap, xy.x, xy.y);
					// zOrder is 1-based, so the first slot is reported as 1 to the button
					// listener; index holds the total slot count.
					item.zOrder = i + 1;
					item.index = pos_xys.length;
					stickers.add(item);
				}
				stickersLoaded = true;
				syncStickerPositions();
			}
		}
		if (frameBitmap != null) {
			float pos_xys[][] = FrameData.getPrimaryRects(layoutId);
			float cx = pos_xys[0][0];
			float cy = pos_xys[0][1];
			float w = pos_xys[0][2];
			float h = pos_xys[0][3];
			
			// Slot rects are stored as centre and size; for example cx 250, cy 200, w 300, h 200
			// gives the rect (100, 100, 400, 300) in design units before mapping.
			frameRect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
			frameDrawRect = mapRectToFrame(frameRect);
			canvas.drawBitmap(frameBitmap, null, frameDrawRect, clearPaint);
		}

		int count = images.size();
		for (int i = 0; i < count; i++) {
			try {
				if (images.get(i) instanceof ImageOverlay) {
					((ImageOverlay) images.get(i)).draw(canvas);
				}
			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}

		}
		if(overlayBitmap != null) {
			// Uses the frameDrawRect computed above so the overlay lines up exactly with the
			// frame.
			canvas.drawBitmap(overlayBitmap, null, frameDrawRect, null);
		}
		// Stickers are skipped entirely while the view is locked or they are hidden, and one by
		// one when a sticker is locked.
		if (!locked && !stickersHidden)		
			for (int i = 0; i < stickers.size(); ++i) {
				if(!stickers.get(i).locked)
					stickers.get(i).draw(canvas);
			}

		for (StrokeItem s : strokes) {
			canvas.drawPath(s.getPath(), s.getPaint());
		}
		// The stroke still in progress uses the live brush; finished strokes keep their own copied
		// paint.
		canvas.drawPath(currentPath, brushPaint);
		if (showGuides)
			drawGuides(canvas);
		if(canvasRect != null)
		canvas.restore();
	}

	private Paint clearPaint = new Paint();
	public Paint brushPaint;
	private Paint eraserPaint;
	public Path currentPath;
	public ArrayList<StrokeItem> strokes;
	private ArrayList<StrokeItem> undoStrokes;
	private float lastX;
	private float lastY;
	private boolean freeHandMode;

	/**
	 * Draw guides showing the touch points
	 * 
	 * @param canvas
	 */
	private void drawGuides(Canvas canvas) {
		// gestureState is refreshed by bringItemToFront and applyItemChange, so guides follow the
		// active gesture.
		if (gestureState.isDown()) {
			guidePaint.setColor(0xFF00FF00);
			guidePaint.setStrokeWidth(1.0f);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float x[] = gestureState.getXs();
			float y[] = gestureState.getYs();
			float s[] = gestureState.getPressures();

			// Draw a circle at each touch point
			int size = Math.min(gestureState.getPointerCount(), 2);
			float width = 20f;

			for (int i = 0; i < size; i++)
				canvas.drawCircle(x[i], y[i], s[i] * width * 2.0f, guidePaint);

			// Draw a line between two touches
			if (size == 2) {
				guidePaint.setStrokeWidth(2.0f);
				canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Freehand mode consumes every event, so stickers and gestures receive nothing while
		// drawing.
		if (freeHandMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(event);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke(event);
				break;
			case MotionEvent.ACTION_MOVE:
				extendStroke(event);
				break;
			default:
				break;
			}
			invalidate();
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			for (int i = 0; i < stickers.size(); ++i) {
				BitmapItem sticker = stickers.get(i);
				// Only unlocked stickers that are shown take the tap; the first hit in list order
				// wins and the event is consumed before the gesture handler sees it.
				if (sticker != null && sticker.containsPoint(x, y) && !sticker.locked && !locked && !stickersHidden) {
					buttonListener.onItemAction(layoutId, sticker.zOrder);
					return true;
				}
			}
		}

		// Anything other than a tap on an unlocked, shown sticker goes to the
		// GestureHandler
		return gestureDetector.onTouchEvent(event);
	}

	private void finishStroke(MotionEvent event) {
		currentPath.lineTo(lastX, lastY);
		// The paint is copied so later brush size or colour changes leave this stroke as it was
		// drawn.
		strokes.add(new StrokeItem(currentPath, brushSize, brushColor,
				new Paint(brushPaint)));
		// A fresh Path is needed because startStroke resets currentPath, which would otherwise
		// clear the stroke just stored.
		currentPath = new Path();

	}

	private void extendStroke(MotionEvent event) {
		// Uses the previous point as control and the midpoint as end, smoothing the line; from
		// (10, 10) moving to (20, 30) the curve ends at (15, 20).
		currentPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2,
				(event.getY() + lastY) / 2);
		lastX = event.getX();
		lastY = event.getY();
	}

	private void startStroke(MotionEvent event) {
		// Clears the path of any points left over before the new stroke begins.
		currentPath.reset();
		currentPath.moveTo(event.getX(), event.getY());
		lastX = event.getX();
		lastY = event.getY();
	}

	public static interface OnButtonClickListener {
		void onItemAction(int layoutId, int stickerPos);
	}

	private OnButtonClickListener buttonListener;

	public void setOnButtonClickListener(OnButtonClickListener aListener) {
		buttonListener = aListener;
	}

	/** {@inheritDoc} */
	@Override
	public Object findItemAt(GestureState state) {
		float x = state.getX();
		float y = state.getY();

		// Search for sticker items first
		for (int i = images.size() - 1; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof StickerItem) {
				if (((StickerItem) item).containsPoint(x, y)) {
					return item;
				}
			}
		}

		for (int i = images.size() - 1; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof BitmapSticker) {
				if (((BitmapSticker) item).containsPoint(x, y)) {
					return item;
				}
			}
		}

		// Search for items
		for (int i = images.size() - 1; i >= 0; i--) {
			Object item = images.get(i);
			if (item instanceof ImageOverlay) {
				if (((ImageOverlay) item).containsPoint(x, y)) {
					return item;
				}
			}
		}
		if (!itemsLocked) {
			// Search for frame items
			for (int i = frameItems.size() - 1; i >= 0; i--) {
				Object item = frameItems.get(i);
				if (item instanceof ImageOverlay) {
					if (((ImageOverlay) item).containsPoint(x, y)) {
						return item;
					}
				}
			}
		}

		// Nope, nothing found
		return null;
	}

	@Override
	public void bringItemToFront(Object item, GestureState state) {
		gestureState.set(state);

		if (item != null) {
			// Moving the item to the end of images paints it last and makes it the first hit in
			// findItemAt.
			if (!frameItems.contains(item)) {
				images.remove(item);
				images.add(item);
			}
		}

		// Done
		invalidate();
	}

	/** {@inheritDoc} */
	@Override
	public void populateItemProperties(Object item, ImageOverlay.Transform transform) {
		if (item instanceof StickerItem) {
			StickerItem sticker = (StickerItem) item;
			// The averaged scale mixes both axes: scaleX 1.2 and scaleY 0.8 give 1.0.
			transform.setWithFlags(sticker.getPosX(),
					sticker.getPosY(), (itemFlags & 2) == 0,
					(sticker.getScaleX() + sticker.getScaleY()) / 2.0f,
					(itemFlags & 2) != 0,
					sticker.getScaleX(), sticker.getScaleY(),
					(itemFlags & 1) != 0,
					sticker.getRotation());
		} else if (item instanceof BitmapSticker) {
			BitmapSticker sticker = (BitmapSticker) item;
			transform.setWithFlags(sticker.getPosX(),
					sticker.getPosY(), (itemFlags & 2) == 0,
					(sticker.getScaleX() + sticker.getScaleY()) / 2.0f,
					(itemFlags & 2) != 0,
					sticker.getScaleX(), sticker.getScaleY(),
					(itemFlags & 1) != 0,
					sticker.getRotation());
		} else {
			ImageOverlay overlay = (ImageOverlay) item;
			transform.setWithFlags(overlay.getPosX(),
					overlay.getPosY(),
					(itemFlags & 2) == 0,
					(overlay.getScaleX() + overlay.getScaleY()) / 2.0f,
					(itemFlags & 2) != 0,
					overlay.getScaleX(),overlay.getScaleY(),
					(itemFlags & 1) != 0,
					 overlay.getRotation());
		}
	}

	@Override
	public boolean applyItemChange(Object item, ImageOverlay.Transform transform,
			GestureState state) {
		gestureState.set(state);
		boolean result;

		// Apply the changes
		if (item instanceof ImageOverlay) {
			result = ((ImageOverlay) item).applyTransform(transform);
			// Keeps the stickers centred on the frame items after an overlay moves.
			syncStickerPositions();
		} else if (item instanceof BitmapSticker) {
			result = ((BitmapSticker) item).applyTransform(transform);
		} else {
			result = ((StickerItem) item).applyTransform(transform);

		}

		// Done
		if (result)
			invalidate();
		return result;
	}

	public Bitmap getBitmap() {
		return backgroundBitmap;
	}

	public void setBackgroundBitmap(Bitmap bitmap, float scaleFactor) {
				
		backgroundBitmap = bitmap;
		backgroundScale = scaleFactor;
		// scaleFactor turns the bitmap's size into the design size of the slot rects; 0 falls back
		// to 1 to keep the source rect non-empty.
		float scale = scaleFactor;
		if(scale == 0) scale = 1;

		RectF orig = new RectF(0, 0, bitmap.getWidth() * scale,
				bitmap.getHeight() * scale);
		// Before layout the view has zero size; onSizeChanged maps the background again.
		RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
		imageMatrix = new Matrix();
		// CENTER keeps the aspect ratio: a 1000×800 bitmap at scale 0.5 gives 500×400, which in a
		// 1080×1920 view scales by min(2.16, 4.8) = 2.16 to 1080×864, centred at top 528.
		imageMatrix.setRectToRect(orig, viewRect, Matrix.ScaleToFit.CENTER);
		canvasRect = new RectF(orig);
		imageMatrix.mapRect(canvasRect);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds the matrix and canvasRect for the new view size.
		if (backgroundBitmap != null)
			setBackgroundBitmap(backgroundBitmap, backgroundScale);
	}

	public void setLaout(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Supplies the slot layout, the sticker image for each slot and an anchor point; call before
	 * the first draw with a background.
	 */
	public void setFrame(int layoutId, Bitmap bp, Point point) {
		this.layoutId = layoutId;
		stickerBitmap = bp;
		anchorPoint = point;
	}

	/**
	 * Maps a design-space point into view pixels using the background's matrix.
	 */
	public PointF mapToFrame(float x, float y) {
		float[] arr = {x, y};
		imageMatrix.mapPoints(arr);
		return new PointF(arr[0], arr[1]);
	}
	
	public RectF mapRectToFrame(RectF rect) {
		RectF dest = new RectF();
		imageMatrix.mapRect(dest, rect);
		return dest;
	}

	public ArrayList<Object> getImages() {
		return images;
	}

	@Override
	public void onItemTapped(Object item, GestureState state) {
		// Taps on frame items are dropped; any other tap needs tapListener to be set.
		if (!frameItems.contains(item)) {
			tapListener.onItemTapped(item, state);
		}
	}

	public void removeImage(Object item) {
		images.remove(item);
		invalidate();
	}

	private boolean stickersHidden;
	private int brushColor = Color.WHITE;
	private int brushSize = 10;
	public boolean locked = false;
	/**
	 * A locked sticker is neither drawn nor tappable; index must be within stickers.
	 */
	public void lockSticker(int index) {
		stickers.get(index).locked = true;
	}
	
	public void unlockSticker(int index) {
		stickers.get(index).locked = false;
	}
	
	public static interface OnTapListener {
		/**
		 * Called when the given item is tapped
		 * 
		 * @param item
		 */
		void onItemTapped(Object item, GestureState state);
	}

	public void setFreHandDrawMode(boolean enabled) {
		freeHandMode = enabled;
	}

	public Rect clipRect = null;
	/**
	 * Only future strokes change, since finished strokes hold copied paints.
	 */
	public void setBrushSize(int progress) {
		brushSize = progress;
		brushPaint.setStrokeWidth(brushSize);
		invalidate();
	}

	public void setDrawColor(int intColor) {
		brushColor = intColor;
		brushPaint.setColor(brushColor);
		invalidate();
	}

	public void setOverlays(Bitmap overlay, Bitmap frame) {
		overlayBitmap = overlay;
		frameBitmap = frame;
	}
	
	/**
	 * Pairs sticker i with frame item i, only for indexes both lists have, and does nothing while
	 * itemsLocked is set.
	 */
	private void syncStickerPositions() {
		if(itemsLocked) return;
		int size = frameItems.size();
		for(int i = 0; i < size; ++i) {
			if(stickers.size() > i) {
				// Shifts the bounds so their centre meets the item's position; centre (100, 100)
				// and position (130, 90) give an offset of (30, -10).
				stickers.get(i).bounds.offset(
						((ImageOverlay)frameItems.get(i)).getPosX() - stickers.get(i).bounds.centerX(),
						((ImageOverlay)frameItems.get(i)).getPosY() - stickers.get(i).bounds.centerY());
			}
		}
	}
}
