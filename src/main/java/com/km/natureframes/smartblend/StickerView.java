package com.km.natureframes.smartblend;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

/**
 * The blend screen's view: the cut and paste editor's view in sticker mode, under the names the
 * blend screen calls.
 */
public class StickerView extends com.km.natureframes.cutpaste.util.utils.StickerView {

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addImage(Object image) {
        addItem(image);
    }

    public void removeImage(Object image) {
        removeItem(image);
    }

    /**
     * This is the view's own list, not a copy: changes to it change the view's items.
     */
    public List<Object> getImages() {
        return items;
    }

    public void placeImage(Context context, RectF rect) {
        placeItemInRect(context, rect);
    }

    public void placeSticker(Context context, boolean onlyActive, int[] position) {
        placeItemAt(context, onlyActive, position);
    }

    /** Drops the photo and the items when the screen closes. */
    public void release() {
        // The view keeps no reference to the photo or the items after this.
        items.clear();
        photo = null;
    }
}
