/*
 * Draws a cover editor. A background bitmap is stretched over the whole view, then a mixed list of
 * ImageOverlay, StickerItem and BitmapSticker items is drawn, then freehand brush strokes, with
 * touch guides on top. freHandDrawMode chooses where touch goes: in draw mode onTouchEvent builds
 * a Brush for the current style on each press and keeps it in strokes when the finger lifts.
 * Otherwise events go to a GestureHandler, which calls back findItemAt, bringItemToFront,
 * populateItemProperties, applyItemChange and onItemTapped to pick, move, scale and rotate items.
 * imageItems is the one list shared by drawing, hit testing and placement, and its order decides
 * which item is on top within each item type.
 */
package com.km.natureframes.fbcover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.AirBrush;
import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DashBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.FurBrush;
import com.km.drawonphotolib.brushes.GradientBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.OutlineBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.TextureBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushstyles.BrushStyle;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.textoverimageview.ImageOverlay.Transform;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.GestureHandler.GestureListener;
import com.km.natureframes.utils.GestureHandler.GestureState;
import com.km.natureframes.utils.StickerItem;
import com.km.natureframes.utils.StrokeItem;

import java.util.ArrayList;
import java.util.List;

public class ViewFacebookCover extends View implements GestureListener {

    /**
     * Holds ImageOverlay, StickerItem and BitmapSticker objects together, so every use checks the
     * type first; later entries are treated as nearer the front.
     */
    private ArrayList<Object> imageItems = new ArrayList<Object>();

    private Bitmap texture;
    /**
     * Receives touch events whenever freehand mode is off and reports back through the
     * GestureListener methods of this view.
     */
    private GestureHandler gestureHandler = new GestureHandler(this);
    /**
     * Copy of the latest gesture state, set in bringItemToFront and applyItemChange; drawGuides
     * reads it for the finger markers.
     */
    private GestureState touchPoint = new GestureState();
    private boolean showGuides = true;
    /**
     * Only read here, in populateItemProperties. With the value 1, bit 2 is clear and bit 1 is
     * set, so each transform gets the flags true, false, true.
     */
    private int flipFlags = 1;
    private Paint guidePaint = new Paint();
    /**
     * Recomputed on each draw while a texture is set; the texture itself is drawn into drawRect,
     * not into these bounds.
     */
    public RectF imageBounds = new RectF();
    private OnTapListener tapListener;
    private boolean freHandDrawMode;
    public Paint brushPaint;
    private int drawColor = Color.WHITE;
    public Path brushPath;
    private int brushSize = 10;
    private ArrayList<StrokeItem> sprites;
    /**
     * Finished brush strokes, drawn in the order they were added, after every item.
     */
    public List<Brush> strokes = new ArrayList<Brush>();
    public boolean shapeSelected = false;
    private Context context;
    boolean dirty = false;
    /**
     * Stays null until onDraw runs with a texture, then covers the whole view; applyFrame uses it
     * to keep random placement inside the view.
     */
    private Rect drawRect = null;
    /**
     * The stroke in progress. It is created on ACTION_DOWN, fed moves, moved into strokes on
     * ACTION_UP and dropped on ACTION_CANCEL.
     */
    private Brush drawingBrush;
    private int strokeColor;
    private float brushHardness;
    private int brushDensity;

    /**
     * Compared against the BrushStyle constants on each ACTION_DOWN to pick which Brush class to
     * build.
     */
    private int brushStyle;

    public ViewFacebookCover(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Layer types exist only from API 11, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        brushPaint = new Paint();
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setColor(drawColor);
        brushPath = new Path();
        sprites = new ArrayList<StrokeItem>();
        strokes.clear();
    }

    public ViewFacebookCover(Context context) {
        // Both shorter constructors chain to the three-argument one, so the paint, path and lists
        // are set up the same way whichever is used.
        this(context, null);
    }

