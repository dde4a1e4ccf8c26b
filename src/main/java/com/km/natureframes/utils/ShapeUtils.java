/*
 * Stores the free-hand brush colour as an int in a private shared-preferences file. Reads return
 * white until a colour has been saved.
 */
package com.km.natureframes.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * The saved free-hand brush colour.
 */
public class ShapeUtils {

    public static int getBrushColor(Context context) {
        return context.getSharedPreferences("natureframes_prefs", Context.MODE_PRIVATE).getInt("brush_color", Color.WHITE);
    }

    public static void saveBrushColor(Context context, int color) {
        context.getSharedPreferences("natureframes_prefs", Context.MODE_PRIVATE).edit().putInt("brush_color", color).apply();
    }
}
