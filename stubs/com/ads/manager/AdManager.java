package com.ads.manager;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service, which can't be had here: no ad is ever ready, showing does nothing,
 * and banner or native ad containers stay empty.
 */
public class AdManager {

    public static void initialize(Application application) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static void loadBanner(FrameLayout container, Activity activity) {
    }
}
