/*
 * Entry screen for the live wallpaper. On creation it refills the shared image lists in
 * BackgroundConfig from their arrays, shows an ad when one is ready and loads a bottom banner. One
 * click handler opens the system live-wallpaper preview for GLWallpaperService, or the general
 * live-wallpaper chooser on older releases; another opens SettingActivity.
 */
package com.km.natureframes.lwp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.manager.AdManager;
import com.km.natureframes.R;
import com.km.natureframes.lwp.bean.BackgroundConfig;
import com.km.natureframes.lwp.service.GLWallpaperService;

import java.util.Collections;

public class WallpaperMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_main);
        // The static lists are refilled on each onCreate, so each entry stays in them once.
        BackgroundConfig.mainImageList.clear();
        BackgroundConfig.featuredImageList.clear();
        // mainImageList receives every entry of allImageUris, the http ones included, and
        // featuredImageList receives the five featuredUris.
        Collections.addAll(BackgroundConfig.mainImageList, BackgroundConfig.allImageUris);
        Collections.addAll(BackgroundConfig.featuredImageList, BackgroundConfig.featuredUris);

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        AdManager.loadBanner((FrameLayout) findViewById(R.id.adViewBottom),this);
    }

    @Override
    public void onBackPressed() {

        if (AdManager.isAdReady(this.getApplication())) {
            AdManager.showAd();
        }

        super.onBackPressed();
    }

    public void onClickSetWallpaper(View view) {
        Intent intent;
        // Only SDK levels above JELLY_BEAN get the change action with the component extra, which
        // names GLWallpaperService directly; on other levels the chooser lists every installed
        // live wallpaper and the user must pick it there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra("notifyId", 2000);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(WallpaperMainActivity.this, GLWallpaperService.class));
        } else {
            intent = new Intent(
                    WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            intent.putExtra("notifyId", 2000);
        }
        startActivity(intent);
    }

    public void onClickChooseWallpaper(View view) {
        // The extras are set on the intent, but onCreate in SettingActivity does not read them.
        Intent intent = new Intent(WallpaperMainActivity.this, SettingActivity.class);
        intent.putExtra("notifyId", 2000);
        intent.putExtra("fromMainActivity", true);
        startActivity(intent);
    }
}
