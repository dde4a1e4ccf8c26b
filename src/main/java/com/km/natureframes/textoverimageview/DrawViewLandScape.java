/*
 * Hosts a photo-frame editor view that scales a base bitmap to cover the view and clips drawing to
 * clipRect. ImageOverlay items from images are painted beneath the base bitmap and template
 * overlays from overlays are painted over it. Stickers, add-photo buttons, brush strokes and touch
 * markers follow on top. Touches go one of three ways: in free-hand mode they feed a Brush built
 * from the stored brush settings; otherwise a DOWN on an unlocked button reports a click, and
 * everything else goes to a GestureHandler built with this view as its listener, whose methods
 * here find, read, transform and raise items. Button i is kept centered on overlay i, so the two
 * lists pair by index. flattenToBitmap bakes the frame and overlays into a new base bitmap once,
 * after which overlays are neither drawn, hit-tested nor aligned.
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
import com.km.natureframes.EditLandscapeScreen;
import com.km.natureframes.frames.BitmapUtils;
import com.km.natureframes.frames.FrameData;
import com.km.natureframes.textoverimageview.ImageOverlay.Transform;
import com.km.natureframes.utils.BitmapSticker;
import com.km.natureframes.utils.GestureHandler;
import com.km.natureframes.utils.GestureHandler.GestureState;
import com.km.natureframes.utils.StickerItem;
import com.km.natureframes.utils.StrokeItem;

import java.util.ArrayList;
import java.util.List;

public class DrawViewLandScape extends View implements GestureHandler.GestureListener {
    private Bitmap baseBitmap;
    
    /**
     * Mixed list of ImageOverlay, StickerItem and BitmapSticker objects; within each type, list
     * order is draw order and the reverse of hit-test order, and bringItemToFront moves an item to
     * the end.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Template overlays created per frame hole by addTemplateButtons; entry i pairs with
     * addButtons entry i in alignButtons, so their order is never changed here.
     */
    private ArrayList<Object> overlays = new ArrayList<Object>();
    /**
     * This view is the handler's listener, implementing findItemAt, populateItemProperties,
     * applyItemChange, bringItemToFront and onItemTapped below.
     */
    private GestureHandler dragController = new GestureHandler(this);
    Context context;

    /** The last known touch state. */
    private GestureState touchState = new GestureState();

    /** Whether to draw touch points. */
    private boolean showTouchPoints = true;

    /** Gesture flags: bit 1 allows rotation, bit 2 separate x/y scaling. */
    private int itemFlags = 1;

    /** Paint used to draw touch points. */
    private Paint touchPaint = new Paint();
    
    /**
     * Last result of getRotatedBounds, returned again when a later call asks for an index past the
     * end of overlays; null until a valid index has been asked for.
     */
    private RectF cachedRect;
    /**
     * Filled by setBitmap as an offset holder: left and top carry the fitted image's offset, and
     * right and bottom are set equal to them rather than to the far edges.
     */
    public RectF imageBounds = new RectF();
    /**
     * Passed back to buttonClickListener with each button click; set by setPhotoButton.
     */
    private int photoId;
    /**
     * Add-photo buttons built once in onDraw from the frame corners; locked ones are neither drawn
     * nor clickable.
     */
    public ArrayList<ImageSticker> addButtons = new ArrayList<ImageSticker>();
    private ButtonClickListener buttonClickListener;
    private boolean buttonsAddedFlag = false; //to add default buttons
    /**
     * flattening is true only while flattenToBitmap draws its snapshot, so onDraw leaves out
     * buttons and stickers; flattened stays true afterwards and stops overlay drawing, hit-testing
     * and alignment.
     */
    private boolean flattening;
    private boolean flattened;
    private TapListener tapListener;
    
    /**
     * Image used for every add-photo button; it must be set through setPhotoButton before the
     * first draw that builds the buttons.
     */
    private Bitmap buttonBitmap;
    
    /************************ Drawing **********************/
    private int drawColor = Color.WHITE;
    /**
     * setDrawColor and setBrushSize change this paint, but brushes take their color from
     * brushColor, which only setDrawingObject sets.
     */
    public Paint mPaint;
    private int brushSize = 10;
    
    /**
     * Finished strokes, drawn in order above everything except the in-progress brush and the touch
     * markers.
     */
    public List<Brush> strokes = new ArrayList<Brush>();

    /**
     * Brush receiving the current free-hand gesture; setDrawingObject also sets it, in which case
     * it is drawn until the next DOWN replaces it.
     */
    private Brush drawingBrush;
    private boolean freeHandMode;

    /**
     * brushColor, brushHardness, brushDensity and brushType are copied from a Brush in
     * setDrawingObject and applied to each new brush on ACTION_DOWN.
     */
    private int brushColor;

    private float brushHardness;

    private int brushDensity;

    private int brushType;

    /**
     * When true, onDraw neither builds nor draws the add-photo buttons, though buttons already
     * built still respond to a DOWN in onTouchEvent.
     */
    public boolean hideButtons = false;
    
    /**
     * Destination rectangle of the base bitmap and the clip for all drawing; recomputed on each
     * draw with a base bitmap, and also set by setBitmap so addTemplateButtons can use it before
     * the first draw.
     */
    public Rect clipRect =  null;
    
    public interface ButtonClickListener {
        /**
         * order is the button's zOrder, which starts at 1, while hideButton and showButton take
         * 0-based indexes.
         */
        public void onButtonClick(int photoId, int order);
    }

    public interface TapListener {
        public void onTap(RectF buttonRect, Path mask, List<Point> points);
        public void onItemTapped(Object object, GestureState touchState);
    }

    public void addImage(Object object) {
        images.add(object);
    }

    public void addOverlay(Object object) {
        overlays.add(object);
    }

    /**
     * Places the most recently added image, so it must follow addImage, and an empty list throws.
     * With null bounds only an ImageOverlay is moved, to a random spot; with bounds the last item
     * must be an ImageOverlay or a StickerItem.
     */
    public void applyToImage(Context context,
                             RectF bounds) {
        Resources r = context.getResources();

        if (bounds == null) {
            //Set a random position.
            if (images.get(images.size() - 1) instanceof ImageOverlay)
                ((ImageOverlay) images.get(images.size() - 1)).placeRandomly(r);
        } else {
            if (images.get(images.size() - 1) instanceof ImageOverlay)
                ((ImageOverlay) images.get(images.size() - 1)).placeInBounds(r, bounds, false);
            else ((StickerItem)images.get(images.size() - 1)).placeInBounds(r, bounds);
        }
    }

    /**
     * Same as applyToImage but for overlays, except that ImageOverlay.placeInBounds gets true;
     * addTemplateButtons relies on it acting on the overlay it just added.
     */
    public void applyToOverlay(Context context,
                               RectF bounds) {
        Resources r = context.getResources();

        if (bounds == null) {
            //Set a random position.
            if (overlays.get(overlays.size() - 1) instanceof ImageOverlay)
                ((ImageOverlay) overlays.get(overlays.size() - 1)).placeRandomly(r);
        } else {
            if (overlays.get(overlays.size() - 1) instanceof ImageOverlay)
                ((ImageOverlay) overlays.get(overlays.size() - 1)).placeInBounds(r, bounds, true);
            else ((StickerItem)overlays.get(overlays.size() - 1)).placeInBounds(r, bounds);
        }
    }


    /**
     * With onlyActive false, placing stops at the first selected item or the last one, and
     * applies to it when it is a BitmapSticker.
     */
    public void placeStickerAt(Context context, boolean onlyActive, int[] position) {
        Resources r = context.getResources();

        if (onlyActive) {
            // Throws on an empty list and does nothing when the last item is not a BitmapSticker.
            if (images.get(images.size() - 1) instanceof BitmapSticker)
                ((BitmapSticker) images.get(images.size() - 1)).placeTopLeftAt(r, position);
        } else {
            // ImageOverlay entries are passed over; a selected or final StickerItem ends the
            // search without placing anything, so a BitmapSticker after a selected StickerItem is
            // never reached.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof BitmapSticker){
                    if (((BitmapSticker) images.get(i)).isSelected() || images.size() == i + 1) {
                        ((BitmapSticker) images.get(i)).placeTopLeftAt(r, position);
                        return;
                    }
                } else if (images.get(i) instanceof StickerItem) {
                    if (((StickerItem)images.get(i)).isSelected() || images.size() == i + 1) {
                        return;
                    }
                }

            }
        }
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }




    public DrawViewLandScape(Context context) {
        this(context, null);
        this.context = context;
    }

    public DrawViewLandScape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Every constructor ends here; field initializers have already run, so only the paints, path
     * and history lists are set up.
     */
    public DrawViewLandScape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        mPaint = new Paint();
        mPaint.setStrokeWidth(brushSize);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(drawColor);
        // DST_OUT keeps destination pixels only where the source is transparent, so this paint,
        // handed to template overlays in addTemplateButtons, removes what lies under their opaque
        // pixels.
        eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


        path = new Path();
        undoHistory = new ArrayList<StrokeItem>();

        redoHistory = new ArrayList<StrokeItem>();
    }

    /**
     * Takes effect on the next ACTION_DOWN, where the new brush gets brushSize.
     */
    public void setBrushSize(int size) {
        brushSize = size;
        mPaint.setStrokeWidth(brushSize);
        invalidate();
    }

    public void setDrawColor(int color) {
        drawColor = color;
        mPaint.setColor(drawColor);
        invalidate();
    }

    /**
     * Afterwards onDraw skips the base-bitmap block, including button creation, until setBitmap
     * supplies a new bitmap.
     */
    public void releaseBitmap() {
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        System.gc();
    }

    /**
     * Needs clipRect set, by setBitmap or a draw with a base bitmap. If overlays already exist
     * only their textures are swapped, so holes are laid out just once.
     */
    public void addTemplateButtons(Bitmap texture, FrameData mFrameData) {
        if (overlays != null && overlays.size() > 0) {
            updateOverlayBitmaps(texture);
        } else {
            for (int i = 0; i < mFrameData.getHoles().size(); i++) {
                final ImageOverlay img = new ImageOverlay(texture, getResources());
                img.setClipEnabled(false);
                img.setPaint(eraserPaint);
                addOverlay(img);
                // One width ratio scales both axes from frame pixels to view pixels, so the layout
                // keeps its proportions only when clipRect has the frame's aspect.
                float scale = (float)clipRect.width() / mFrameData.getWidth();
                float translateX = clipRect.left;
                float translateY = clipRect.top;
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                //scale first then translate it to proper place.
                final RectF rect = new RectF(mFrameData.getHoles().get(i).getCenterX() - (texture.getWidth()/2), mFrameData.getHoles().get(i).getCenterY() - (texture.getHeight()/2), mFrameData.getHoles().get(i).getCenterX() + (texture.getWidth()/2), mFrameData.getHoles().get(i).getCenterY() + (texture.getHeight()/2) );
                // Example: frame width 1000, clipRect left 40, top 0, width 500, texture 100x100,
                // hole center (300,200): the box (250,150,350,250) scales by 0.5 to
                // (125,75,175,125) and offsets to (165,75,215,125). Texture halves use integer
                // division, so odd sizes lose a pixel.
                m.mapRect(rect);
                rect.offset(translateX, translateY);
                // Must come after addOverlay above, because applyToOverlay positions the last
                // overlay in the list.
                applyToOverlay(getContext(), rect);
            }
            invalidate();
            // Moves any already-built buttons onto the new overlays' centers.
            alignButtons();
        }

    }

    /**
     * Casts every overlay to ImageOverlay, so overlays must hold only ImageOverlay objects when
     * this runs.
     */
    public void updateOverlayBitmaps(Bitmap texture) {
        if (overlays != null && overlays.size() > 0) {
            for (int i = 0; i < overlays.size(); i++) {
                ((ImageOverlay) overlays.get(i)).setBitmap(texture);
            }
        }
        invalidate();
    }

    public void setTexture(Bitmap texture) {

    }

    /**
     * Returns the axis-aligned box around overlay index after rotating it about its center.
     * getRotation is multiplied by 360 to give degrees, so 0.25 gives 90 degrees and a 100x50 box
     * becomes 50x100 around the same center.
     */
    public RectF getRotatedBounds(int index) {
        if (overlays != null && overlays.size() > index) {
            ImageOverlay overlay = ((ImageOverlay) overlays.get(index));
            float rotation = overlay.getRotation();

            RectF mapBounds = new RectF(overlay.getLeft(), overlay.getTop(), overlay.getRight(), overlay.getBottom());
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(rotation * 360, mapBounds.centerX(), mapBounds.centerY());
            rotateMatrix.mapRect(mapBounds);
            cachedRect = mapBounds;
        }
        return cachedRect;

    }

    /**
     * Runs once and needs a laid-out view, since Bitmap.createBitmap rejects a zero width or
     * height. The snapshot holds ImageOverlay images, the base bitmap and overlays, but not
     * buttons or stickers, because flattening is set during the draw; the old base is recycled
     * only after the draw that reads it.
     */
    public void flattenToBitmap() {
        if (!flattened) {
            flattening = true;
            Bitmap next = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas nextCanvas = new Canvas(next);
            this.draw(nextCanvas);
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                baseBitmap.recycle();
            }
            baseBitmap = next;
            // Set after drawing so overlays are still painted into the snapshot; from here on
            // onDraw, findItemAt and alignButtons ignore overlays.
            flattened = true;
            flattening = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(clipRect!= null){
            canvas.save();
            canvas.clipRect(clipRect);
        }
        // ImageOverlay entries go under the base bitmap; a failure in one is logged and the rest
        // still draw.
        for (int i = 0, n = images.size(); i < n; i++) {
           
                try {
                    if (images.get(i) instanceof ImageOverlay) {
                        ((ImageOverlay) images.get(i)).draw(canvas);
                    }

                } catch (Exception e) {
                    Log.v("KM", "Error drawing");

                }
            
        }
        if (baseBitmap != null) {
            // Cover-fit: fit the width first; if the height falls short, fit the height and let
            // the width overflow. A 2000x1000 bitmap in a 1080x1920 view gives height 540, too
            // short, so width becomes 3840 and clipRect is (-1380,0,2460,1920), cropping the
            // sides.
            float aspectRatio = (baseBitmap.getHeight() * 1.0f / baseBitmap.getWidth()) * 1.0f;
            float newHeight = getWidth() * aspectRatio;
            float newWidth = getWidth();
           
            if (newHeight < getHeight()) {
                aspectRatio = (baseBitmap.getWidth() * 1.0f / baseBitmap.getHeight()) * 1.0f;
                newHeight = getHeight();
                newWidth = newHeight * aspectRatio;
            }
            clipRect =  new Rect((int)((getWidth()-newWidth ) / 2), (int)((getHeight() - newHeight) / 2), (int)((getWidth()+newWidth ) / 2), (int)((getHeight()+newHeight ) / 2));
            
            // Intersects with any clip set at the top of onDraw, so later layers stay within the
            // bitmap's visible area.
            canvas.clipRect(clipRect);
            Log.e("Dest Value", clipRect+"");
            Log.e("View Value", getWidth()+" , "+getHeight());
            canvas.drawBitmap(baseBitmap,  null, clipRect, null);
            if (!hideButtons) {
                // Buttons are built only once, here, because their positions depend on the
                // clipRect of a draw; later size changes do not rebuild them.
                if (!buttonsAddedFlag) {
                  float[][] mAddPosition = EditLandscapeScreen.getFrameCorners();
                  int i = 0;
                  while (i < mAddPosition.length) {
                      float x = mAddPosition[i][0];
                      float y = mAddPosition[i][1];
                      // Each corner entry is x, y and a divisor: both axes use
                      // clipRect.width()/scale, and x and y are divided by
                      // BitmapUtils.scaleFactor. With left 40, width 1000, scale 2 and
                      // x/scaleFactor 0.3, startX is 40 + 0.3 × 500 = 190.
                      float scale = mAddPosition[i][2];
                  
                      float mDesiredWidth = ((float)clipRect.width()) / scale;
                      float mDesiredHeight = ((float)clipRect.width()) / scale;
                  
                      // Button scale is the ratio of the displayed width to the real bitmap width.
                      float mScale = ((float)clipRect.width())/(float)baseBitmap.getWidth();
                      ImageSticker sticker = new ImageSticker(buttonBitmap, (clipRect.left)+(x/BitmapUtils.scaleFactor)*mDesiredWidth,
                              (clipRect.top)+(y/BitmapUtils.scaleFactor)*mDesiredHeight, mScale);
                          Log.v("draw", " add centerx "+sticker.startX+ " centery "+sticker.startY );
                          // Incremented before assignment, so zOrder runs from 1 to the corner
                          // count and is what onButtonClick reports.
                          ++i;
                          sticker.zOrder = i;
                          sticker.index = mAddPosition.length;
                          addButtons.add(sticker);

                    }
                    buttonsAddedFlag = true;
                    // Moves button i onto overlay i's center when overlays already exist.
                    alignButtons();
                }
            }

        }

        // After flattening the overlays are part of baseBitmap, so they are not drawn again.
        if (!flattened) {
            for (int i = 0, n = overlays.size(); i < n; i++) {
                if (overlays.get(i) instanceof StickerItem) {
                    ((StickerItem) overlays.get(i)).draw(canvas);
                } else if (overlays.get(i) instanceof ImageOverlay) {
                    ((ImageOverlay) overlays.get(i)).draw(canvas);
                }
            }
            
        }
        Log.v("hi", "size "+addButtons.size());
        if (!hideButtons)
            if (!flattening) {
                for (int i = 0; i < addButtons.size(); i++) {
                    if(!addButtons.get(i).locked){
                        Log.v("draw", " draw centerx "+addButtons.get(i).startX+ " centery "+addButtons.get(i).startY );
                        Log.v("hi", ""+"mAddButtons "+addButtons.get(i));
                        addButtons.get(i).draw(canvas);
                    }
                }
            }

        // Stickers are left out of the snapshot so they remain separate, movable items after
        // flattening.
        if (!flattening) {

            for (int i = 0, n = images.size(); i < n; i++) {          
                if (images.get(i) instanceof StickerItem) {
                    ((StickerItem) images.get(i)).draw(canvas);
                } else if (images.get(i) instanceof BitmapSticker) {
                    ((BitmapSticker) images.get(i)).draw(canvas);
                }
            }
        }

        // Strokes come last so they sit over all items; when clipRect is set, only the part inside
        // it shows.
        for (Brush stroke : strokes) {
            stroke.draw(canvas);
        }
        if (drawingBrush != null) {
            drawingBrush.draw(canvas);
        }
        
        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }
         if(clipRect!= null){
            canvas.restore();
        }
    }

    /**
     * Draws markers only while a touch is down, for at most two pointers: radius is 40 times
     * pressure, so pressure 0.5 gives 20, and two pointers are joined by a line.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (!touchState.isDown()) return;
        touchPaint.setColor(0xFF00FF00);
        touchPaint.setStrokeWidth(1);
        touchPaint.setStyle(Paint.Style.STROKE);
        touchPaint.setAntiAlias(true);
        float radius = 20.0f * 2;
        final float xs[] = touchState.getXs();
        final float ys[] = touchState.getYs();
        final float rs[] = touchState.getPressures();

        int validPoints = Math.min(touchState.getPointerCount(), 2);

        for (int i = 0; i < validPoints; i++) {
            canvas.drawCircle(xs[i], ys[i], radius * rs[i], touchPaint);
        }
        if (validPoints == 2) {
            touchPaint.setStrokeWidth(2);
            canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
        }
    }

    public ArrayList<StrokeItem> undoHistory;
    public Path path;
    private ArrayList<StrokeItem> redoHistory;
    private Paint eraserPaint;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In free-hand mode every event is consumed and sent to the brush, so buttons and item
        // dragging are unreachable until the mode is turned off.
        if (freeHandMode) {
            // getAction keeps the pointer index bits, so events for extra pointers match no case
            // here and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each branch builds a fresh brush of the stored type with brushColor and
                    // brushSize; AIR also gets hardness, the density-based ones density, and
                    // GRADIENT and BLUR the view size. If brushType matches no branch,
                    // drawingBrush keeps its old value and MOVE and UP act on that.
                    if (brushType == BrushStyle.PEN) {
                        drawingBrush = new PenBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.MARKER) {
                        drawingBrush = new MarkerBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.NEON) {
                        drawingBrush = new NeonBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.HIGHLIGHTER) {
                        drawingBrush = new HighlighterBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.GRADIENT) {
                        drawingBrush = new GradientBrush(this.getWidth(),this.getHeight());
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.BLUR) {
                        drawingBrush = new BlurBrush(this.getWidth(),this.getHeight());
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.AIR) {
                        drawingBrush = new AirBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);

                        drawingBrush.setHardness(brushHardness);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.CRAYON) {
                        drawingBrush = new CrayonBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);


                    } else if (brushType == BrushStyle.CHALK) {
                        drawingBrush = new ChalkBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);


                    } else if (brushType == BrushStyle.DASH) {
                        drawingBrush = new DashBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.DOT) {
                        drawingBrush = new DotBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.OUTLINE) {
                        drawingBrush = new OutlineBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.CALLIGRAPHY) {
                        drawingBrush = new CalligraphyBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.SPRAY) {
                        drawingBrush = new SprayBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(event);

                    }else if (brushType == BrushStyle.FUR) {
                        drawingBrush = new FurBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.SKETCH) {
                        drawingBrush = new SketchBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(event);
                    } else if (brushType == BrushStyle.WEB) {
                        drawingBrush = new WebBrush();
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.onTouch(event);

                    } else if (brushType == BrushStyle.TEXTURE) {
                        drawingBrush = new TextureBrush(context);//Pass your activity context in the brush
                        drawingBrush.setColor(brushColor);
                        drawingBrush.setSize(brushSize);
                        drawingBrush.setDensity(brushDensity);
                        drawingBrush.setStrokeCap(Paint.Cap.ROUND);
                        drawingBrush.onTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawingBrush != null)
                        drawingBrush.onTouch(event);
                    break;
                case MotionEvent.ACTION_UP:

                    // The finished brush joins strokes before it gets the UP event; both happen
                    // before the next draw, and clearing drawingBrush stops a later MOVE from
                    // extending it.
                    if (drawingBrush != null) {
                        strokes.add(drawingBrush);
                        drawingBrush.onTouch(event);
                        drawingBrush = null;
                    }
                    break;
            }

            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            for (int i = 0; i < addButtons.size(); i++) {
                ImageSticker sticker = addButtons.get(i);
                if (sticker != null)
                    if (sticker.containsPoint(x, y)) {
                        if (!sticker.locked) {
                            Log.e("View", "button 1 clicked");
                            buttonClickListener.onButtonClick(photoId, sticker.zOrder);
                            return true;
                        }
                    }


            }
        }
        // All other events, including a DOWN that hits no button, drive dragging through the
        // GestureHandler.
        return dragController.onTouchEvent(event);

    }

    public void setOnButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Find the draggable object under the given x and y (if any). This
     * returns the top-most such object. If there is no such object, returns
     * null.
     */
    @Override
    public Object findItemAt(GestureState touchState) {
        // Hit-tests by type before order: any StickerItem under the point wins over any
        // BitmapSticker, which wins over any ImageOverlay in images; overlays are tried last and
        // only before flattening, and within each pass the last item in the list wins.
        Log.e("test", "getDraggableObjectAtPoint");
        float x = touchState.getX();
        float y = touchState.getY();

        int top = images.size() - 1;
        for (int i = top; i >= 0; i--) {
            // Iterate from top to bottom (effectively end to start),
            // so that the last-drawn image is on top.
            Object im = images.get(i);
            if (im instanceof StickerItem) {
                Log.e("test", "getDraggableObjectAtPoint TextObject");
                if (((StickerItem) im).containsPoint(x, y)) {
                    return im;

                }
            }

        }
        for (int i = top; i >= 0; i--) {
            // Iterate from top to bottom (effectively end to start),
            // so that the last-drawn image is on top.
            Object im = images.get(i);
            if (im instanceof BitmapSticker) {
                if (((BitmapSticker) im).containsPoint(x, y)) {
                    Log.e("test", "getDraggableObjectAtPoint Image");
                    return im;
                }
            }



        }

        for (int i = top; i >= 0; i--) {
            // Iterate from top to bottom (effectively end to start),
            // so that the last-drawn image is on top.
            Object im = images.get(i);
            if (im instanceof ImageOverlay) {

                

                if (((ImageOverlay)im).containsPoint(x, y)) {
                    Log.e("test", "getDraggableObjectAtPoint Image");
                    return im;
                }
            }

        }
        if (!flattened) {
            top = overlays.size()-1;
        for (int i = top; i >= 0; i--) {
            // Iterate from top to bottom (effectively end to start),
            // so that the last-drawn image is on top.
            Object im = overlays.get(i);
            if (im instanceof ImageOverlay) {

                if (((ImageOverlay)im).containsPoint(x, y)) {
                    Log.e("test", "getDraggableObjectAtPoint Image");
                    return im;
                }
            }

        }
        }
        return null;
    }

    /**
     * Move the given draggable object.
     */
    @Override
    public void bringItemToFront(Object obj, GestureState state) {
        // Records the gesture state for drawTouchPoints. Moving an item to the end of images makes
        // it draw last and hit-test first within its type; overlays keep their order because
        // alignButtons pairs them with buttons by index.
        touchState.set(state);
        if (obj != null && !overlays.contains(obj)) {
            images.remove(obj);
            images.add(obj);
        }
        invalidate();
    }

    /**
     * Get the starting object info (transform) for moving the given item.
     */
    @Override
    public void populateItemProperties(Object obj, Transform result) {
        // The gesture starts from the item's current position, scale and angle; the single scale
        // is the mean of x and y, so 1.2 and 0.8 give 1.0. With itemFlags 1, uniform scaling and
        // rotation are on and separate x/y scaling is off.
        float px, py, scale, scaleX, scaleY, angle;
        // Bit 2 swaps uniform scaling for separate x/y scaling; bit 1 turns on rotation.
        int f = itemFlags;

        if (obj instanceof StickerItem) {

            StickerItem text = (StickerItem) obj;

            px = text.getPosX();
            py = text.getPosY();
            scale = (text.getScaleX() + text.getScaleY()) / 2;
            scaleX = text.getScaleX();
            scaleY = text.getScaleY();

            angle = text.getRotation();

            result.setWithFlags(px, py, (f & 2) == 0, scale, (f & 2) != 0, scaleX, scaleY, (f & 1) != 0, angle);
        } else if (obj instanceof BitmapSticker) {

            BitmapSticker sticker = (BitmapSticker) obj;

            px = sticker.getPosX();
            py = sticker.getPosY();
            scale = (sticker.getScaleX() + sticker.getScaleY()) / 2;
            scaleX = sticker.getScaleX();
            scaleY = sticker.getScaleY();

            angle = sticker.getRotation();

            result.setWithFlags(px, py, (f & 2) == 0, scale, (f & 2) != 0, scaleX, scaleY, (f & 1) != 0, angle);
        } else {
            // Any object that is neither a StickerItem nor a BitmapSticker is cast to
            // ImageOverlay, so only these three types may reach here.
            ImageOverlay im = (ImageOverlay) obj;
            px = im.getPosX();
            py = im.getPosY();

            scale = (im.getScaleX() + im.getScaleY()) / 2;
            scaleX = im.getScaleX();
            scaleY = im.getScaleY();

            angle = im.getRotation();

            result.setWithFlags(px, py, (f & 2) == 0, scale, (f & 2) != 0, scaleX, scaleY, (f & 1) != 0, angle);
        }
    }

    /**
     * Update the dragging, sizing, and rotating of the given object.
     * Returns whether the object was changed.
     */
    @Override
    public boolean applyItemChange(Object obj, Transform transform, GestureState state) {
        // Stores the gesture state for the touch-point markers.
        touchState.set(state);
        boolean isTransformed = false;
        if (obj instanceof ImageOverlay) {
            isTransformed = ((ImageOverlay) obj).applyTransform(transform);
            // A moved overlay takes its paired button along; the other item types have no button.
            alignButtons();
        } else if (obj instanceof BitmapSticker) {
            isTransformed = ((BitmapSticker) obj).applyTransform(transform);
        } else {
            isTransformed = ((StickerItem) obj).applyTransform(transform);
        }
        // Redraws only when the item reported a change.
        if (isTransformed) {
            invalidate();
        }
        return isTransformed;
    }


    /**
     * Returns the live base bitmap, which releaseBitmap and flattenToBitmap recycle.
     */
    public Bitmap getBitmap() {
        return baseBitmap;
    }

    /**
     * Uses the same cover-fit rule as onDraw on the current view size and always returns 0.
     * Example: a 1000x2000 bitmap in a 1080x1920 view gives height 2160, not short, so top is -120
     * and clipRect becomes (left,-120,left+1080,2040), where left keeps its previous value, 0 at
     * first.
     */
    public int setBitmap(Bitmap newBitmap) {
        baseBitmap = newBitmap;
        invalidate();

        if (baseBitmap != null) {
            float aspectRatio = (baseBitmap.getWidth() * 1.0f / baseBitmap.getHeight()) * 1.0f;

            float newHeight = getWidth() * 1.0f / aspectRatio;
            float newWidth = getWidth();



            imageBounds.top = (getHeight() - newHeight) / 2;
            // right and bottom repeat left and top, so imageBounds holds only the offset.
            imageBounds.bottom = (getHeight() - newHeight) / 2;

            if (newHeight < getHeight() * 1.0f) {
                aspectRatio = (baseBitmap.getWidth() * 1.0f / baseBitmap.getHeight()) * 1.0f;
                newHeight = getHeight();
                newWidth = newHeight * 1.0f * aspectRatio;

                imageBounds.left = (getWidth() - newWidth) / 2;
                imageBounds.right = (getWidth() - newWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
                Log.e("View", getHeight()+" height : newHeight"+newHeight);
            }
            clipRect =  new Rect((int)(imageBounds.left), (int)(imageBounds.top), (int)(newWidth+imageBounds.left ), (int)(newHeight+imageBounds.top));
        }
        return 0;
    }

    /**
     * Stores what onDraw needs for the buttons it creates; call it before the first draw with a
     * base bitmap, since buttons are built only once.
     */
    public void setPhotoButton(int photoId, Bitmap bitmap, Point point) {

        this.photoId = photoId;
        this.buttonBitmap = bitmap;
    }

    /**
     * Returns the live list, so changes made through it affect drawing and hit-testing from the
     * next redraw.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    @Override
    public void onItemTapped(Object item, GestureState touchState) {
        // Overlay taps are not reported; tapListener must be set before images can be tapped.
        if (!overlays.contains(item)) {
            tapListener.onItemTapped(item, touchState);
        }
    }

    /**
     * Only searches images; overlays are not removed this way.
     */
    public void removeImage(Object image) {
        images.remove(image);
        invalidate();
    }

    /**
     * locked true hides the button from drawing and tapping.
     */
    public void hideButton(int index) {
        // index is 0-based into addButtons, one less than the button's zOrder, and throws before
        // onDraw has built the buttons; the change shows on the next redraw.
        addButtons.get(index).locked = true;
    }

    public void showButton(int index) {
        addButtons.get(index).locked = false;
    }

    /**
     * Turning it on routes every touch to the brushes, as onTouchEvent shows.
     */
    public void setFreHandDrawMode(boolean isEnabled) {
        freeHandMode = isEnabled;
    }

    /**
     * Centers button i on overlay i's position by offsetting its bounds by the difference: center
     * (100,100) and position (150,80) give an offset of (50,-20). Indexes past the shorter list
     * are skipped, and each paired overlay must be an ImageOverlay.
     */
    private void alignButtons() {

        if (!flattened) {


            int size = overlays.size();
            for (int i = 0; i < size; i++) {
                if (addButtons.size() > i) {

                    addButtons.get(i).bounds.offset((((ImageOverlay) overlays.get(i)).getPosX() - addButtons.get(i).bounds.centerX()), (((ImageOverlay) overlays.get(i)).getPosY() - addButtons.get(i).bounds.centerY()));
                }
            }
        }
    }

    /**
     * drawingObject must be a non-null Brush. Its settings become the template for later strokes,
     * and the object itself stays as drawingBrush, drawn each frame until the next DOWN replaces
     * it.
     */
    public void setDrawingObject(Object drawingObject) {
        drawingBrush = (Brush) drawingObject;
        brushColor = drawingBrush.getColor();
        brushSize = drawingBrush.getSize();
        brushHardness = drawingBrush.getHardness();
        brushDensity = drawingBrush.getDensity();
        brushType = drawingBrush.getStyle();
    }
}
