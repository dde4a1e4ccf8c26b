/*
 * Renders an editable collage: a background bitmap fitted to cover a centred square clip, sticker
 * items, placeholder overlays outlined by a dashed path, and freehand brush strokes. onTouchEvent
 * handles each event in one mode: zoom mode pans and pinches the background, with onZoomTouch and
 * onScale keeping it over the clip; free-hand mode builds one Brush per stroke; otherwise touches
 * hit placeholders or select and transform stickers. setBackgroundBitmap must run after layout and
 * before zooming or placeholder drawing, since clipRect, imageRect and savedImageRect come from
 * it.
 */
package com.km.natureframes.shapecollagescreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brush.TextureBrush;
import com.km.drawonphotolib.brush.CrayonBrush;
import com.km.drawonphotolib.brush.DotsBrush;
import com.km.drawonphotolib.brush.FeltBrush;
import com.km.drawonphotolib.brush.MarkerBrush;
import com.km.drawonphotolib.brush.StampBrush;
import com.km.drawonphotolib.brush.PatternBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.SparkleBrush;
import com.km.drawonphotolib.brush.PencilBrush;
import com.km.natureframes.frames.ZoomTouchHandler;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.textoverimageview.ImageSticker;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.GestureHandler;

import java.util.ArrayList;
import java.util.List;

