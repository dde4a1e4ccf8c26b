/*
 * Draws an optional tiled texture across the whole view, then the photo scaled to fit and centred
 * in photoRect, then the pasted items clipped to that rect. setMode splits touches: in cut mode
 * they build a lasso that goes to the TapListener as copies when the finger lifts. Otherwise
 * GestureHandler gets them and calls back into this view to find, raise, read and transform the
 * touched item. photoRect is recomputed when the photo or the view size changes, and
 * getTextureBitmap reuses the same drawing to export the photo's area.
 */
package com.km.natureframes.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.natureframes.textoverimageview.DrawViewLandScape;
import com.km.natureframes.textoverimageview.ImageOverlay;
import com.km.natureframes.textoverimageview.ImageOverlay.Transform;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.GestureHandler.GestureState;
import com.km.natureframes.utils.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut and paste editor's view: a photo fitted into the view over an optional tiled texture.
 * In cut mode a finger draws a lasso, reported through onTap when the finger lifts; otherwise the
 * pasted items (cut-outs, stickers, text) are moved, pinched and rotated with GestureHandler.
 */
public class StickerView extends View implements GestureHandler.GestureListener {

    /** The fitted photo in view coordinates. */
    public RectF photoRect = new RectF();
    /** The fitted photo's margins: its left and top are photoRect's. */
    public RectF displayRect = photoRect;
    /**
     * Holds ImageOverlay, BitmapSticker or StickerItem objects in drawing order: later ones are
     * drawn on top and hit-tested first.
     */
    protected final ArrayList<Object> items = new ArrayList<Object>();
    protected Bitmap photo;
    private Bitmap texture;
    private final GestureHandler gestureHandler = new GestureHandler(this);
    private DrawViewLandScape.TapListener listener;
    private boolean cutMode;
    private StickerActivity.CutMode cutShape = StickerActivity.CutMode.FREE_FORM;
    /**
     * The path is what gets drawn; lassoPoints holds the same touches cut to whole pixels for the
     * listener, and resetCut clears both together.
     */
    private final Path lassoPath = new Path();
    private final List<Point> lassoPoints = new ArrayList<Point>();
    private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setStrokeJoin(Paint.Join.ROUND);
        lassoPaint.setStrokeCap(Paint.Cap.ROUND);
        // Alpha 153 of 255 makes the yellow lasso about 60% opaque.
        lassoPaint.setColor(Color.argb(153, 255, 255, 0));
    }

    public void setCutMode(StickerActivity.CutMode cutShape) {
        this.cutShape = cutShape;
    }

    public StickerActivity.CutMode getCutMode() {
        return cutShape;
    }

    public void setOnActionListener(DrawViewLandScape.TapListener listener) {
        this.listener = listener;
    }

    /** true: a finger draws the lasso; false: a finger moves the pasted items. */
    public void setMode(boolean isCut) {
        cutMode = isCut;
        resetCut();
    }

    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        // fitPhoto does nothing while the view has no size; onSizeChanged fits the photo once it
        // does.
        fitPhoto();
        invalidate();
    }

    public Bitmap getBitmap() {
        return photo;
    }

    public void resetCut() {
        lassoPath.reset();
        lassoPoints.clear();
        invalidate();
    }

    public void setBackgroundTexture(int resId) {
        texture = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public boolean hasStickers() {
        return !items.isEmpty();
    }

    public void addItem(Object item) {
        // Unlike removeItem this does not redraw, so the item shows at the next invalidate.
        items.add(item);
    }

    public void removeItem(Object item) {
        items.remove(item);
        invalidate();
    }

    /** Centres the newest item in rect at its own size. */
    public void placeItemInRect(Context context, RectF rect) {
        // The last item is the newest only until something is touched, since bringItemToFront
        // moves a touched item to the end; an empty list throws IndexOutOfBoundsException.
        Object item = items.get(items.size() - 1);
        if (item instanceof ImageOverlay) {
            ((ImageOverlay) item).placeInBounds(context.getResources(), rect, false);
        } else {
            ((StickerItem) item).placeInBounds(context.getResources(), rect);
        }
    }

    /** Places the newest sticker with its top-left corner at {x, y}. */
    public void placeItemAt(Context context, boolean onlyActive, int[] position) {
        Object item = items.get(items.size() - 1);
        // Items of any other type are left where they are.
        if (item instanceof BitmapSticker) {
            ((BitmapSticker) item).placeTopLeftAt(context.getResources(), position);
        }
    }

    /** The picture as the user sees it inside the photo: texture, photo and items. */
    public Bitmap getTextureBitmap() {
        // The export has the fitted photo's on-screen size, not its pixel size: a 2000 x 1000
        // photo in a 1000 x 1000 view gives 1000 x 500. max(1, ...) keeps the size non-zero before
        // any fit has happened.
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(photoRect.width())),
                Math.max(1, Math.round(photoRect.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the photo's corner moves it to 0,0, and any texture beyond the photo falls
        // off the bitmap.
        canvas.translate(-photoRect.left, -photoRect.top);
        drawPicture(canvas);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPhoto();
    }

    private void fitPhoto() {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits the whole photo, scaling it up or down with its shape kept, and
        // the spare space is split evenly; e.g. a 1000 x 500 photo in a 500 x 800 view gives scale
        // 0.5 and rect (0, 275, 500, 525).
        float scale = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
        float w = photo.getWidth() * scale;
        float h = photo.getHeight() * scale;
        photoRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    private void drawPicture(Canvas canvas) {
        if (texture != null) {
            Paint texturePaint = new Paint();
            texturePaint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, getWidth(), getHeight(), texturePaint);
        }
        // save and restore limit the clip to the photo and items, so items dragged past the
        // photo's edge are cut off while the lasso drawn later in onDraw is not.
        canvas.save();
        canvas.clipRect(photoRect);
        if (photo != null) {
            canvas.drawBitmap(photo, null, photoRect, null);
        }
        for (Object item : items) {
            // The first matching type draws the item; objects of other types are skipped.
            if (item instanceof ImageOverlay) {
                ((ImageOverlay) item).draw(canvas);
            } else if (item instanceof BitmapSticker) {
                ((BitmapSticker) item).draw(canvas);
            } else if (item instanceof StickerItem) {
                ((StickerItem) item).draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas);
        if (cutMode) {
            // Read on each draw, so a width set on the settings screen applies at the next redraw.
            lassoPaint.setStrokeWidth(CutPasteConstants.brushSize);
            canvas.drawPath(lassoPath, lassoPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cutMode) {
            // Outside cut mode GestureHandler gets every event, and its result decides whether
            // later events of the gesture arrive here.
            return gestureHandler.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press discards the previous lasso, so at most one exists at a time.
                resetCut();
                lassoPath.moveTo(x, y);
                lassoPoints.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_MOVE:
                lassoPath.lineTo(x, y);
                lassoPoints.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_UP:
                // The lasso closes back to its first point; the area inside it is the cut.
                lassoPath.close();
                RectF bounds = new RectF();
                // Bounds, path and points are all in view coordinates; photoRect relates them to
                // the photo.
                lassoPath.computeBounds(bounds, true);
                // A lasso of two or fewer points, as from a plain tap, is not reported. The
                // listener gets copies, so the next resetCut can't alter what it holds.
                if (listener != null && lassoPoints.size() > 2) {
                    listener.onTap(bounds, new Path(lassoPath), new ArrayList<Point>(lassoPoints));
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public Object findItemAt(GestureState state) {
        // Walked from the end, so the topmost of overlapping items wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if ((item instanceof ImageOverlay && ((ImageOverlay) item).containsPoint(state.getX(), state.getY()))
                    || (item instanceof BitmapSticker && ((BitmapSticker) item).containsPoint(state.getX(), state.getY()))
                    || (item instanceof StickerItem && ((StickerItem) item).containsPoint(state.getX(), state.getY()))) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void bringItemToFront(Object item, GestureState state) {
        // The touched item comes to the front.
        if (item != null) {
            // At the end of the list the item is drawn last and tried first by findItemAt.
            items.remove(item);
            items.add(item);
        }
        invalidate();
    }

    @Override
    public void populateItemProperties(Object item, Transform result) {
        if (item instanceof ImageOverlay) {
            ImageOverlay image = (ImageOverlay) item;
            // Scale goes in both as the average of x and y (e.g. 1.0 and 2.0 give 1.5) and per
            // axis; the other two branches do the same.
            result.setWithFlags(image.getPosX(), image.getPosY(), true, (image.getScaleX() + image.getScaleY()) / 2,
                    false, image.getScaleX(), image.getScaleY(), true, image.getRotation());
        } else if (item instanceof BitmapSticker) {
            BitmapSticker sticker = (BitmapSticker) item;
            result.setWithFlags(sticker.getPosX(), sticker.getPosY(), true, (sticker.getScaleX() + sticker.getScaleY()) / 2,
                    false, sticker.getScaleX(), sticker.getScaleY(), true, sticker.getRotation());
        } else {
            StickerItem text = (StickerItem) item;
            result.setWithFlags(text.getPosX(), text.getPosY(), true, (text.getScaleX() + text.getScaleY()) / 2,
                    false, text.getScaleX(), text.getScaleY(), true, text.getRotation());
        }
    }

    @Override
    public boolean applyItemChange(Object item, Transform transform, GestureState state) {
        boolean changed;
        if (item instanceof ImageOverlay) {
            changed = ((ImageOverlay) item).applyTransform(transform);
        } else if (item instanceof BitmapSticker) {
            changed = ((BitmapSticker) item).applyTransform(transform);
        } else {
            changed = ((StickerItem) item).applyTransform(transform);
        }
        // Only a real change triggers a redraw, and GestureHandler gets the same answer.
        if (changed) {
            invalidate();
        }
        return changed;
    }

    @Override
    public void onItemTapped(Object item, GestureState state) {
        // A tap on empty space gives a null item and is not passed on.
        if (listener != null && item != null) {
            listener.onItemTapped(item, state);
        }
    }
}
