/*
 * Keeps the parent's numbering and flow, replacing only the names and the brush for each number
 * from the brush package; the two OnStyleListener callbacks cast the popup back to ColorPicker for
 * the OnColorPickedListener, and hide is dismiss.
 */
package com.km.drawonphotolib;

import android.content.Context;

import com.km.drawonphotolib.brush.CalligraphyBrush;
import com.km.drawonphotolib.brush.ChalkBrush;
import com.km.drawonphotolib.brush.CharcoalBrush;
import com.km.drawonphotolib.brush.CrayonBrush;
import com.km.drawonphotolib.brush.DotsBrush;
import com.km.drawonphotolib.brush.FeltBrush;
import com.km.drawonphotolib.brush.HighlighterBrush;
import com.km.drawonphotolib.brush.InkBrush;
import com.km.drawonphotolib.brush.MarkerBrush;
import com.km.drawonphotolib.brush.PatternBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.PencilBrush;
import com.km.drawonphotolib.brush.ScatterBrush;
import com.km.drawonphotolib.brush.SoftBrush;
import com.km.drawonphotolib.brush.SparkleBrush;
import com.km.drawonphotolib.brush.SprayBrush;
import com.km.drawonphotolib.brush.StampBrush;
import com.km.drawonphotolib.brush.TextureBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.settings.BrushSettings;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib): the brush panel
 * of BrushStylePopup with the shape collage's set of brushes (package brush, styles BrushStyles).
 */
public class ColorPicker extends BrushStylePopup {
    public interface OnColorPickedListener {
        void onColorPicked(ColorPicker picker, int color);

        void onCancel(ColorPicker picker);
    }

    private static final String[] NAMES = {"Pen", "Marker", "Pencil", "Crayon", "Pattern", "Texture", "Soft",
            "Chalk", "Ink", "Highlighter", "Calligraphy", "Charcoal", "Felt", "Spray", "Dots", "Scatter", "Sparkle",
            "Stamp"};

    public ColorPicker(Context context, int color, boolean showColors, final OnColorPickedListener listener,
            BrushStyleListener brushListener, BrushSettings settings) {
        super(context, color, showColors, new OnStyleListener() {
            @Override
            public void onOk(BrushStylePopup popup, int color) {
                listener.onColorPicked((ColorPicker) popup, color);
            }

            @Override
            public void onCancel(BrushStylePopup popup) {
                listener.onCancel((ColorPicker) popup);
            }
        }, brushListener, settings);
    }

    public void hide() {
        dismiss();
    }

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected Brush brush(int style, int width, int height) {
        switch (style) {
            case 2: return new MarkerBrush();
            case 3: return new PencilBrush();
            case 4: return new CrayonBrush();
            case 5: return new PatternBrush(width, height);
            case 6: return new TextureBrush(width, height);
            case 7: return new SoftBrush();
            case 8: return new ChalkBrush();
            case 9: return new InkBrush();
            case 10: return new HighlighterBrush();
            case 11: return new CalligraphyBrush();
            case 12: return new CharcoalBrush();
            case 13: return new FeltBrush();
            case 14: return new SprayBrush();
            case 15: return new DotsBrush();
            case 16: return new ScatterBrush();
            case 17: return new SparkleBrush();
            case 18: return new StampBrush(context);
            default: return new PenBrush();
        }
    }
}
