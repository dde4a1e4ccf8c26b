/*
 * Edits the lasso width kept in the static CutPasteConstants.brushSize. The seek bar starts at the
 * current value and every change is written straight back, where StickerView and EditActivity read
 * it as they draw.
 */
package com.km.natureframes.cutpaste.util.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.km.natureframes.R;

/**
 * Cut and paste settings: the width of the lasso drawn on the cut screen.
 */
public class SettingScreen extends Activity {

    private TextView brushSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_cp);
        brushSizeText = (TextView) findViewById(R.id.textViewBrushSize);
        SeekBar brushSizeBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
        // Set before the listener is attached, so this start value does not run onProgressChanged.
        brushSizeBar.setProgress(CutPasteConstants.brushSize);
        brushSizeText.setText(String.valueOf(CutPasteConstants.brushSize));
        brushSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is stored as 1, so the stroke never has zero width, and the label
                // then reads 1 too.
                CutPasteConstants.brushSize = Math.max(1, progress);
                brushSizeText.setText(String.valueOf(CutPasteConstants.brushSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