    public ViewFacebookCover(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public interface OnTapListener {
        public void onTap(Object sticker, GestureState touchState);
    }

    public void addItem(Object imageItem) {
        imageItems.add(imageItem);
    }

    /**
     * Acts only on the last item and needs a non-empty list. With no destRect, only an
     * ImageOverlay is placed, inside drawRect once onDraw has set it and anywhere otherwise. With
     * a destRect, a last item that is not an ImageOverlay must be a StickerItem to pass the cast.
     */
    public void applyFrame(Context context, RectF destRect) {
        Resources res = context.getResources();
        int count = imageItems.size();
        if (destRect == null) {
            if (imageItems.get(count - 1) instanceof ImageOverlay) {
                Log.e("ViewFacebookCover", "Image size:" + count);
                if (drawRect != null) {
                    ((ImageOverlay) imageItems.get(count - 1)).placeRandomlyInRect(res, drawRect);
                } else
                    ((ImageOverlay) imageItems.get(count - 1)).placeRandomly(res);
            }
        } else {
            if (imageItems.get(count - 1) instanceof ImageOverlay) {
                ((ImageOverlay) imageItems.get(count - 1)).placeInBounds(res, destRect, true);
            } else {
                ((StickerItem) imageItems.get(count - 1)).placeInBounds(res, destRect);
            }
        }
    }

    /**
     * With lastOnly, only the last item is changed, and only if it is a BitmapSticker. Otherwise
     * the position goes to the item just before the first flagged item, or before the last item; at
     * index 0 the item itself is used. Only a BitmapSticker target takes the position; a StickerItem
     * target is left as it is, and any item that is neither throws in the cast.
     */
    public void placeStickerAt(Context context, boolean lastOnly, int[] position) {
        Resources res = context.getResources();
        int count = imageItems.size();
        if (lastOnly) {
            // The list must not be empty here, since index count - 1 is read directly.
            if (imageItems.get(count - 1) instanceof BitmapSticker) {
                ((BitmapSticker) imageItems.get(count - 1)).placeTopLeftAt(res, position);
            }
        } else {

            // Apply to the item before the first flagged item, or before the last item.
            for (int i = 0; i < imageItems.size(); i++) {
                // Example: items A and B are BitmapStickers and C is a StickerItem, none selected.
                // At i = 2, C is the last item, so index becomes 1 and B takes the position.
                int index = i;
                if (imageItems.get(i) instanceof BitmapSticker) {
                    if (((BitmapSticker) imageItems.get(i)).isSelected() || imageItems.size() == i + 1) {
                        if (i == 0) {
                        } else {
                            index = i - 1;
                        }
                        if (imageItems.get(index) instanceof BitmapSticker)
                            ((BitmapSticker) imageItems.get(index)).placeTopLeftAt(res, position);
                        break;
                    }
                } else if (((StickerItem) imageItems.get(i)).isSelected() || imageItems.size() == i + 1) {
                    if (i == 0) {
                    } else {
                        index = i - 1;
                    }
                    if (imageItems.get(index) instanceof BitmapSticker)
                        ((BitmapSticker) imageItems.get(index)).placeTopLeftAt(res, position);
                    break;
                }

            }
        }
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    /**
     * Releases each item by its type but leaves every entry in imageItems; callers that want an
     * empty canvas must also remove them.
     */
    public void resetItems() {
        int count = imageItems.size();
        for (int i = 0; i < count; i++) {
            if (imageItems.get(i) instanceof ImageOverlay) {
                ((ImageOverlay) imageItems.get(i)).release();
            } else if (imageItems.get(i) instanceof BitmapSticker) {
                ((BitmapSticker) imageItems.get(i)).release();
            } else if (imageItems.get(i) instanceof StickerItem) {
                ((StickerItem) imageItems.get(i)).release();
            }
        }
    }

    public void resetOverlay(ImageOverlay overlay) {
        overlay.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (texture != null) {

            // Width over height of the texture; an 800 by 300 texture gives 2.667, so on a 1080
            // pixel wide view the fitted height is 405.
            float aspectWidth = texture.getWidth() * 1.f / texture.getHeight() * 1.f;
            float desiredHeight = getWidth() * 1.f / aspectWidth;

            imageBounds.top = (getHeight() - desiredHeight) / 2;
            imageBounds.bottom = (getHeight() - desiredHeight) / 2;
            // When the fitted height is taller than the view, imageBounds spans the full width,
            // with top and bottom at 0.
            if (desiredHeight > getHeight() * 1.f) {
                imageBounds.left = 0;
                imageBounds.right = getWidth();
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }
            drawRect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(texture, null, drawRect, null);
        }

        // All ImageOverlays are drawn before any sticker, so an overlay stays below every sticker
        // whatever its place in the list. A failing overlay is logged and skipped so the rest
        // still draw.
        int count = imageItems.size();
        for (int i = 0; i < count; i++) {
            try {
                if (imageItems.get(i) instanceof ImageOverlay) {
                    ((ImageOverlay) imageItems.get(i)).draw(canvas);
                }
            } catch (Exception e) {
                Log.v("KM", "Error drawing");
            }
        }

        for (int i = 0; i < count; i++) {
            if (imageItems.get(i) instanceof StickerItem) {
                ((StickerItem) imageItems.get(i)).draw(canvas);
            } else if (imageItems.get(i) instanceof BitmapSticker) {
                ((BitmapSticker) imageItems.get(i)).draw(canvas);
            }
        }
        // Strokes are drawn after all items, so drawing always covers stickers and overlays.
        for (Brush stroke : strokes) {
            stroke.draw(canvas);
        }
        if (drawingBrush != null) {
            drawingBrush.draw(canvas);
        }
        if (showGuides) {
            drawGuides(canvas);
        }
    }

    private void drawGuides(Canvas canvas) {
        // Shows a circle for each of the first two pointers while a finger is down, with radius
        // pressure times 40; pressure 0.5 gives 20 pixels. With two pointers, a line joins them.
        if (touchPoint.isDown()) {
            guidePaint.setColor(0xff00ff00);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);

            float[] xs = touchPoint.getXs();
            float[] ys = touchPoint.getYs();
            float[] rs = touchPoint.getPressures();
            int count = Math.min(touchPoint.getPointerCount(), 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(xs[i], ys[i], rs[i] * 20 * 2, guidePaint);
            }

            if (count == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (freHandDrawMode) {
            // getAction() is compared unmasked, so second-pointer actions match no case here and
            // only trigger a redraw.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press builds a fresh brush from the current colour and size. Air also
                    // takes hardness; spray, fur, sketch, web and texture take density; gradient
                    // and blur take the view size. An unknown style leaves drawingBrush unchanged.
                    if (brushStyle == BrushStyle.PEN) {
                        drawingBrush = new PenBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.MARKER) {
                        drawingBrush = new MarkerBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.NEON) {
                        drawingBrush = new NeonBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.HIGHLIGHTER) {
                        drawingBrush = new HighlighterBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.GRADIENT) {
                        drawingBrush = new GradientBrush(getWidth(), getHeight());
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.BLUR) {
                        drawingBrush = new BlurBrush(getWidth(), getHeight());
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.AIR) {
                        drawingBrush = new AirBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setHardness(brushHardness);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.CRAYON) {
                        drawingBrush = new CrayonBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.CHALK) {
                        drawingBrush = new ChalkBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.DASH) {
                        drawingBrush = new DashBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.DOT) {
                        drawingBrush = new DotBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.OUTLINE) {
                        drawingBrush = new OutlineBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.CALLIGRAPHY) {
                        drawingBrush = new CalligraphyBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.SPRAY) {
                        drawingBrush = new SprayBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.FUR) {
                        drawingBrush = new FurBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.SKETCH) {
                        drawingBrush = new SketchBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.WEB) {
                        drawingBrush = new WebBrush();
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(e);
                    } else if (brushStyle == BrushStyle.TEXTURE) {
                        drawingBrush = new TextureBrush(context);
                        drawingBrush.setColor(strokeColor);
                        drawingBrush.setSize((float) brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.setStrokeCap(Paint.Cap.ROUND);
                        drawingBrush.onTouch(e);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (drawingBrush != null)
                        drawingBrush.onTouch(e);
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawingBrush != null) {
                        // The brush is stored before it gets the lift event, and the field is
                        // cleared so the next press starts a new stroke.
                        strokes.add(drawingBrush);
                        drawingBrush.onTouch(e);
                        drawingBrush = null;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    drawingBrush = null;
                    break;
            }
            invalidate();
            // Freehand mode consumes every event, so items cannot be moved while drawing.
            return true;
        }

        return gestureHandler.onTouchEvent(e);
    }

    @Override
    public Object findItemAt(GestureState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        for (int i = imageItems.size() - 1; i >= 0; i--) {
            Object item = imageItems.get(i);
            if (item instanceof StickerItem) {
                if (((StickerItem) item).containsPoint(x, y))
                    return item;
            } else if (item instanceof BitmapSticker) {
                if (((BitmapSticker) item).containsPoint(x, y))
                    return item;
            }
        }
        for (int i = imageItems.size() - 1; i >= 0; i--) {
            Object item = imageItems.get(i);
            if (item instanceof ImageOverlay) {
                if (((ImageOverlay) item).containsPoint(x, y))
                    return item;
            }

        }
        return null;
    }

    @Override
    public void bringItemToFront(Object sticker, GestureState touchState) {
        touchPoint.set(touchState);
        if (sticker != null) {
            imageItems.remove(sticker);
            imageItems.add(sticker);
        }
        invalidate();
    }

    @Override
    public void populateItemProperties(Object sticker, Transform t) {
        if (sticker instanceof StickerItem) {
            StickerItem item = (StickerItem) sticker;
            t.setWithFlags(item.getPosX(), item.getPosY(), (flipFlags & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2,
                    (flipFlags & 2) != 0, item.getScaleX(), item.getScaleY(), (flipFlags & 1) != 0, item.getRotation());
        } else if (sticker instanceof BitmapSticker) {
            BitmapSticker item = (BitmapSticker) sticker;
            t.setWithFlags(item.getPosX(), item.getPosY(), (flipFlags & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2,
                    (flipFlags & 2) != 0, item.getScaleX(), item.getScaleY(), (flipFlags & 1) != 0, item.getRotation());

        } else {
            ImageOverlay item = (ImageOverlay) sticker;
            t.setWithFlags(item.getPosX(), item.getPosY(), (flipFlags & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2,
                    (flipFlags & 2) != 0, item.getScaleX(), item.getScaleY(), (flipFlags & 1) != 0, item.getRotation());
        }
    }

    @Override
    public boolean applyItemChange(Object object, Transform t, GestureState touchState) {
        touchPoint.set(touchState);
        boolean success;
        if (object instanceof BitmapSticker) {
            success = ((BitmapSticker) object).applyTransform(t);
        } else if (object instanceof ImageOverlay) {
            success = ((ImageOverlay) object).applyTransform(t);
        } else {
            success = ((StickerItem) object).applyTransform(t);
        }
        // Redraws only when the item accepted the transform; the result goes back to the gesture
        // handler.
        if (success) {
            invalidate();
        }
        return success;
    }

    public ArrayList<Object> getImages() {
        // Returns the view's own list, not a copy, so changes made by callers change what is
        // drawn.
        return imageItems;
    }

    /**
     * True as soon as any ImageOverlay or BitmapSticker is found; a list holding only StickerItems
     * gives false.
     */
    public boolean hasBitmapItems() {
        boolean result = false;
        for (Object item : imageItems) {
            if (item instanceof ImageOverlay) {
                result = true;
                break;
            } else if (item instanceof BitmapSticker) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setTexture(Bitmap texture) {
        // Does not redraw; the new background shows on the next invalidate.
        this.texture = texture;
    }

    public Bitmap getTexture() {
        return this.texture;

    }

    @Override
    public void onItemTapped(Object sticker, GestureState touchState) {
        // A listener must be set with setOnTapListener before any tap reaches this view.
        tapListener.onTap(sticker, touchState);
    }

    public void removeItem(Object img) {
        // Removes the item without releasing it; the caller keeps that duty.
        imageItems.remove(img);
        invalidate();
    }

    public void setFreHandDrawMode(boolean mode) {
        freHandDrawMode = mode;
    }

    public void setBrushSize(int progress) {
        brushSize = progress;
        // Affects strokes started after this call; strokes already in the list keep their size.
        brushPaint.setStrokeWidth(brushSize);
        invalidate();

    }

    public void setDrawColor(int colorValue) {
        drawColor = colorValue;
        // strokeColor is what the next brush takes on ACTION_DOWN.
        strokeColor = drawColor;
        brushPaint.setColor(drawColor);
        invalidate();
    }

    /**
     * Copies the settings of a sample brush so the next stroke matches it. The sample also becomes
     * the stroke in progress until the next DOWN replaces it or a cancelled touch drops it.
     */
    public void setDrawingObject(Object brush) {
        drawingBrush = (Brush) brush;
        strokeColor = drawingBrush.getColor();
        brushSize = drawingBrush.getSize();
        brushHardness = drawingBrush.getHardness();
        brushDensity = drawingBrush.getDensity();
        brushStyle = drawingBrush.getStyle();
    }

    public void recycleTexture() {
        // Recycles the bitmap and drops the reference, so onDraw skips the background until a new
        // texture is set.
        if (texture != null) {
            texture.recycle();
            texture = null;
        }
        System.gc();
    }
}
