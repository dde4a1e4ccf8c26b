package android.support.v4.app;

import android.app.Activity;

/**
 * Replacement for the support library's ActivityCompat: r7's has no permission members, and this
 * class is compiled ahead of the jar. The platform calls.
 */
public class ActivityCompat {

    /**
     * Needs API 23, unlike the library's.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
