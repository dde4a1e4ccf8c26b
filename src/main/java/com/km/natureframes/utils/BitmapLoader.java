/*
 * Decodes an image file to a bitmap reduced toward a requested size and turned upright by its EXIF
 * orientation. loadBitmap reads the EXIF rotation first, then decodes the file twice through the
 * content resolver. The first pass reads dimensions only, which feed calculateSampleSize; the
 * second decodes the pixels at that sample size. A missing file or running out of memory yields
 * null.
 */
package com.km.natureframes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BitmapLoader {
    public static Bitmap loadBitmap(Context context, String filePath, int requiredWidth, int requiredHeight) {
        Bitmap bitmap = null;
        InputStream imageInputStream = null;

        Uri imageUri = fileToUri(filePath);

        Matrix matrix = new Matrix();

        // Unreadable EXIF, or any orientation other than the three rotations, leaves rotate at 0.
        int rotate;
        try {
            ExifInterface exif  = new ExifInterface(filePath);
            int orientation     = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            } else {
                rotate = 0;
            }
        } catch (Exception e) {
            rotate = 0;
        }

        matrix.postRotate(rotate);

        try {
            imageInputStream = context.getContentResolver().openInputStream(imageUri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode: fills outWidth/outHeight and returns no pixels.
            bitmap = BitmapFactory.decodeStream(imageInputStream, null, options);

            options.inSampleSize = calculateSampleSize(options, requiredWidth, requiredHeight);
            // The compound assignment truncates back to int: a sample size of 3 becomes 4, 2
            // becomes 3, and 1 stays 1.
            options.inSampleSize *= 1.5f;

            // The first decode consumed the stream, so it is reopened for the pixel decode.
            StreamUtils.closeQuietly(imageInputStream);
            imageInputStream = context.getContentResolver().openInputStream(imageUri);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(imageInputStream, null, options);

            if (rotate != 0 && bitmap != null) {
                // Rotation makes a new bitmap; the decoded one is not recycled here.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("retro", "file " + filePath + " not found");
        } catch (OutOfMemoryError e) {
            // bitmap here is null or the last bitmap assigned before the error; it is recycled and
            // null is returned.
            if (bitmap != null) {
                bitmap.recycle();
            }

            System.gc();
        } finally {
            StreamUtils.closeQuietly(imageInputStream);
        }
        return null;
    }

    private static Uri fileToUri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Starts from the short side's ratio (height for landscape images, width otherwise), then
     * raises it until the sampled pixel count is at most twice the requested area. Example:
     * 4000x3000 with 1000x750 requested gives round(3000/750) = 4, and 12,000,000 / 16 = 750,000
     * is under 1,500,000, so 4 is returned.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        int inSampleSize;
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > requiredHeight || width > requiredWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)requiredHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)requiredWidth);
            }

            final float totalPixels     = width * height;
            final float totalReqPixels  = requiredWidth * requiredHeight * 2;

            // A ratio that rounded to 0 divides to infinity in float, so the loop raises it to at
            // least 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
                inSampleSize++;
            }
        } else {
            inSampleSize = 1;
        }

        return inSampleSize;
    }
}
