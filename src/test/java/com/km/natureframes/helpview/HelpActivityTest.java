/*
 * A single Robolectric test that plays HelpActivity's cut demo by advancing the main looper's
 * clock in fixed steps. At each step it checks which layout is visible and which drawable resource
 * the final image holds. Each round advances 1800 + 1900 + 1000 + 1000 = 5700 ms. Running two
 * rounds shows that the demo returns to its starting state and plays again.
 */
package com.km.natureframes.helpview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.km.natureframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpActivityTest {

    /** The demo draws its lasso point by point, shows the cut and the framed result, then starts over. */
    @Test
    public void playsTheCutDemoInALoop() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        HelpCutView cutView = help.findViewById(R.id.sticker);
        View animation = help.findViewById(R.id.layoutAnimation);
        View result = help.findViewById(R.id.linearFinalImage);
        ImageView finalImage = help.findViewById(R.id.imageViewFinal);
        // The demo starts on the view's first draw, which Robolectric leaves to the test.
        cutView.draw(new Canvas(Bitmap.createBitmap(cutView.getWidth(), cutView.getHeight(), Bitmap.Config.ARGB_8888)));
        // The second round only passes if the demo reset itself at the end of the first.
        for (int round = 0; round < 2; round++) {
            // After 1.8 s the lasso path must already hold points and the animation layout must
            // still be showing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
            assertFalse(cutView.getEdgePath().isEmpty());
            assertEquals(View.VISIBLE, animation.getVisibility());
            // At 3.7 s in total, the result layout is shown, starting with the transparent cut-out
            // drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
            assertEquals(View.VISIBLE, result.getVisibility());
            assertEquals(R.drawable.help_natureframes_transprant, shadowOf(finalImage.getDrawable()).getCreatedFromResId());
            // One second later the same ImageView has switched to the framed result drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(R.drawable.help_natureframes_natureframes, shadowOf(finalImage.getDrawable()).getCreatedFromResId());
            // At 5.7 s the animation layout is back and the result layout is GONE, ready for the
            // next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(View.VISIBLE, animation.getVisibility());
            assertEquals(View.GONE, result.getVisibility());
        }
    }
}
