/*
 * A style is the 1-based position of its name in names(); the same number picks the highlighted
 * row in mark and the brush in brush, and any number without a case gives a pen. The view is built
 * once in getView, and each tap on a style, a swatch or OK calls pick, which marks the choice and
 * hands a fresh brush sized to the screen to the BrushStyleListener.
 */
package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.natureframes.R;

/**
 * Part of the small working replacement of the maker's drawing library (com.km.drawonphotolib), which can't be
 * had: a panel (layout drawonphotolib_popup) listing the brush styles and, if asked, a few colours. Picking a
 * style or a colour hands the BrushStyleListener a new brush of that style in that colour; OK hands it once more
 * and tells the OnStyleListener the colour. OK and Cancel take the panel away. It opens on the style of the
 * BrushSettings (a pen without them).
 */
public class BrushStylePopup {
    public interface OnStyleListener {
        void onOk(BrushStylePopup popup, int color);

        void onCancel(BrushStylePopup popup);
    }

    private static final String[] NAMES = {"Pen", "Marker", "Neon", "Highlighter", "Gradient", "Blur", "Air",
            "Crayon", "Chalk", "Dash", "Dot", "Outline", "Calligraphy", "Spray", "Fur", "Sketch", "Web", "Texture"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.MAGENTA};

    protected final Context context;
    private final boolean showColors;
    private final OnStyleListener listener;
    private final BrushStyleListener brushListener;
    private int color, style = 1;
    private View view;
    private boolean showing;

    public BrushStylePopup(Context context, int color, boolean showColors, OnStyleListener listener,
            BrushStyleListener brushListener, BrushSettings settings) {
        this.context = context;
        this.color = color;
        this.showColors = showColors;
        this.listener = listener;
        this.brushListener = brushListener;
        if (settings != null && settings.getStyle() > 0) {
            style = settings.getStyle();
        }
    }

    /** The style names, in the order of the style constants (1 first). */
    protected String[] names() {
        return NAMES;
    }

    /** A new brush of the style; width and height are those of the screen. */
    protected Brush brush(int style, int width, int height) {
        switch (style) {
            case 2: return new MarkerBrush();
            case 3: return new NeonBrush();
            case 4: return new HighlighterBrush();
            case 5: return new GradientBrush(width, height);
            case 6: return new BlurBrush(width, height);
            case 7: return new AirBrush();
            case 8: return new CrayonBrush();
            case 9: return new ChalkBrush();
            case 10: return new DashBrush();
            case 11: return new DotBrush();
            case 12: return new OutlineBrush();
            case 13: return new CalligraphyBrush();
            case 14: return new SprayBrush();
            case 15: return new FurBrush();
            case 16: return new SketchBrush();
            case 17: return new WebBrush();
            case 18: return new TextureBrush(context);
            default: return new PenBrush();
        }
    }

    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.drawonphotolib_popup, null);
            ViewGroup styles = view.findViewById(R.id.drawonphotolib_styles);
            String[] names = names();
            for (int i = 0; i < names.length; i++) {
                final int picked = i + 1;
                TextView item = new TextView(context);
                item.setText(names[i]);
                item.setTextColor(Color.WHITE);
                item.setPadding(24, 24, 24, 24);
                item.setOnClickListener(v -> {
                    style = picked;
                    pick();
                });
                styles.addView(item);
            }
            ViewGroup colors = view.findViewById(R.id.drawonphotolib_colors);
            colors.setVisibility(showColors ? View.VISIBLE : View.GONE);
            int height = (int) (32 * context.getResources().getDisplayMetrics().density);
            for (final int swatchColor : COLORS) {
                View swatch = new View(context);
                swatch.setBackgroundColor(swatchColor);
                swatch.setOnClickListener(v -> {
                    color = swatchColor;
                    pick();
                });
                colors.addView(swatch, new LinearLayout.LayoutParams(0, height, 1));
            }
            view.findViewById(R.id.drawonphotolib_ok).setOnClickListener(v -> {
                pick();
                listener.onOk(this, color);
                dismiss();
            });
            view.findViewById(R.id.drawonphotolib_cancel).setOnClickListener(v -> {
                listener.onCancel(this);
                dismiss();
            });
            mark();
        }
        return view;
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Takes the panel out of the layout it was added to. */
    public void dismiss() {
        showing = false;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void pick() {
        mark();
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        Brush brush = brush(style, screen.widthPixels, screen.heightPixels);
        brush.setColor(color);
        brushListener.onDrawingObjectLoaded(brush);
    }

    /** Highlights the picked style and shows the picked colour full height. */
    private void mark() {
        ViewGroup styles = view.findViewById(R.id.drawonphotolib_styles);
        for (int i = 0; i < styles.getChildCount(); i++) {
            styles.getChildAt(i).setBackgroundColor(i + 1 == style ? 0xFF3F51B5 : Color.TRANSPARENT);
        }
        ViewGroup colors = view.findViewById(R.id.drawonphotolib_colors);
        for (int i = 0; i < colors.getChildCount(); i++) {
            colors.getChildAt(i).setScaleY(COLORS[i] == color ? 1f : 0.6f);
        }
    }
}
