/*
 * Builds the drawing settings dialog in code: a row of eight equal-width colour swatches above a 0
 * to 50 size bar, inside an AlertDialog. Each choice goes to the context at once rather than on
 * OK, which only closes the dialog. The context must implement both ColorListener and
 * BrushListener, or the first tap or slide throws ClassCastException.
 */
package com.km.natureframes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.natureframes.R;
import com.km.natureframes.listeners.BrushListener;
import com.km.natureframes.listeners.ColorListener;

/**
 * The free-hand drawing dialog: a row of colours and a brush-size bar, reported at once to the
 * context, which is a ColorListener and a BrushListener.
 */
public class DrawColorSelectionDialog {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA};
    private final Context context;
    /**
     * brushSize and color are the starting values: they set the bar's position and which swatch is
     * fully opaque.
     */
    private final int brushSize;
    private final int color;

    public DrawColorSelectionDialog(Context context, int brushSize, int color) {
        this.context = context;
        this.brushSize = brushSize;
        this.color = color;
    }

    public void showDialog() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout colors = new LinearLayout(context);
        for (final int c : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(c);
            // The current colour shows fully opaque and the others are dimmed to 60%.
            swatch.setAlpha(c == color ? 1f : 0.6f);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorListener) context).onColorSelected(c);
                }
            });
            // Width 0 with weight 1 splits the row evenly between the swatches; the height and
            // margins are raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 96, 1f);
            params.setMargins(4, 8, 4, 8);
            colors.addView(swatch, params);
        }
        content.addView(colors);
        SeekBar size = new SeekBar(context);
        size.setMax(50);
        size.setProgress(brushSize);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((BrushListener) context).onBrushSizeChanged(Math.max(1, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(size);
        new AlertDialog.Builder(context).setTitle(R.string.txt_draw_settings).setView(content)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
