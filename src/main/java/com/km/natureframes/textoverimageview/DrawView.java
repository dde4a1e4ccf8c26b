/*
 * Renders a photo-frame editing surface and routes touch on it. Each draw stacks the ImageOverlay
 * photos from images, the page bitmap scaled to cover the view, the frozen overlays (placeStamps
 * gives them a DST_OUT paint that cuts holes), unlocked stamp buttons, the StickerItem and
 * BitmapSticker entries, and freehand strokes. In freehand mode touches build strokes. Otherwise a
 * press on an unlocked stamp goes to the OnButtonClickListener, and everything else goes to
 * GestureHandler, which calls back findItemAt, bringItemToFront, populateItemProperties,
 * applyItemChange and onItemTapped. setBitmap, onDraw and placeStamps share clipRect and
 * pageBounds, so a page bitmap must be set before placeStamps runs. setStamp must be called before
 * the first draw with a page, because that draw builds the stamps.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.natureframes.EditScreen;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.frames.FrameHole;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.StickerItem;
import com.km.natureframes.utils.StrokeItem;

import java.util.ArrayList;

public class DrawView extends View implements GestureHandler.GestureListener {
    /**
     * Live content in draw order: ImageOverlay entries are drawn beneath the page bitmap and
     * StickerItem and BitmapSticker entries above it. Later entries are on top and are hit-tested
     * first.
     */
    private ArrayList<Object> images = new ArrayList<>();
    /**
     * Overlays tied to the frame holes. They are never reordered or reported to the tap listener,
     * and after flatten they are neither drawn nor hit-tested. Entry i is paired with stamps entry
     * i by syncStampBounds.
     */
    private ArrayList<Object> frozenItems = new ArrayList<>();
    private TapListener tapListener;
    private GestureHandler touchHandler = new GestureHandler(this);
    private GestureHandler.GestureState touchState = new GestureHandler.GestureState();
    private boolean showTouchMarkers = true;
    /**
     * Bit 0 turns rotation on, and bit 1 switches populateItemProperties from one averaged scale
     * to separate X and Y scales; 1 means uniform scale plus rotation.
     */
    private int flags = 1;
    private Paint markerPaint = new Paint();
    private RectF pageRect;
    /**
     * Screen offset of the page bitmap's top-left corner. Only left and top are read when clipRect
     * is built.
     */
    public RectF pageBounds = new RectF();
    /**
     * Tap targets built once over the frame rectangles in onDraw. A stamp's list index is its
     * zOrder minus one, and this index is what hideStamp and showStamp take.
     */
    public ArrayList<ImageSticker> stamps = new ArrayList<>();
    private Bitmap stampBitmap;
    private Point stampOffset;
    public boolean stampsHidden = false;
    public Paint brushPaint;
    // cuts the frame holes out of whatever was drawn beneath
    private Paint eraserPaint;

    /**
     * Page bitmap stretched across clipRect. flatten replaces it with a view-sized snapshot and
     * releaseBitmap recycles it.
     */
    private Bitmap bitmap;
    /**
     * True only while flatten draws offscreen, so the snapshot leaves out stamps and the
     * StickerItem and BitmapSticker entries.
     */
    private boolean rendering;

    /**
     * Makes stamp creation in onDraw happen once. Nothing resets it, so a later page bitmap keeps
     * the first set of stamps.
     */
    private boolean stampsCreated;

    /**
     * Stroke in progress. finishStroke hands it to a StrokeItem and replaces it, so the reset in
     * startStroke acts on a fresh path and not on the saved one.
     */
    public Path currentPath;
    public ArrayList<StrokeItem> strokes;

    /**
     * Integer screen rectangle covering the page bitmap. It stays null until setBitmap or a draw
     * with a page computes it, and placeStamps needs it to be set.
     */
    public Rect clipRect = null;
    Context context;
    private OnButtonClickListener buttonClickListener;

    /**
     * Id from setStamp, passed unchanged with every onStampClick.
     */
    private int stampId;

    /**
     * Does all setup; the other constructors chain here with null attributes and style 0. Round
     * joins and caps let the quadratic segments from extendStroke meet without corners. DST_OUT
     * removes already-drawn pixels wherever the overlay's pixels are opaque.
     */
    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        brushPaint = new Paint();
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setColor(drawColor);
        eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        currentPath = new Path();
        strokes = new ArrayList<>();
        redoStrokes = new ArrayList<>();
    }

    public DrawView(Context context) {
        this(context, null);
        this.context = context;
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public void addImage(Object obj) {
        images.add(obj);
    }

    public void addFrozenItem(Object image) {
        frozenItems.add(image);
    }

    /**
     * Positions the newest entry of images, so the list must not be empty. With null bounds only
     * an ImageOverlay is moved, to a random spot. With bounds the entry must be an ImageOverlay or
     * a StickerItem.
     */
    public void updateLastImage(Context context, RectF bounds) {
        Resources res = context.getResources();
        int last = images.size() - 1;
        if (bounds == null) {
            if (images.get(last) instanceof ImageOverlay) {
                ((ImageOverlay) images.get(last)).placeRandomly(res);
            }
        } else {
            if (images.get(last) instanceof ImageOverlay) {
                ((ImageOverlay) images.get(last)).placeInBounds(res, bounds, false);
            } else {
                ((StickerItem) images.get(last)).placeInBounds(res, bounds);
            }
        }
    }

    /**
     * Same as updateLastImage but for frozenItems, and it passes true to
     * ImageOverlay.placeInBounds.
     */
    public void updateLastFrozenItem(Context context, RectF bounds) {
        Resources res = context.getResources();
        int last = frozenItems.size() - 1;
        if (bounds == null) {
            if (frozenItems.get(last) instanceof ImageOverlay) {
                ((ImageOverlay) frozenItems.get(last)).placeRandomly(res);
            }
        } else {
            if (frozenItems.get(last) instanceof ImageOverlay) {
                ((ImageOverlay) frozenItems.get(last)).placeInBounds(res, bounds, true);
            } else {
                ((StickerItem) frozenItems.get(last)).placeInBounds(res, bounds);
            }
        }
    }

    /**
     * With forLast, only a BitmapSticker at the end is moved. Otherwise the scan runs front to
     * back and stops at the first sticker of either kind that is selected or last. Only a
     * BitmapSticker found this way is moved. For example, [overlay, selected text, bitmap sticker]
     * stops at the text and moves nothing.
     */
    public void placeStickerAt(Context context, boolean forLast, int[] position) {
        Resources res = context.getResources();
        int size = images.size();
        if (forLast) {
            int last = size - 1;
            if (images.get(last) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(last)).placeTopLeftAt(res, position);
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof BitmapSticker) {
                    if (((BitmapSticker) images.get(i)).isSelected() || images.size() == i + 1) {
                        ((BitmapSticker) images.get(i)).placeTopLeftAt(res, position);
                        return;
                    }
                } else if (images.get(i) instanceof StickerItem) {
                    // a selected or last text item is not moved, as in the forLast branch
                    if (((StickerItem) images.get(i)).isSelected() || images.size() == i + 1) {
                        return;
                    }
                }
            }
        }
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    /**
     * Draw order sets the layering: photos, page, hole cutters, stamps, stickers, strokes, touch
     * markers. Each later layer covers the earlier ones inside clipRect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas is saved only if clipRect already exists on entry. The restore at the end
        // checks clipRect again.
        if(clipRect!=null) {
            canvas.save();
            canvas.clipRect(clipRect);
        }
        int size = images.size();
        for (int i = 0; i < size; i++) {
            // A failing overlay is logged and skipped so the rest of the frame still draws.
            try {
                if (images.get(i) instanceof ImageOverlay) {
                    ((ImageOverlay) images.get(i)).draw(canvas);
                }
            } catch (Exception e) {
                Log.v("KM", "Error drawing");
            }
        }

        if(bitmap != null) {

            // Float aspect ratio of the page. For example, 1000x1500 gives 0.667; in a 1080x1920
            // view, width fitting gives a height of 1620 with top (1920-1620)/2 = 150.
            float ratio = bitmap.getWidth()* 1.0f /bitmap.getHeight() * 1.0f;
            float imageHeight = 1.0f*getWidth()/ratio;
            float imageWidth = 1.0f*getWidth() ;

            // get image position inside the image view
            pageBounds.left = 0;
            pageBounds.right = 0;
            pageBounds.top = (getHeight() - imageHeight) / 2;
            pageBounds.bottom = (getHeight() - imageHeight) / 2;
            // as in setBitmap, a page shorter than the view is fitted to the view height instead
            if (imageHeight < 1.0f*getHeight()) {
            imageHeight = 1.0f*getHeight();
            imageWidth = 1.0f*getHeight() * ratio;
            pageBounds.left = (getWidth() - imageWidth) / 2;
            pageBounds.right = (getWidth() - imageWidth) / 2;
            pageBounds.top = 0;
            pageBounds.bottom = 0;
            }

            // Recomputed on every draw so it follows the current view size. Drawing with a null
            // source rectangle stretches the whole page into it.
            clipRect = new Rect((int) (pageBounds.left), (int) (pageBounds.top), (int) (imageWidth+pageBounds.left), (int) (imageHeight+pageBounds.top));
            canvas.clipRect(clipRect );
            canvas.drawBitmap(bitmap, null, clipRect, null);
            // Stamps need the on-screen page size, so they are first built here and not in
            // setBitmap.
            if (!stampsHidden && !stampsCreated) {
                float points[][] = EditScreen.getFrameRects();

                for (int i = 0; i < points.length; i++) {
                    float scale, scaleBitmap;

                    float x= points[i][0];
                    float y= points[i][1];
                    float width= points[i][2];
                    float height= points[i][3];

                    // Ratio of page width on screen to the rectangle's width value. With
                    // scaleBitmap and BitmapUtils.scaleFactor it maps the rectangle's x and y onto
                    // the screen, measured from clipRect's corner.
                    scale = clipRect.width() / width;

                    scaleBitmap = (float)clipRect.width() / bitmap.getWidth();

                    float posx, posy;

                    posx = clipRect.left + x/ BitmapUtils.scaleFactor* scale;
                    posy = clipRect.top + y/BitmapUtils.scaleFactor* scale;

                    ImageSticker ovBitmap = new ImageSticker(stampBitmap, posx, posy, scaleBitmap);
                    // zOrder is 1-based and is what onStampClick reports. index holds the total
                    // stamp count.
                    ovBitmap.zOrder = i+1;
                    ovBitmap.index = points.length;
                    stamps.add(ovBitmap);
                }
                stampsCreated = true;
                // Moves the new stamps onto any frozen overlays that already exist.
                syncStampBounds();
            }

        }
        // After flatten the frozen overlays are already baked into the page bitmap, so drawing
        // them again would cut the holes a second time.
        if (!flattened) {
            int frozen = frozenItems.size();
            for (int i = 0; i < frozen; i++) {
                if (frozenItems.get(i) instanceof StickerItem) {
                    ((StickerItem) frozenItems.get(i)).draw(canvas);
                } else if (frozenItems.get(i) instanceof ImageOverlay) {
                    ((ImageOverlay) frozenItems.get(i)).draw(canvas);
                }
            }
        }
        // Locked stamps stay in the list but are neither drawn nor tappable.
        if (!stampsHidden && !rendering) {
            for (int i = 0; i < stamps.size(); i++) {
                if (!stamps.get(i).locked)
                    stamps.get(i).draw(canvas);
            }
        }
        if (!rendering) {
            for (int i = 0; i < size; i++) {
                if (images.get(i) instanceof StickerItem) {
                    ((StickerItem) images.get(i)).draw(canvas);
                } else if (images.get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) images.get(i)).draw(canvas);
                }
            }
        }

        // Finished strokes keep the paint they were made with. Only the live path uses the current
        // brushPaint.
        for(StrokeItem stroke: strokes)
            canvas.drawPath(stroke.getPath(), stroke.getPaint());
        canvas.drawPath(currentPath, brushPaint);

        if (showTouchMarkers) {
            drawTouchMarkers(canvas);
        }

        if(clipRect!=null)
        canvas.restore();
    }

    /**
     * Draws only while a finger is down. It shows at most two pointers as green circles of radius
     * 40 times pressure (pressure 0.5 gives 20px) and joins two pointers with a line.
     */
    private void drawTouchMarkers(Canvas canvas) {
        if (touchState.isDown()) {
            markerPaint.setColor(0xff00ff00);
            markerPaint.setStrokeWidth(1);
            markerPaint.setStyle(Paint.Style.STROKE);
            markerPaint.setAntiAlias(true);
            float pointsX[] = touchState.getXs();
            float pointsY[] = touchState.getYs();
            float pressure[] = touchState.getPressures();
            int size = Math.min(touchState.getPointerCount(), 2);
            for (int i = 0; i < size; i++) {
                canvas.drawCircle(pointsX[i], pointsY[i], 20 * pressure[i] * 2, markerPaint);
            }
            if (size == 2) {
                markerPaint.setStrokeWidth(2);
                canvas.drawLine(pointsX[0], pointsY[0], pointsX[1], pointsY[1], markerPaint);
            }
        }
    }

    /**
     * Freehand mode consumes every event and skips gestures and stamps entirely. Only down, move
     * and up change the stroke, but every event redraws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (freeHandMode) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(motionEvent);
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke(motionEvent);
                    break;
            }
            invalidate();
            return true;
        } else {
            // Stamps are checked in list order, and the first unlocked one under the finger wins.
            // A locked stamp under the finger does not stop the search. A listener must be set
            // before a stamp can be hit.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                for (int i = 0; i < stamps.size(); i++) {
                    ImageSticker stamp = stamps.get(i);
                    if (stamp != null && stamp.containsPoint(x, y)) {
                        if (!stamp.locked) {
                            buttonClickListener.onStampClick(stampId,stamp.zOrder);
                            return true;
                        }
                    }
                }
            }
            // Presses that miss the stamps, and all later events, go to GestureHandler.
            return touchHandler.onTouchEvent(motionEvent);
        }
    }

    /**
     * Closes the path at the last recorded point, not at the up position. A copy of brushPaint is
     * stored so later brush changes leave this stroke as drawn.
     */
    private void finishStroke(MotionEvent motionEvent) {
        currentPath.lineTo(mX, mY);
        strokes.add(new StrokeItem(currentPath, brushSize, drawColor,new Paint(brushPaint)));
        currentPath = new Path();
    }

    /**
     * Each segment curves toward the midpoint, with the previous point as control. For example,
     * from (100,100) to (120,140) it ends at (110,120), which smooths jagged input.
     */
    private void extendStroke(MotionEvent motionEvent) {
        currentPath.quadTo(mX, mY, (motionEvent.getX() + mX) / 2, (motionEvent.getY() + mY) / 2);
        mX = motionEvent.getX();
        mY = motionEvent.getY();
    }

    /**
     * Clears the live path and anchors it at the press point, which extendStroke uses as its first
     * control point.
     */
    private void startStroke(MotionEvent motionEvent) {
        currentPath.reset();
        currentPath.moveTo(motionEvent.getX(), motionEvent.getY());
        mX = motionEvent.getX();
        mY = motionEvent.getY();
    }
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }


    public interface OnButtonClickListener {
        void onStampClick(int stampId, int position);
    }

    public interface TapListener {
        void onItemTapped(Object obj, GestureHandler.GestureState gestureState);
    }

    /**
     * Checks content types in a fixed priority, whatever the draw order: text stickers, then
     * bitmap stickers, then photos, then frozen overlays before flatten. Within each type it
     * searches newest first. Frozen StickerItems are never hit, and null means nothing is under
     * the touch.
     */
    @Override
    public Object findItemAt(GestureHandler.GestureState state) {
        float touchX = state.getX();
        float touchY = state.getY();
        int maxIndex = images.size() - 1;
        for (int i = maxIndex; i >= 0; i--) {
            Object obj = images.get(i);
            if (obj instanceof StickerItem && ((StickerItem) obj).containsPoint(touchX, touchY)) {
                return obj;
            }
        }
        for (int i = maxIndex; i >= 0; i--) {
            Object obj = images.get(i);
            if (obj instanceof BitmapSticker && ((BitmapSticker) obj).containsPoint(touchX, touchY)) {
                return obj;
            }
        }
        for (int i = maxIndex; i >= 0; i--) {
            Object obj = images.get(i);
            if (obj instanceof ImageOverlay) {
                if (((ImageOverlay) obj).containsPoint(touchX, touchY)) {
                    return obj;
                }
            }
        }
        if (!flattened) {
            for (int i = frozenItems.size() - 1; i >= 0; i--) {
                Object obj = frozenItems.get(i);
                if (obj instanceof ImageOverlay) {
                    if (((ImageOverlay) obj).containsPoint(touchX, touchY)) {
                        return obj;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the gesture state for the touch markers. A live item is moved to the end of images so
     * it draws last and is found first. Frozen items keep their place.
     */
    @Override
    public void bringItemToFront(Object obj, GestureHandler.GestureState state) {
        touchState.set(state);
        if (obj != null) {
            if (!frozenItems.contains(obj)) {
                images.remove(obj);
                images.add(obj);
            }
        }
        invalidate();
    }

    /**
     * Reads an item's current position, averaged scale, X and Y scales and rotation into the
     * transform. Each boolean from flags marks whether the value after it takes part. Anything
     * that is not a StickerItem or BitmapSticker must be an ImageOverlay.
     */
    @Override
    public void populateItemProperties(Object obj, ImageOverlay.Transform transform) {
        if (obj instanceof StickerItem) {
            StickerItem item = (StickerItem) obj;
            transform.setWithFlags(item.getPosX(), item.getPosY(), (flags & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2, (flags & 2) != 0, item.getScaleX(), item.getScaleY(), (flags & 1) != 0, item.getRotation());
        } else if (obj instanceof BitmapSticker) {
            BitmapSticker item = (BitmapSticker) obj;
            transform.setWithFlags(item.getPosX(), item.getPosY(), (flags & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2, (flags & 2) != 0, item.getScaleX(), item.getScaleY(), (flags & 1) != 0, item.getRotation());
        } else {
            ImageOverlay item = (ImageOverlay) obj;
            transform.setWithFlags(item.getPosX(), item.getPosY(), (flags & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2, (flags & 2) != 0, item.getScaleX(), item.getScaleY(), (flags & 1) != 0, item.getRotation());
        }
    }

    /**
     * An ImageOverlay may be one of the frozen overlays, so its stamps are re-centred after it
     * moves. The view is redrawn only if the item accepted the transform, and that result is
     * returned to GestureHandler.
     */
    @Override
    public boolean applyItemChange(Object obj, ImageOverlay.Transform transform, GestureHandler.GestureState state) {
        touchState.set(state);
        boolean valueUsed = false;
        if (obj instanceof ImageOverlay) {
            valueUsed = ((ImageOverlay) obj).applyTransform(transform);
            syncStampBounds();
        } else if (obj instanceof BitmapSticker) {
            valueUsed = ((BitmapSticker) obj).applyTransform(transform);
        } else {
            valueUsed = ((StickerItem) obj).applyTransform(transform);
        }
        if (valueUsed) {
            invalidate();
        }
        return valueUsed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Uses the same cover-and-centre fitting as onDraw, so clipRect is ready for placeStamps
     * before the next draw. It always returns 0.
     */
    public int setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
        if(bitmap != null){
            float ratio = bitmap.getWidth()* 1.0f /bitmap.getHeight() * 1.0f;
            // fit the page to the view width first
            float imageHeight = 1.0f*getWidth()/ratio;
            float imageWidth = 1.0f*getWidth() ;

            // get image position inside the image view
            pageBounds.left = 0;
            pageBounds.right = 0;
            pageBounds.top = (getHeight() - imageHeight) / 2;
            pageBounds.bottom = (getHeight() - imageHeight) / 2;
            if (imageHeight<1.0f*getHeight()) {
                imageHeight = 1.0f*getHeight();
                imageWidth = 1.0f*getHeight() * ratio;
                pageBounds.left = (getWidth() - imageWidth) / 2;
                pageBounds.right = (getWidth() - imageWidth) / 2;
                pageBounds.top = 0;
                pageBounds.bottom = 0;
            }

            clipRect = new Rect((int) (pageBounds.left), (int) (pageBounds.top), (int) (imageWidth+pageBounds.left), (int) (imageHeight+pageBounds.top));
        }

        return 0;
    }

    /**
     * Stores the bitmap that onDraw uses to build the stamps.
     */
    public void setStamp(int id, Bitmap stampBitmap, Point offset) {
        stampId  = id;
        this.stampBitmap = stampBitmap;
        this.stampOffset = offset;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    /**
     * Frozen overlays can be hit and dragged, but taps on them are not passed on. A tap listener
     * must be set.
     */
    @Override
    public void onItemTapped(Object object, GestureHandler.GestureState state) {
        if (!frozenItems.contains(object))
            tapListener.onItemTapped(object, state);
    }

    public void removeImage(Object obj) {
        images.remove(obj);
        invalidate();
    }

    /**
     * Index is a stamps position, that is zOrder minus one.
     */
    public void hideStamp(int index) {
        stamps.get(index).locked = true;
    }

    public void showStamp(int index) {
        stamps.get(index).locked = false;
    }

    private boolean freeHandMode;
    /**
     * While true, onTouchEvent draws strokes instead of moving items or reporting stamp taps.
     */
    public void setFreHandDrawMode(boolean isFreehand) {
        freeHandMode = isFreehand;

    }

    private int brushSize = 10;
    private int drawColor = Color.WHITE;

    /**
     * Changes the live path at once and each stroke finished later. Strokes already stored keep
     * their own paint copy.
     */
    public void setBrushSize(int frameBrushSize) {
        brushSize = frameBrushSize;
        brushPaint.setStrokeWidth(brushSize);
        invalidate();
    }

    public void setDrawColor(int frameColor) {
        drawColor = frameColor;
        brushPaint.setColor(drawColor);
        invalidate();
    }

    private float mX, mY;

    /**
     * After this, onDraw skips the page layer and the stamp creation until a new page is set.
     */
    public void releaseBitmap() {

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    private ArrayList<StrokeItem> redoStrokes;

    private Bitmap texture;

    public void setTexture(Bitmap res) {
        texture = res;
    }

    /**
     * When frozen overlays already exist, only their bitmap is swapped and placement is kept.
     * Otherwise one DST_OUT overlay is added per hole. A bitmap-sized rectangle is centred on the
     * hole in frame coordinates, scaled by clipRect width / frame width, and shifted to the page
     * origin. For example, frame width 2000 on a 1000px page gives scale 0.5: centre (800,600)
     * with a 400x300 bitmap becomes (300,225,500,375), and with clipRect at (-100,0) the final
     * rectangle is (200,225,400,375).
     */
    public void placeStamps(Bitmap bitmap, FrameData frameData) {
        if(frozenItems!=null && frozenItems.size()>0)
        {
            setItemBitmap(bitmap);
        }
        else {
            for (int i = 0; i < frameData.getHoles().size(); i++) {
                ImageOverlay ovBitmap = new ImageOverlay(bitmap, getResources());
                ovBitmap.setClipEnabled(false);
                ovBitmap.setPaint(eraserPaint);
                addFrozenItem(ovBitmap);

                float x = 0, y = 0;
                float scale;

                scale = (float) clipRect.width() / frameData.getWidth();
                x = clipRect.left;
                y = clipRect.top;
                Matrix scalingMatrix = new Matrix();
                scalingMatrix.setScale(scale, scale);
                FrameHole frameClip = frameData.getHoles().get(i);
                RectF dstRect = new RectF(frameClip.getCenterX() - bitmap.getWidth() / 2, frameClip.getCenterY() - bitmap.getHeight() / 2,
                        frameClip.getCenterX() + bitmap.getWidth() / 2, frameClip.getCenterY() + bitmap.getHeight() / 2);

                scalingMatrix.mapRect(dstRect); //transform the rect with the matrix
                dstRect.offset(x, y);

                updateLastFrozenItem(getContext(), dstRect);


            }
            invalidate();
            syncStampBounds();
        }

    }

    /**
     * Assumes that every frozen item is an ImageOverlay, which holds for those placeStamps
     * creates.
     */
    public void setItemBitmap(Bitmap bitmap) {
        if(frozenItems !=null && frozenItems.size()>0) {
            for (int i = 0; i < frozenItems.size(); i++) {
                ((ImageOverlay) frozenItems.get(i)).setBitmap(bitmap);
            }
        }
        invalidate();
    }

    /**
     * Returns the on-screen box of frozen overlay i and caches it. An out-of-range index returns
     * the last cached box, which is null if none was ever computed.
     */
    public RectF getItemRect(int i) {
        if(frozenItems != null && frozenItems.size()> i)
        {
            ImageOverlay obj = (ImageOverlay) frozenItems.get(i);
            pageRect = new RectF(obj.getLeft(), obj.getTop(), obj.getRight(), obj.getBottom());
            return pageRect;
        }
        else
        return pageRect;
    }

    private boolean flattened;
    // renders the whole view once into the page bitmap; frozen items are no longer drawn or hit afterwards
    public void flatten() {
        if (!flattened) {
            rendering = true;
            // The snapshot is the size of the view. In later draws its ratio matches the view, so
            // it maps 1:1 onto the view with no offset.
            Bitmap page = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
             draw(new Canvas(page));
            // The old page is recycled only after the snapshot is drawn, because that draw still
            // paints it.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = page;
            flattened = true;
            rendering = false;
        }

    }
    /**
     * Moves each stamp so its bounds centre lands on the position of the frozen overlay with the
     * same index. For example, a centre at (150,200) and an overlay at (300,260) give an offset of
     * (150,60). Extra frozen overlays beyond the stamp count are ignored, and nothing happens
     * after flatten.
     */
    private void syncStampBounds() {
        if (!flattened) {
            int frozen = frozenItems.size();
            for (int i = 0; i < frozen; i++){
                if (stamps.size() > i)
                    stamps.get(i).bounds.offset(((ImageOverlay) frozenItems.get(i)).getPosX() - stamps.get(i).bounds.centerX(),
                            ((ImageOverlay) frozenItems.get(i)).getPosY() - stamps.get(i).bounds.centerY());
            }
        }
    }
}
