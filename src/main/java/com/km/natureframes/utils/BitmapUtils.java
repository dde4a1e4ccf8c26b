/*
 * Decodes an image from a gallery URI or a file path at a sample size fitted to the screen, then
 * rotates it upright from its EXIF tag. decodeScaled resolves the path, reads the dimensions and
 * orientation, and asks calculateInSampleSize for a power-of-two step. It then decodes and hands
 * the bitmap to rotateByExif. Because rotation happens only after decoding, a 90 or 270 degree tag
 * makes the sample size compare the image's sides against the swapped screen sides.
 */
package com.km.natureframes.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapUtils {

    public static Bitmap decodeScaled(Context context, int currentScreenWidth,
                                      int currentScreenHeight, boolean isgallery, Uri selectedImage, String path) {
        // A given path wins. Otherwise a gallery URI is looked up in MediaStore's DATA column, and
        // any other URI uses its own path part; if the cursor has no row, path stays null.
        if (path == null) {
            if (isgallery) {
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.getContentResolver().query(
                        selectedImage, filePath, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(filePath[0]);
                        path = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                path = selectedImage.getPath();
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap decodableBitmap;
        // Bounds-only decode that fills outWidth/outHeight.
        BitmapFactory.decodeFile(path, options);

        ExifInterface exif;
        int orientation = 0;

        // An unreadable EXIF block (or no path) leaves orientation 0, which means no rotation
        // swap in the sample size.
        try {
            exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);

        } catch (Exception e1) {
        }
        options.inSampleSize = calculateInSampleSize(options,
                currentScreenWidth, currentScreenHeight, orientation);
        options.inJustDecodeBounds = false;
        decodableBitmap = BitmapFactory.decodeFile(path, options);
        return rotateByExif(decodableBitmap, path);
    }

    /**
     * For the three rotation tags, returns a rotated copy and recycles the input, so callers must
     * use only the returned bitmap. On any exception, including a null input, the input is
     * returned as it is.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String filePath) {
        Bitmap result = bitmap;
        int rotate = 0;
        Matrix matrix = null;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            matrix = new Matrix();
            // Mirrored orientations are left as they are.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
            if (rotate != 0) {
                matrix.postRotate(rotate);
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight, int orientation) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4032x3024 photo tagged ROTATE_90 with a 1080x1920 screen gives heightRatio
        // round(3024/1080) = 3 and widthRatio round(4032/1920) = 2, so 2.
        if ((height > reqWidth || width > reqHeight)
                && (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_90)) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqWidth);
            final int widthRatio = Math.round((float) width / (float) reqHeight);

            // Pick the smaller ratio.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Pick the smaller ratio.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Snaps down to 16, 8, 4 or 2: 3 becomes 2, 1 and 2 are returned unchanged, and a ratio
        // that rounded to 0 comes back as 0.
        if (inSampleSize >= 16)
            return 16;
        else if (inSampleSize >= 8)
            return 8;
        else if (inSampleSize >= 4)
            return 4;
        else if (inSampleSize > 2)
            return 2;

        return inSampleSize;
    }

}
