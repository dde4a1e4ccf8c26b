package android.support.v4.content;

import android.content.Context;

/**
 * Replacement for the support library's ContextCompat (not in support-v4 r7): the platform call.
 */
public class ContextCompat {

    /**
     * Needs API 23, unlike the library's.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