public class ShapeCollageView extends View implements
        ZoomTouchHandler.ZoomListener, GestureHandler.GestureListener {

    /**
     * Only the centre of this rectangle is used, to position the placeholder created in onDraw.
     */
    RectF placeholderBounds;

    private Paint dashPaint;

    /**
     * Outline drawn dashed over each unlocked placeholder, in view coordinates; it must be set
     * through setSvgPath before an unlocked placeholder is drawn.
     */
    private Path svgPath;

    private Bitmap backgroundBitmap;

    private Context context;

    /**
     * Where the background bitmap is drawn, in view coordinates; panning and zooming keep it
     * covering clipRect, so it may reach past the view edges.
     */
    private RectF imageRect;

    public Paint strokePaint;

    public Path currentPath;

    private ZoomTouchHandler zoomHelper;

    /**
     * Square with side min(width, height), centred in the view and computed in
     * setBackgroundBitmap; while it is null, onDraw draws without the outer clip.
     */
    private Rect clipRect;

    /**
     * Pointer position at the previous zoom-mode event, so each move pans by the change since that
     * event rather than since the press.
     */
    private float touchDownX;

    private float touchDownY;

    /**
     * Set by onScale and cleared on ACTION_UP; while it is true, moves do not pan, so a pinch is
     * not also taken as a drag.
     */
    private boolean zooming;

    private float zoomScale = 1.0F;

    private Bitmap placeholderBitmap;

    /**
     * Baseline for pinch scaling: onScale maps it by the handler's scale into imageRect, and it is
     * refreshed after every pan and on release.
     */
    private RectF savedImageRect;

    public ArrayList<com.km.natureframes.utils.ShapeInfo> shapes;

    private boolean zoomMode;

    /**
     * Ensures the placeholder is created only once across all draws.
     */
    private boolean placeholderAdded;

    Matrix matrix = new Matrix();

    /**
     * When true, onDraw neither creates nor draws placeholders; taps on them are still checked in
     * onTouchEvent against each placeholder's own flag.
     */
    public boolean locked = false;

    private OnTapListener tapListener;

    private OnButtonClickListener buttonClickListener;

    /**
     * Stickers in draw order: within each layer, later entries paint over earlier ones and are
     * hit-tested first.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    private GestureHandler touchHelper = new GestureHandler(this);

    /**
     * Copy of the latest gesture state, refreshed in bringItemToFront and applyItemChange and read
     * by drawGuides.
     */
    private GestureHandler.GestureState touchState = new GestureHandler.GestureState();

    private boolean showGuides = true;

    // Bit 1 enables rotation, bit 2 enables separate x/y scaling
    private int flags = 1;

    private Paint guidePaint = new Paint();

    public RectF tempRect = new RectF();

    /**
     * Filled only in onDraw; each entry's own locked flag hides it and disables its tap.
     */
    public ArrayList<ImageSticker> placeholders = new ArrayList<ImageSticker>();

    private boolean freeHandMode;

    private int drawColor = Color.WHITE;

    /**
     * Stroke width for strokePaint and the size given to each new freehand Brush; both
     * setBrushSize and setDrawingObject change it.
     */
    private int brushSize = 10;

    /**
     * brushColor through brushStyle are copied from the object passed to setDrawingObject and
     * applied to every Brush created on ACTION_DOWN.
     */
    private int brushColor;

    private float brushSoftness;

    private int brushDensity;

    private int brushStyle;

    /**
     * Finished strokes, drawn in list order above all stickers.
     */
    public List<com.km.drawonphotolib.brush.Brush> drawings = new ArrayList<com.km.drawonphotolib.brush.Brush>();

    /**
     * Stroke in progress; it is null between strokes unless setDrawingObject has set it.
     */
    private com.km.drawonphotolib.brush.Brush currentBrush;

    public interface OnTapListener {
        /**
         * gridID is always -1 when this is called from onItemTapped.
         */
        public void onTap(Object sticker, GestureHandler.GestureState state,
                          int gridID);
    }

    public interface OnButtonClickListener {
        /**
         * Receives the tapped placeholder's zOrder, which is 1 for the placeholder built in
         * onDraw.
         */
        public void onButtonClick(int bitmapIndex);
    }

    public ShapeCollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        init();
    }

    public ShapeCollageView(Context context) {
        this(context, null);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        init();
    }

    public ShapeCollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        init();
    }

    /**
     * Sets up strokePaint from the current brush size and draw colour, and creates the zoom
     * handler. A minimum scale of 0 leaves the cover check in onScale as the only limit on zooming
     * out.
     */
    private void init() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(drawColor);
        currentPath = new Path();
        shapes = new ArrayList<com.km.natureframes.utils.ShapeInfo>();
        zoomHelper = new ZoomTouchHandler(this);
        zoomHelper.setMinScale(0f);
    }

    public void setPlaceholder(RectF placeholderBounds, Bitmap placeholderBitmap) {
        this.placeholderBounds = placeholderBounds;
        this.placeholderBitmap = placeholderBitmap;
    }

    /**
     * Hides the placeholder at this list index and stops its taps. The list stays empty until an
     * unlocked draw after setPlaceholder and setBackgroundBitmap, so an earlier call throws
     * IndexOutOfBoundsException.
     */
    public void removePlaceholder(int overlayID) {
        placeholders.get(overlayID).locked = true;
    }

    /**
     * Undoes removePlaceholder, under the same index rule.
     */
    public void restorePlaceholder(int overlayID) {
        placeholders.get(overlayID).locked = false;
    }

    public void addImage(Object item) {
        items.add(item);
    }

    /**
     * Loads only the most recently added item and picks the overload from the arguments given:
     * with no rect it does a plain load, with a rect and a path a path-clipped load, and with a
     * rect alone a rect load. The clipRect parameter hides the field of the same name. An empty
     * item list makes get(size - 1) throw.
     */
    public void fitImageToShape(Context context, RectF clipRect, Path clipPath) {
        Resources res = context.getResources();

        int size = items.size();

        if (clipRect == null) {
            if (items.get(size - 1) instanceof ShapeBitmapSticker) {
                ((ShapeBitmapSticker) items.get(size - 1)).load(res);
            }
        } else  if (clipPath != null) {
            if (items.get(size - 1) instanceof ShapeBitmapSticker) {
                ((ShapeBitmapSticker) items.get(size - 1)).load(res, clipRect, clipPath);
            }
        } else {
            if (items.get(size - 1) instanceof BitmapSticker) {
                ((BitmapSticker) items.get(size - 1)).load(res, clipRect);
            } else if (items.get(size - 1) instanceof ShapeBitmapSticker) {
                ((ShapeBitmapSticker) items.get(size - 1)).load(res, clipRect);
            }
        }

    }

    /**
     * Only acts when newestOnly is true, and then only on the last item. The position reaches
     * PhotoSticker items only. The list must not be empty.
     */
    public void arrangeImages(Context context, boolean newestOnly,
                                 int[] position) {
        Resources res = context.getResources();

        int size = items.size();

        if (newestOnly) {
            if (items.get(size - 1) instanceof ShapeBitmapSticker) {
                ((ShapeBitmapSticker) items.get(size - 1)).load(res);
            } else if (items.get(size - 1) instanceof PhotoSticker) {
                ((PhotoSticker) items.get(size - 1)).placeTopLeftAt(res, position);
            }
        }

    }

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw order, bottom to top: background image, non-foreground shape stickers, placeholders
        // with their dashed outline, foreground shape stickers, finished strokes, the stroke in
        // progress, and touch guides drawn outside the clip.
        int size = items.size();
        // The outer clip exists only once setBackgroundBitmap has run; it keeps stickers,
        // placeholders and strokes inside the square.
        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
        }

        // A non-null background means setBackgroundBitmap also set clipRect, so the inner clip
        // always receives a rectangle.
        if (backgroundBitmap != null) {
            canvas.save();
            canvas.clipRect(clipRect);
            // A null source rectangle draws the whole bitmap stretched into imageRect, which can
            // be larger than the clip after zooming.
            canvas.drawBitmap(backgroundBitmap, null, imageRect, null);
            canvas.restore();
        }

        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof ShapeBitmapSticker) {
                if (!((ShapeBitmapSticker) items.get(i))
                        .isForeground())
                    ((ShapeBitmapSticker) items.get(i))
                            .draw(canvas);
            } else if (items.get(i) instanceof PhotoSticker) {
                ((PhotoSticker) items.get(i)).draw(canvas);
            }
        }
        if (!locked) {
            if (!placeholderAdded) {
                // The placeholder is created once, on the first unlocked draw after
                // setPlaceholder() and setBackgroundBitmap(). It is centred on placeholderBounds and
                // scaled so the background bitmap's width maps onto the clip square, e.g. 600 px
                // clip / 1200 px bitmap = 0.5.
                if (placeholderBounds != null && backgroundBitmap != null) {

                    float centerX = placeholderBounds.centerX();
                    float centerY = placeholderBounds.centerY();

                    float scale = (float)clipRect.width() / backgroundBitmap.getWidth();

                    ImageSticker placeholder = new ImageSticker(placeholderBitmap, centerX, centerY, scale);
                    // This zOrder is the value onTouchEvent passes to the button listener when the
                    // placeholder is tapped.
                    placeholder.zOrder = 1;
                    placeholder.index = 1;
                    placeholders.add(placeholder);
                    placeholderAdded = true;
                }
            }

            // The dash paint is rebuilt on every unlocked draw: 5 px wide, white, with 10 px
            // dashes and 5 px gaps.
            dashPaint = new Paint();
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setAntiAlias(true);
            dashPaint.setStrokeWidth(5f);
            dashPaint.setColor(Color.WHITE);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{10,
                    5}, 0));

            if (!locked) {
                for (int i = 0; i < placeholders.size(); i++) {
                    if (!placeholders.get(i).locked) {
                        placeholders.get(i).draw(canvas);
                        // The same svgPath outline is drawn once for each unlocked placeholder,
                        // with no transform applied per placeholder.
                        canvas.drawPath(svgPath, dashPaint);
                    }
                }
            }
        }

        for (int i = 0; i < size; i++) {
            if (items.get(i) instanceof ShapeBitmapSticker) {
                if (((ShapeBitmapSticker) items.get(i))
                        .isForeground()) {
                    ((ShapeBitmapSticker) items.get(i))
                            .draw(canvas);
                }
            } else if (items.get(i) instanceof PhotoSticker) {
                ((PhotoSticker) items.get(i)).draw(canvas);
            }
        }
        // Finished strokes go above every sticker, and the stroke in progress goes on top of them.
        for (com.km.drawonphotolib.brush.Brush drawing : drawings) {
            drawing.draw(canvas);
        }

        if (currentBrush != null) {
            currentBrush.draw(canvas);
        }
        if (clipRect != null) {
            canvas.restore();
        }

        if (showGuides)
            drawGuides(canvas);
    }

    /**
     * Draws only while the stored gesture is down: a circle of radius 40 times the pressure at
     * each of up to two pointers, so a pressure of 0.5 gives 20 px, plus a line joining two
     * pointers.
     */
    private void drawGuides(Canvas canvas) {
        if (touchState.isDown()) {
            guidePaint.setColor(0xff00ff00);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] x = touchState.getXs(), y = touchState.getYs(), s = touchState
                    .getPressures();

            int n = Math.min(touchState.getPointerCount(), 2);

            for (int i = 0; i < n; i++) {
                canvas.drawCircle(x[i], y[i], 20.0f * s[i] * 2, guidePaint);
            }

            if (n == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // zoomMode is checked first, so free-hand drawing works only while zoom is off.
        if (zoomMode) {
            // The zoom handler sees the event first, so onScale can set zooming before onZoomTouch
            // decides whether to pan.
            zoomHelper.onTouchEvent(event);
            onZoomTouch(event);
            return true;
        } else if (freeHandMode) {

            // getAction() is compared without masking, so down and up events from secondary
            // pointers match no case and only cause a redraw.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Each press starts a new Brush of brushStyle with the copied colour and size.
                    // Soft brushes also get softness; spray, dots, scatter, sparkle and stamp
                    // brushes get density; pattern and texture brushes get the view size. If no
                    // style matches, currentBrush keeps its old value, which is null after a
                    // finished stroke, so the gesture draws nothing.
                    if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.PEN) {

                        currentBrush = new PenBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.MARKER) {
                        currentBrush = new MarkerBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.PENCIL) {
                        currentBrush = new PencilBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.CRAYON) {
                        currentBrush = new CrayonBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.PATTERN) {
                        currentBrush = new PatternBrush(getWidth(),
                                getHeight());

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.TEXTURE) {
                        currentBrush = new TextureBrush(getWidth(),
                                getHeight());

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SOFT) {
                        currentBrush = new com.km.drawonphotolib.brush.SoftBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setSoftness(brushSoftness);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.CHALK) {
                        currentBrush = new com.km.drawonphotolib.brush.ChalkBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.INK) {

                        currentBrush = new com.km.drawonphotolib.brush.InkBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.HIGHLIGHTER) {

                        currentBrush = new com.km.drawonphotolib.brush.HighlighterBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.CALLIGRAPHY) {
                        currentBrush = new com.km.drawonphotolib.brush.CalligraphyBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.CHARCOAL) {
                        currentBrush = new com.km.drawonphotolib.brush.CharcoalBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.FELT) {

                        currentBrush = new FeltBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SPRAY) {
                        currentBrush = new com.km.drawonphotolib.brush.SprayBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.DOTS) {
                        currentBrush = new DotsBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SCATTER) {
                        currentBrush = new com.km.drawonphotolib.brush.ScatterBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.SPARKLE) {
                        currentBrush = new SparkleBrush();

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.handleTouch(event);

                    } else if (brushStyle == com.km.drawonphotolib.brushstyles.BrushStyles.STAMP) {
                        currentBrush = new StampBrush(context);

                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.setDensity(brushDensity);
                        currentBrush.setStrokeCap(Paint.Cap.ROUND);
                        currentBrush.handleTouch(event);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    // Moves with no brush, for example after an unmatched style, are ignored.
                    if (currentBrush != null)
                        currentBrush.handleTouch(event);

                    break;

                case MotionEvent.ACTION_UP:

                    if (currentBrush != null) {
                        // The finished brush moves into drawings and currentBrush is cleared, so
                        // onDraw paints the stroke only once, from the list.
                        drawings.add(currentBrush);
                        currentBrush.handleTouch(event);
                        currentBrush = null;
                    }

                    break;

            }
            invalidate();

        } else {

            // Placeholders are hit-tested only on press, in list order. The first unlocked
            // placeholder containing the point consumes the event, so buttonClickListener must be
            // set before then.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                float x = event.getX();
                float y = event.getY();

                for (int i = 0; i < placeholders.size(); i++) {

                    ImageSticker overlay = placeholders.get(i);
                    if (overlay != null) {
                        if (overlay.containsPoint(x, y) && !overlay.locked) {
                            buttonClickListener.onButtonClick(overlay.zOrder);
                            return true;
                        }
                    }
                }
            }

            // All other events go to GestureHandler, which calls back findItemAt,
            // bringItemToFront, populateItemProperties, applyItemChange and onItemTapped.
            return touchHelper.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Needs setBackgroundBitmap to have run, because it moves imageRect against clipRect and
     * savedImageRect.
     */
    private void onZoomTouch(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!zooming) {

                    // Each axis moves separately and is undone if the background would stop
                    // covering the clip square, so a drag can still slide along an edge. With the
                    // clip's left at 0 and the image's left at -50, an 80 px drag to the right
                    // puts the image's left at 30 and uncovers the clip, so x is reverted while y
                    // can still move.
                    imageRect.offset(event.getX() - touchDownX, 0);

                    if (!imageRect.contains(clipRect.left, clipRect.top,
                            clipRect.right, clipRect.bottom)) {
                        imageRect.offset(touchDownX - event.getX(), 0);
                    }

                    imageRect.offset(0, event.getY() - touchDownY);

                    if (!imageRect.contains(clipRect.left, clipRect.top,
                            clipRect.right, clipRect.bottom)) {
                        imageRect.offset(0, touchDownY - event.getY());
                    }
                    // Saving the panned rect makes the next pinch scale from where the image now
                    // sits.
                    savedImageRect.set(imageRect);

                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                savedImageRect.set(imageRect);
                zooming = false;
                // Resetting the handler to 1 makes the next pinch's scale apply to savedImageRect
                // afresh instead of on top of the previous pinch.
                zoomHelper.setScale(1.0f);

                break;
            default:
                break;
        }
        invalidate();
    }


    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Hit-tests in two passes, each from the end of the list so the topmost item is tried first.
     * The first pass checks foreground shape stickers and photo stickers; the second checks
     * background shape stickers and BitmapStickers. A foreground sticker therefore wins even when
     * it sits earlier in the list; null means nothing was hit.
     */
    @Override
    public Object findItemAt(GestureHandler.GestureState state) {
        float x = state.getX();
        float y = state.getY();

        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ShapeBitmapSticker) {
                ShapeBitmapSticker sticker = (ShapeBitmapSticker) item;
                if (sticker.isForeground() && sticker.containsPoint(x, y)) {
                    return item;
                }
            } else if (item instanceof PhotoSticker) {
                PhotoSticker photoSticker = (PhotoSticker) item;
                if (photoSticker.containsPoint(x, y)) {
                    return item;
                }
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ShapeBitmapSticker
                    && !((ShapeBitmapSticker) item)
                    .isForeground()) {
                if (((ShapeBitmapSticker) item)
                        .containsPoint(x, y))
                    return item;
            } else if (item instanceof BitmapSticker) {
                if (((BitmapSticker) item).containsPoint(x, y))
                    return item;
            }
        }
        return null;
    }

    @Override
    public void bringItemToFront(Object sticker, GestureHandler.GestureState state) {
        touchState.set(state);
        // Only shape stickers move to the end of the list, so they draw last within their layer
        // and are found first; other items keep their place, though the guides still update.
        if (sticker != null && sticker instanceof ShapeBitmapSticker) {
            items.remove(sticker);
            items.add(sticker);
        }
        invalidate();
    }

    @Override
    public void populateItemProperties(Object item, ImageOverlay.Transform v) {
        // Copies the sticker's position, scale and rotation into the transform. Uniform scaling
        // uses the mean of the two scales, so 1.2 and 0.8 give 1.0. With flags at 1, scaling is
        // uniform and rotation is on.
        if (item instanceof ShapeBitmapSticker) {
            ShapeBitmapSticker sticker = (ShapeBitmapSticker) item;
            v.setWithFlags(sticker.getPosX(), sticker.getPosY(),
                    (flags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    (flags & 2) != 0, sticker.getScaleX(),
                    sticker.getScaleY(), (flags & 1) != 0,
                    sticker.getRotation());
        } else if (item instanceof PhotoSticker) {
            PhotoSticker sticker = (PhotoSticker) item;
            v.setWithFlags(sticker.getPosX(), sticker.getPosY(),
                    (flags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    (flags & 2) != 0, sticker.getScaleX(),
                    sticker.getScaleY(), (flags & 1) != 0,
                    sticker.getRotation());
        } else if (item instanceof BitmapSticker) {
            BitmapSticker sticker = (BitmapSticker) item;
            v.setWithFlags(sticker.getPosX(), sticker.getPosY(),
                    (flags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    (flags & 2) != 0, sticker.getScaleX(),
                    sticker.getScaleY(), (flags & 1) != 0,
                    sticker.getRotation());
        }
    }

    @Override
    public boolean applyItemChange(Object item, ImageOverlay.Transform v, GestureHandler.GestureState state) {
        touchState.set(state);
        boolean applied = false;
        if (item instanceof ShapeBitmapSticker) {
            applied = ((ShapeBitmapSticker) item).applyTransform(v);
        } else if (item instanceof PhotoSticker) {
            applied = ((PhotoSticker) item).applyTransform(v);
        } else if (item instanceof BitmapSticker) {
            applied = ((BitmapSticker) item).applyTransform(v);
        }
        // Redraws only when the sticker accepted the transform, and passes that result back to the
        // caller.
        if (applied) {
            invalidate();
        }
        return applied;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect drawing and
     * hit-testing.
     */
    public ArrayList<Object> getImages() {
        return items;
    }

    @Override
    public void onItemTapped(Object sticker, GestureHandler.GestureState state) {
        if (tapListener != null)
            tapListener.onTap(sticker, state, -1);
    }

    public void removeImage(Object item) {
        // ArrayList.remove(Object) removes the first equal entry and does nothing if there is
        // none.
        items.remove(item);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycles the background, so the bitmap given to setBackgroundBitmap must not be used
        // after detach; the background stays empty until setBackgroundBitmap is called again.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    public void setFreHandDrawMode(boolean freeHandMode) {
        // Takes effect only while zoom mode is off.
        this.freeHandMode = freeHandMode;
    }

    public void setBrushSize(int size) {
        // This also becomes the size of the next freehand Brush created on a press.
        brushSize = size;
        strokePaint.setStrokeWidth(brushSize);
        invalidate();
    }

    /**
     * Changes only strokePaint; new freehand strokes take their colour from brushColor, which only
     * setDrawingObject sets.
     */
    public void setDrawColor(int color) {
        this.drawColor = color;
        strokePaint.setColor(drawColor);
        invalidate();
    }

    public void setSvgPath(Path clipPath) {
        this.svgPath = clipPath;

    }

    /**
     * While this is on, every touch pans or pinches the background, so setBackgroundBitmap must
     * have run first.
     */
    public void setZoomBackground(boolean isZoom) {
        this.zoomMode = isZoom;
    }

    public boolean isZoomMode() {
        return zoomMode;
    }

    /**
     * Uses the current view size, so it must be called after layout. A 1080x1920 view gives the
     * clip (0,420)-(1080,1500); a 2000x1000 bitmap then gets imageRect (-540,420)-(1620,1500),
     * which covers the square and is cropped at the sides. It also resets the zoom baseline and
     * scale.
     */
    public void setBackgroundBitmap(Bitmap background) {
        backgroundBitmap = background;
        Rect r = new Rect(0, 0, backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight());
        clipRect = getSquareRectCenterOfScreen();
        imageRect = fitRectInside(r, clipRect);
        savedImageRect = new RectF(imageRect);
        zoomScale = 1.0f;
        zoomHelper.setScale(zoomScale);

    }

    /**
     * Returns a rect with targetRect's aspect ratio that covers drawRect, centred on it. It first
     * matches drawRect's height, and if the result is narrower than drawRect it matches the width
     * instead. A 1000x2000 target in a 1080 square first gives 540x1080, which is too narrow, so
     * it becomes 1080x2160.
     */
    private RectF fitRectInside(Rect targetRect, Rect drawRect) {
        float targetRatio = (float) targetRect.width()
                / (float) targetRect.height();
        int innerRectWidth = (int) (drawRect.height() * targetRatio);
        int innerRectHeight = drawRect.height();
        if (drawRect.width() > innerRectWidth) {
            targetRatio = (float) targetRect.height()
                    / (float) targetRect.width();
            innerRectHeight = (int) (drawRect.width() * targetRatio);
            innerRectWidth = drawRect.width();
        }
        RectF temp = new RectF(0, 0, innerRectWidth, innerRectHeight);
        temp.offsetTo(drawRect.centerX() - temp.centerX(),
                drawRect.centerY() - temp.centerY());
        return temp;
    }

    /**
     * The side is the smaller view dimension, so the square spans the full width in portrait and
     * the full height in landscape.
     */
    private Rect getSquareRectCenterOfScreen() {

        Rect r = null;
        if (getWidth() < getHeight()) {
            r = new Rect(0, 0, getWidth(), getWidth());
            r.offsetTo(getWidth() / 2 - r.centerX(),
                    getHeight() / 2 - r.centerY());
        } else {
            r = new Rect(0, 0, getHeight(), getHeight());
            r.offsetTo(getWidth() / 2 - r.centerX(),
                    getHeight() / 2 - r.centerY());
        }
        return r;
    }

    /*------------------------- Zoom Helper Callbacks ----------------------*/

    @Override
    public void onScale(ZoomTouchHandler handler) {
        // Scales savedImageRect about its centre by the handler's total scale into imageRect, and
        // restores the previous rect if the result would no longer cover the clip square. A
        // 1080-wide saved rect over a 1080 clip at scale 0.9 would be 972 wide, so that change is
        // refused.
        zooming = true;
        float left = imageRect.left;
        float top = imageRect.top;
        float right = imageRect.right;
        float bottom = imageRect.bottom;
        zoomScale = handler.getScale();
        matrix.reset();
        matrix.postScale(zoomScale, zoomScale, savedImageRect.centerX(),
                savedImageRect.centerY());
        matrix.mapRect(imageRect, savedImageRect);
        if (!imageRect.contains(clipRect.left, clipRect.top, clipRect.right,
                clipRect.bottom)) {
            imageRect.set(left, top, right, bottom);
        }

        invalidate();
    }

    /**
     * obj must be a Brush. Its colour, size, softness, density and style are copied for every
     * later stroke, and it also becomes currentBrush, so onDraw shows it until the next press
     * replaces it.
     */
    public void setDrawingObject(Object obj) {
        currentBrush = (com.km.drawonphotolib.brush.Brush) obj;
        brushColor = currentBrush.getColor();
        brushSize = currentBrush.getSize();
        brushSoftness = currentBrush.getSoftness();
        brushDensity = currentBrush.getDensity();
        brushStyle = currentBrush.getStyle();

    }

}
