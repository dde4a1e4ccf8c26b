/*
 * Reads and writes named values in one private SharedPreferences file. Each setter saves with
 * apply, which updates the in-memory values at once and writes to disk in the background.
 */
package com.km.natureframes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.natureframes.lwp.bean.BackgroundConfig;

/**
 * The app's saved settings: brush size, the wallpaper's interval in ms and the text settings.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "natureframes_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getBrushSize(Context context) {
        // Gives 10 when no size has been saved.
        return prefs(context).getInt("brush_size", 10);
    }

    public static void saveBrushSize(Context context, int brushSize) {
        prefs(context).edit().putInt("brush_size", brushSize).apply();
    }

    public static int getSelectedOption(Context context) {
        // Falls back to BackgroundConfig.selectedOption until a value is saved, so the wallpaper
        // uses that interval on first run.
        return prefs(context).getInt("selected_option", BackgroundConfig.selectedOption);
    }

    public static void saveSelectedOption(Context context, int selectedOption) {
        prefs(context).edit().putInt("selected_option", selectedOption).apply();
    }

    /**
     * The text settings are only written here, and each call stores one value under its own key.
     */
    public static void setText(Context context, String text) {
        prefs(context).edit().putString("text", text).apply();
    }

    public static void setTextColor(Context context, int color) {
        prefs(context).edit().putInt("text_color", color).apply();
    }

    public static void setTextFont(Context context, int font) {
        prefs(context).edit().putInt("text_font", font).apply();
    }

    public static void setTextStyle(Context context, int style) {
        prefs(context).edit().putInt("text_style", style).apply();
    }
}
