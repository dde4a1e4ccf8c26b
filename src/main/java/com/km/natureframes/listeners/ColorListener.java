package com.km.natureframes.listeners;

/**
 * Gets the colour picked in DrawColorSelectionDialog.
 */
public interface ColorListener {

    /**
     * color is an ARGB int from the dialog's fixed swatch row.
     */
    void onColorSelected(int color);
}
