/*
 * Plays a scripted cut stroke over a fitted resource image and ignores touches. loadPreview
 * decodes the image and sets up the path paint. The first onDraw that places the image computes a
 * scale and starts a runnable that fires every 100 ms. Each tick advances step and calls
 * showNextStep: the first point of CutPasteConstants.helpPathPoints starts the path, later points
 * extend it, and one step past the last closes it and reports its bounds to the listener. A demo
 * point maps to screen pixels as its value times scale plus the image's left or top edge.
 */
package com.km.natureframes.helpview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.natureframes.R;
import com.km.natureframes.cutpaste.util.utils.CutPasteConstants;

import java.util.ArrayList;
import java.util.List;

public class HelpCutView extends View {
	private Bitmap bitmap;
	public RectF imageRect = new RectF();

	public Rect clippingRect;
	private List<Point> points = new ArrayList<Point>();

	private Path edgePath;
	private Paint pathPaint = new Paint();
	PointF touchPoint = new PointF();
	PointF lastPoint = new PointF();

	private RectF pathBounds = new RectF();

	/**
	 * 30 dp in pixels, truncated to a whole number; for example, 90 at density 3.
	 */
	public float strokeWidth = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
					.getDisplayMetrics());
	private Handler handler=new Handler();
	public final int highlightColor = Color.argb(153, 255, 255, 0);

	private float lastX;
	private float lastY;
	private int drawColor = 0;
	private OnSelectionListener listener;
	private Paint bitmapPaint=new Paint();
	/**
	 * Set by loadPreview and cleared by the first draw that has an image rectangle, so the step
	 * timer is posted once per load.
	 */
	private boolean firstDraw=true;
	private float scale=0.0f;
	/**
	 * Index into helpPathPoints, where -1 means no point has been drawn yet. The runnable
	 * increments it before each step, so the first tick uses index 0.
	 */
	private int step=-1;

	public HelpCutView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
	}

	public HelpCutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public HelpCutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void loadPreview() {
		// Rebuilds only before the first load or after release has cleared the bitmap, so a
		// restart with both still present changes nothing here.
		if (bitmap == null || edgePath == null) {
			firstDraw=true;
			CutPasteConstants.brushSize=(int) strokeWidth;
			drawColor = highlightColor;
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.help_natureframes_orignal);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			edgePath = new Path();
			pathPaint.setStrokeWidth(strokeWidth);
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setAntiAlias(true);
			pathPaint.setDither(true);
			pathPaint.setStrokeJoin(Paint.Join.ROUND);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
			pathPaint.setColor(drawColor);
			invalidate();
		}
	}

	public void setOnActionListener(OnSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmap != null) {
			// Fits the image to the view width, and to the height if it is then too tall. A
			// 960x640 image in a 720x1280 view gives height 480 and top (1280-480)/2 = 400, so the
			// rect is (0,400,720,880). In a 720x400 view that height is too tall, so the size
			// becomes 600 by 400 with left 60, giving the rect (60,0,660,400).
			float imageAspect = (float) bitmap.getWidth() / bitmap.getHeight();
			float newHeight = getWidth() / imageAspect;
			float newWidth = getWidth();
			imageRect.top = (getHeight() - newHeight) / 2f;
			imageRect.bottom = (getHeight() - newHeight) / 2f;
			if (newHeight > getHeight()) {
				newHeight = getHeight();
				newWidth = getHeight() * imageAspect;
				imageRect.left = (getWidth() - newWidth) / 2f;
				imageRect.right = (getWidth() - newWidth) / 2f;
				imageRect.top = 0;
				imageRect.bottom = 0;
			}
			clippingRect = new Rect((int) imageRect.left, (int) imageRect.top,
					(int) (newWidth + imageRect.left), (int) (newHeight + imageRect.top));
			canvas.drawBitmap(bitmap, null, clippingRect, null);
			bitmapPaint.setColor(Color.BLUE);
		}
		if (clippingRect != null) {
			// Clipping is skipped for rects 10 px wide or less; otherwise it keeps the stroke
			// inside the image.
			if(clippingRect.width()>10){
				canvas.clipRect(clippingRect);
			}
		}

		if (edgePath != null && pathPaint != null) {
			canvas.drawPath(edgePath, pathPaint);
		}

		// The demo points are given for a 480 px wide image.
		if(firstDraw&&clippingRect!=null){
			// For example, a 720 px wide rect gives a scale of 1.5.
			scale=clippingRect.width()/480f;
			handler.post(stepRunnable);

			firstDraw=false;
		}
	}

	public void completeSelection() {
		if (edgePath != null&&!edgePath.isEmpty()) {
			// ensure that the path is closed
			edgePath.lineTo(lastPoint.x, lastPoint.y);
			edgePath.close();
			// Bounds are taken before the reset, so the listener gets an emptied path and only the
			// bounds and raw points carry the shape.
			edgePath.computeBounds(pathBounds, false);
			edgePath.reset();

			// Back to -1 so that the next timer tick starts the stroke over.
			step=-1;
			if(pathBounds.width()>10&&pathBounds.height()>10){
				listener.onSelectionComplete(pathBounds, edgePath, points);
			}else{
				Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
		}
	}

	private void beginStroke(float x, float y) {
		if (!edgePath.isEmpty()) {
			extendStroke(x, y);
		} else {
			// Points hold the raw demo coordinates, while the path uses screen pixels.
			points.clear();
			points.add(new Point((int) x, (int) y));

			edgePath.reset();
			edgePath.moveTo(x * scale+clippingRect.left, y * scale+clippingRect.top);

			lastX = x * scale+clippingRect.left;
			lastY = y * scale+clippingRect.top;
			lastPoint.x = lastX;
			lastPoint.y = lastY;
		}
	}

	public void setDrawColor(int drawColor) {
		this.drawColor = drawColor;
	}

	public int getDrawColor() {
		return drawColor;
	}

	private void extendStroke(float x, float y) {
		// Distances are measured from the last kept point, so small moves add up. At scale 1.5, a
		// move of 2 units is 3 px and is dropped, while 3 units gives 4.5 px and is drawn.
		float dx = Math.abs(x * scale+clippingRect.left - lastX);
		float dy = Math.abs(y * scale+clippingRect.top - lastY);
		// Moves smaller than 4 screen pixels in both axes are dropped to thin the path.
		if (dx >= 4  || dy >= 4) {

			edgePath.lineTo(x * scale+clippingRect.left, y * scale+clippingRect.top);
			lastX = (x * scale+clippingRect.left);
			lastY = (y * scale+clippingRect.top);
			points.add(new Point((int) x, (int) y));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return false;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public Rect getClippingRect() {
		return clippingRect;
	}

	public Path getEdgePath() {
		return edgePath;
	}

	public interface OnSelectionListener {
		public void onSelectionComplete(RectF rect, Path path,
				List<Point> points);
	}

	public void showNextStep() {

		// With N points, step 0 starts the path, steps 1 to N-1 extend it, and step N closes it.
		if (step == 0) {
			beginStroke(CutPasteConstants.helpPathPoints[step][0], CutPasteConstants.helpPathPoints[step][1]);
		} else if (step == (CutPasteConstants.helpPathPoints.length)) {
			completeSelection();
		} else {
			extendStroke(CutPasteConstants.helpPathPoints[step][0], CutPasteConstants.helpPathPoints[step][1]);
		}
		invalidate();
	}
	public void release(){
		// Once the bitmap is cleared, the next loadPreview decodes it again and restarts the
		// timer.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		handler.removeCallbacks(stepRunnable);
	}
	public void clearSelection(){
		if (edgePath!=null) {
			edgePath.reset();
		}
		step = -1;
	}
	private Runnable stepRunnable=new Runnable() {

		@Override
		public void run() {

			step = step + 1;
			showNextStep(); 

			// Reposts itself until release removes it, so it keeps ticking after a selection
			// completes.
			handler.postDelayed(stepRunnable, 100);
		}
	};
}
