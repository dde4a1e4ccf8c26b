/*
 * Starts the app from its manifest under Robolectric with native graphics, granting storage the
 * way the system dialog would. When the button property names a home button, that button is
 * pressed. The activity the press starts is then built from the recorded intent, so it gets the
 * same extras. The screen shown last is drawn into a bitmap, saved as target/screen.png, and its
 * activity class is printed.
 */
package com.km.natureframes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the app from its manifest, storage granted as in the system dialog, the home
 * button named by -Dbutton pressed; saves target/screen.png and prints the screen's activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An absent or empty property leaves the home screen as the one captured.
        String button = System.getProperty("button", "");
        if (!button.isEmpty()) {
            // Spaces are removed from the wanted label here and from each button's text in press,
            // and the match ignores case. For example, a property of "ab c" matches a button
            // reading "Abc".
            press(screen.findViewById(R.id.LinearLayout1), button.replace(" ", ""));
            // Stays null when no button matched, and the next line then fails.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The class is loaded by its name from the intent, and the activity is built with that
            // same intent.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target folder must already exist, because FileOutputStream does not create parent
        // folders.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName() + " (target/screen.png)");
    }

    /**
     * Clicks every Button whose text matches, and keeps searching after a click instead of
     * stopping at the first match.
     */
    private static void press(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().replace(" ", "").equalsIgnoreCase(label)) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            press(((ViewGroup) view).getChildAt(i), label);
        }
    }
}
