/*
 * Holds shared storage paths, the ids of ten texture drawables and two plain values used across
 * the app. Both paths are built once, when the class is first loaded.
 */
package com.km.natureframes;

import android.os.Environment;

import java.io.File;

public class AppConstants {

    /**
     * Points to an Effects folder inside the public DCIM directory.
     */
    public static final String effectsDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + File.separator + "Effects";
    public static final String cutDirectory = Environment.getExternalStorageDirectory() + File.separator
            + "framestudio" + File.separator + "PhotoBlendCollage" + File.separator + "Cut";
    public static int[] textureIds = {R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7, R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10};

    public static String orientationKey = "orientation";
    public static int photoFramesRequestCode = 111;

}
