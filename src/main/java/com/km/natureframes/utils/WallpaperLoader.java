/*
 * Fills the shared static bitmaps list with background images, taken either from bundled drawables
 * or from files already in the ImageLoader disk cache. loadBackgrounds reads the saved background
 * preference and the display size and replaces bitmaps with a new list. It then calls loadCustom
 * when reload is true and loadDefaults otherwise. Default images are scaled to a fixed 480x800 or
 * 800x480 according to BackgroundConfig.rotation, while custom ones keep their decoded size. The
 * state is static, so each call replaces the list that every reader of bitmaps sees.
 */
package com.km.natureframes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.natureframes.lwp.bean.BackgroundConfig;

import java.util.ArrayList;

public class WallpaperLoader {
    private static int screenWidth;
    private static int screenHeight;
    private static SharedPreferences prefs;
    private static int backgroundWallpaper;
    /**
     * Rebuilt on each loadBackgrounds call; a reader holding the old list keeps the old bitmaps.
     */
    public static ArrayList<Bitmap> bitmaps;

    public static void loadBackgrounds(Context context, boolean reload) {
        prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        backgroundWallpaper = prefs.getInt(
                "background_wallpaper", 1);
        // A fresh list on each call, so bitmaps never mixes the results of two loads.
        bitmaps = new ArrayList<Bitmap>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        screenHeight = d.getHeight();
        screenWidth = d.getWidth();

        if (bitmaps != null && bitmaps.size() > 0) {
            bitmaps.clear();
        }
        if (reload) {
            loadCustom(context);
        } else {
            if (bitmaps != null && bitmaps.size() > 0) {
                bitmaps.clear();
            }
            // Caps the saved choice at 1 for the default set; the stored preference itself is not
            // rewritten.
            if (backgroundWallpaper > 1)
                backgroundWallpaper = 1;
            loadDefaults(context);
        }
    }

    private static void loadDefaults(Context activity) {
        Bitmap bit;
        //i is Starting index of backgrounds
        int i = 0;
        // Entries that fail to resolve or decode are skipped, so bitmaps can be shorter than
        // BackgroundConfig.allImageUris and its indexes need not match.
        for (; i < BackgroundConfig.allImageUris.length; i++) {
            String url = BackgroundConfig.allImageUris[i];
            if (url.contains("drawable://")) {
                int drawableResId = 0;
                drawableResId = BackgroundConfig.getDrawableId(url);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Sample size 1 decodes at full resolution; the size is reduced only afterward, by
                // scaleBitmap.
                opt.inSampleSize = 1;
                bit = BitmapFactory.decodeResource(activity.getResources(),
                        drawableResId, opt);

                if (bit == null || bit.isRecycled()) {
                    continue;
                }


                // Rotation 0 or 180 targets a portrait 480x800 and any other value a landscape
                // 800x480, both through ImageResizer's CROP mode.
                if (BackgroundConfig.rotation == 0 || BackgroundConfig.rotation == 180) {
                    bit = ImageResizer.scaleBitmap(bit, 480,
                            800,
                            ImageResizer.ScaleMode.CROP);
                } else {
                    bit = ImageResizer.scaleBitmap(bit, 800,
                            480,
                            ImageResizer.ScaleMode.CROP);
                }
                bitmaps.add(bit);
            } else {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                // Non-drawable URLs are read only from the ImageLoader cache file. A URL that is not
                // already cached is skipped.
                if (!imageLoader.getDiskCache().get(url).exists())
                    continue;
                final String path = imageLoader.getDiskCache()
                        .get(url).getAbsolutePath();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 1;
                Bitmap cached = BitmapFactory.decodeFile(path, opt);
                if (cached == null || cached.isRecycled()) {
                    continue;
                }
                if (BackgroundConfig.rotation == 0 || BackgroundConfig.rotation == 180) {
                    cached = ImageResizer.scaleBitmap(cached, 480, 800, ImageResizer.ScaleMode.CROP);
                } else {
                    cached = ImageResizer.scaleBitmap(cached, 800, 480, ImageResizer.ScaleMode.CROP);
                }
                bitmaps.add(cached);
            }
        }
    }

    /**
     * Uses the same two sources as loadDefaults, but over mainImageList and without rescaling.
     * Failed entries are skipped, so positions in bitmaps need not match mainImageList.
     */
    private static void loadCustom(Context activity) {
        Bitmap bit;
        for (int i = 0; i < BackgroundConfig.mainImageList.size(); i++) {
            String url = BackgroundConfig.mainImageList.get(i);
            if (url.contains("drawable://")) {
                int drawableResId =  BackgroundConfig.getDrawableId(url);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 1;
                bit = BitmapFactory.decodeResource(activity.getResources(),
                        drawableResId, opt
                );

                if (bit == null || bit.isRecycled()) {
                    continue;
                }

                bitmaps.add(bit);
            } else {
                final ImageLoader imageLoader = ImageLoader.getInstance();


                // Only URLs already in the disk cache are read.
                if (!imageLoader.getDiskCache().get(url).exists())
                    continue;
                final String path = imageLoader.getDiskCache()
                        .get(url).getAbsolutePath();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 1;
                Bitmap cached = BitmapFactory.decodeFile(path, opt
                );
                if (cached == null || cached.isRecycled()) {
                    continue;
                }
                bitmaps.add(cached);
            }
        }
    }
}
