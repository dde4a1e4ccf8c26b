/*
 * Drives MainActivity's home buttons and navigation drawer under Robolectric, and reads back the
 * intents it records to see which screen each entry starts. Each test gets a fresh home screen
 * through the field initialiser. With storage granted, every storage feature starts at once.
 * Without it, a permission request and the dialogs that follow decide the outcome. The live
 * wallpaper opens without any request, share goes through a chooser, and Back first closes an open
 * drawer and only then finishes.
 */
package com.km.natureframes;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.km.natureframes.lwp.WallpaperMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Clicks the view showing the string's text inside the view with the given id. */
    private void click(int rootId, int textId) {
        // Fails the test when no view shows that text, or when its click reaches no listener,
        // since performClick returns false without one.
        assertTrue(click(home.findViewById(rootId), home.getString(textId)));
    }

    /**
     * Searches depth first. A TextView, buttons included, whose text equals the label is clicked.
     * Otherwise each child of a ViewGroup is searched in order, stopping at the first click that
     * reports a listener.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Describes the next started intent as its short class name followed by its extras sorted by
     * key, for example ".FrameSelectionScreen isCollage=true". The TreeSet makes the extras' order
     * stable, so whole strings can be compared.
     */
    private String next() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        StringBuilder s = new StringBuilder(intent.getComponent().getShortClassName());
        // An intent without extras is described by its class name alone.
        for (String key : intent.getExtras() == null ? new TreeSet<String>() : new TreeSet<>(intent.getExtras().keySet())) {
            s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return s.toString();
    }

    @Test
    public void buttonsAndDrawerItemsOpenEachFeatureOnceStorageIsGranted() {
        // Storage is granted up front, so no feature should ask for it; the last assertion of this
        // test checks that.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // labels and screens are parallel arrays: the label at index i must produce the
        // description at the same index.
        int[] labels = {R.string.txt_embeded_photo_frame, R.string.txt_embed_in_photo_frames_collage,
                R.string.txt_cut_paste_on_backgrounds, R.string.txt_shape_collage, R.string.txt_fb_cover_page,
                R.string.txt_designer_frame, R.string.txt_blend_photo};
        String[] screens = {".FrameSelectionScreen isCollage=false", ".FrameSelectionScreen isCollage=true",
                ".helpview.CutPasteFrames", ".shapecollagescreen.FrameSelectionForShapeCollageScreen isCollage=false isShapeCollage=true",
                ".fbcover.FacebookCoverActivity isCollage=false isFbCover=true", ".designerframe.FrameSelectionForDesignerFrame",
                ".FrameSelectionScreen blend_photo=true"};
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        for (int i = 0; i < labels.length; i++) {
            // Each feature is opened twice, once from the home buttons and once from the drawer.
            // Both must start the same screen, and picking in the drawer must close it.
            click(R.id.LinearLayout1, labels[i]);
            assertEquals(screens[i], next());
            drawer.openDrawer(GravityCompat.START);
            click(R.id.nav_view, labels[i]);
            assertEquals(screens[i], next());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // The privacy policy is reached here only from the drawer.
        click(R.id.nav_view, R.string.lbl_privacy_policy);
        assertEquals(".DexatiPrivacyPolicy", next());
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void withoutStorageTheDialogDecidesAndDenialOffersTheAppSettings() {
        // No permission is granted in this test. A storage feature therefore asks for
        // WRITE_EXTERNAL_STORAGE, and Robolectric records both the request and the system's
        // request intent.
        click(R.id.LinearLayout1, R.string.txt_shape_collage);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        // A grant delivered by hand lets the pending feature start.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(next().contains("FrameSelectionForShapeCollageScreen"));

        // A denial starts nothing. The dialog's settings button then opens this package's app
        // details page in the system settings.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());
        click(android.R.id.content, R.string.goToPermissionSetting);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.km.natureframes"), settings.getData());

        // Once the system says a rationale should be shown, tapping a storage feature shows the
        // rationale dialog first. The last request still has the earlier code until OK is pressed,
        // and OK leads to a request with code 117.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        click(R.id.LinearLayout1, R.string.txt_blend_photo);
        assertEquals(request.requestCode, shadowOf(home).getLastRequestedPermission().requestCode);
        click(android.R.id.content, R.string.txt_ok);
        assertEquals(117, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperOpensWithoutAskingForStorage() {
        // The live wallpaper screen starts directly, with storage neither granted nor requested.
        click(R.id.LinearLayout1, R.string.txt_live_wallpaper);
        assertEquals(WallpaperMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void shareSendsTheLinkWithThePackageNameThroughAChooser() {
        // Share wraps a plain-text ACTION_SEND intent in a titled chooser. Its text carries the
        // store link with this package's id and a referrer parameter.
        click(R.id.nav_view, R.string.txt_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share app via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.km.natureframes&referrer="));
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked. The drawer being open afterwards shows that
        // one of them is the drawer toggle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer and leaves the activity running; the second
        // finishes it.
        home.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
