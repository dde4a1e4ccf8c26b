package android.support.v4.view;

import android.view.Gravity;

/**
 * Replacement for the support library's GravityCompat (not in support-v4 r7).
 */
public class GravityCompat {

    public static final int START = Gravity.START;
}
