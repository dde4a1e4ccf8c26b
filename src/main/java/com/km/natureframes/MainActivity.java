/*
 * Home screen with a navigation drawer and a bottom banner ad. It starts each storage-using
 * feature only after write-external-storage permission is granted. Each feature button and drawer
 * item calls requestStoragePermission with its own request code. That code reaches launchFeature
 * at once when permission is already held, or comes back through onRequestPermissionsResult after
 * the system prompt. launchFeature then maps the code to the screen and extras for that feature,
 * while wallpaper, share and privacy policy skip the permission step.
 */
package com.km.natureframes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.manager.AdManager;
import com.km.natureframes.designerframe.FrameSelectionForDesignerFrame;
import com.km.natureframes.fbcover.FacebookCoverActivity;
import com.km.natureframes.helpview.CutPasteFrames;
import com.km.natureframes.lwp.WallpaperMainActivity;
import com.km.natureframes.shapecollagescreen.FrameSelectionForShapeCollageScreen;

public class MainActivity extends AppCompatActivity

        implements NavigationView.OnNavigationItemSelectedListener {

    //Permissions codes
    private final int photoFramesRequest = 111;
    /**
     * Each code must be distinct and a compile-time constant, because launchFeature uses them as
     * switch case labels; they must stay final with literal values. The photo frames code matches
     * AppConstants.photoFramesRequestCode.
     */
    private final int cutPasteRequest = 112;
    private final int photoFramesCollageRequest = 113;
    private final int shapeCollageRequest = 114;
    private final int fbCoverRequest = 115;
    private final int designerFrameRequest = 116;
    private final int blendPhotosRequest = 117;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_slide_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The ad manager is initialized before the banner loads and before any screen started from
        // here checks for a ready ad.
        AdManager.initialize(getApplication());
        AdManager.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);   // <-- Show banner ad on bottom of screen.

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Feature buttons only request permission; the screen itself opens from launchFeature.
     */
    public void onPhotoFrames(View view) {

        requestStoragePermission(photoFramesRequest);
    }

    public void onPhotoFramesCollage(View v) {
        requestStoragePermission(photoFramesCollageRequest);
    }

    public void onWallpaper(View v) {
        startActivity(new Intent().setClass(this, WallpaperMainActivity.class));
    }

    public void openCutPhoto(View v) {
        requestStoragePermission(cutPasteRequest);

    }

    public void onClickShapeCollage(View v) {
        requestStoragePermission(shapeCollageRequest);
    }

    public void onClickDesignerFrame(View v) {
        requestStoragePermission(designerFrameRequest);
    }

    public void onFbCover(View v) {

        requestStoragePermission(fbCoverRequest);
    }

    public void onClickBlendPhotos(View v) {
       requestStoragePermission(blendPhotosRequest);

    }

    public void openBlendPhotos() {
        // Blend mode reuses the frame selection screen, which, with blend_photo set, opens the
        // smart-blend sticker screen for the chosen frame.
        Intent edit = new Intent(this, FrameSelectionScreen.class);
        edit.putExtra("blend_photo", true);
        startActivity(edit);
    }

    /**
     * When permission is already granted, the feature opens at once. If the system says a
     * rationale should be shown, an indefinite snackbar explains it, and the request is made only
     * when the user taps its action. Otherwise the request is made directly. Either way, the
     * result arrives in onRequestPermissionsResult with the same requestCode.
     */
    private void requestStoragePermission(final int requestCode) {

        int writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.txt_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }

        } else {

            launchFeature(requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only the first result is checked, since a single permission is requested. An empty
        // result array counts as denied and leads to the snackbar with a shortcut to the app's
        // settings page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            launchFeature(requestCode);

        } else {


            Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAppSettings(MainActivity.this);
                        }
                    }).show();


        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps a request code to its feature screen; an unknown code does nothing. Both photo frame
     * entries open FrameSelectionScreen and differ only in the isCollage extra.
     */
    public void launchFeature(int req_code) {


        switch (req_code) {

            case photoFramesRequest:
                Intent i = new Intent(this, FrameSelectionScreen.class);
                i.putExtra("isCollage", false);
                startActivity(i);
                break;
            case photoFramesCollageRequest:
                Intent collageFramesIntent = new Intent(this, FrameSelectionScreen.class);
                collageFramesIntent.putExtra("isCollage", true);
                startActivity(collageFramesIntent);
                break;
            case cutPasteRequest:
                startActivity(new Intent(this, CutPasteFrames.class));

                break;
            case shapeCollageRequest:

                Intent shapeCollageIntent = new Intent(this, FrameSelectionForShapeCollageScreen.class);
                shapeCollageIntent.putExtra("isCollage", false);
                shapeCollageIntent.putExtra("isShapeCollage", true);
                startActivity(shapeCollageIntent);
                break;
            case fbCoverRequest:
                Intent fbCoverIntent = new Intent(this, FacebookCoverActivity.class);
                fbCoverIntent.putExtra("isCollage", false);
                fbCoverIntent.putExtra("isFbCover", true);
                startActivity(fbCoverIntent);
                break;
            case designerFrameRequest:
                startActivity(new Intent(this, FrameSelectionForDesignerFrame.class));

                break;
            case blendPhotosRequest:
                openBlendPhotos();
                break;
        }

    }

    /**
     * Opens this app's page in system settings, addressed by a package: URI. NEW_TASK lets it
     * start outside the caller's task.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Handlers are called with a null view, which they ignore, so drawer items follow the same
        // permission path as the buttons.
        if (id == R.id.nav_txt_embeded_photo_frame) {
            onPhotoFrames(null);
        } else if (id == R.id.nav_txt_cut_paste_on_backgrounds) {
            openCutPhoto(null);
        } else if (id == R.id.nav_txt_embed_in_photo_frames_collage) {
            onPhotoFramesCollage(null);
        } else if (id == R.id.nav_txt_shape_collage) {
            onClickShapeCollage(null);
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_txt_fb_cover_page) {
            onFbCover(null);
        } else if (id == R.id.nav_privacy_policy) {
            startActivity(new Intent(this, DexatiPrivacyPolicy.class));
        } else if (id == R.id.nav_txt_designer_frame) {
            onClickDesignerFrame(null);
        } else if (id == R.id.nav_txt_blend_photo) {
            onClickBlendPhotos(null);
        }

        // The drawer is closed after every item, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Sends a plain-text message built from two string resources, this app's package name and a
     * fixed referrer suffix. It goes through a chooser, so the user picks the target app.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String shareApplinkMessage;


        String appPackageName = getPackageName();

        sharingIntent.setType("text/plain");
        shareApplinkMessage = getString(R.string.shared_by_dexati)+" "+getString(R.string.share_link) + appPackageName
                + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, " " + shareApplinkMessage);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.lbl_share_app)));
    }

}
