/*
 * Robolectric tests that drive the frame picker against a local HTTP server, which serves frame
 * images from stubs/server/cdn on port 80. Setup starts that server, and teardown stops it only if
 * this class started it. The first test empties the disk-cache entry for pager item 11 and polls
 * until the page shows the served image. It then taps the page and checks that the editor receives
 * the same pixels. The second test stops the server and clears the network info, then checks that
 * an uncached frame only produces the check-the-internet toast.
 */
package com.km.natureframes.frames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.km.natureframes.EditLandscapeScreen;
import com.km.natureframes.FrameSelectionScreen;
import com.km.natureframes.R;
import com.km.natureframes.textoverimageview.DrawViewLandScape;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;

import server.FrameServer;

/** The online frames (nature11..39) through the frame picker, against the frame server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineFramesTest {
    /**
     * Stays null when the port was already bound. In that case setUp did not create a server and
     * teardown leaves the running one alone.
     */
    private HttpServer server;

    @Before
    public void startFrameServer() throws Exception {
        try {
            // A BindException means something already listens on port 80. The catch lets the tests
            // use that listener instead of failing.
            server = FrameServer.start(80, new File("stubs/server/cdn"));
        } catch (BindException alreadyRunning) {
        }
    }

    @After
    public void stopFrameServer() {
        // The second test calls this method itself before @After runs. Setting the field to null
        // makes the later call do nothing instead of stopping the server twice.
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Test
    public void onlineFramePreviewShowsInThePagerAndATapOpensTheEditorWithItDownloaded() {
        // Removing the cached copy forces the loader to fetch the frame over HTTP rather than read
        // it from disk.
        ImageLoader.getInstance().getDiskCache().remove(FrameLayouts.backgroundUris[11]);
        FrameSelectionScreen picker = FrameSelectionScreenTest.openPicker(false);
        ViewPager pager = picker.findViewById(R.id.pager);
        pager.setCurrentItem(11, false);
        // Pager item 11 is compared against the pixel at (5,5) of nature12.jpg, the file the
        // server hands out for it.
        int colour = servedColour(12);
        // The loader delivers on its own threads. Each pass runs the main looper's posted
        // callbacks, then sleeps 25 ms, giving up after 400 passes (about 10 s).
        for (int i = 0; i < 400 && !pageShows(pager, colour); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(pageShows(pager, colour));

        Intent edit = FrameSelectionScreenTest.tapFrame(picker);
        assertEquals(EditLandscapeScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(11, edit.getIntExtra("frameindex", -1));
        DrawViewLandScape editor = Robolectric.buildActivity(EditLandscapeScreen.class, edit).setup().get().findViewById(R.id.drawView);
        // The same (5,5) pixel in the editor's bitmap shows that the editor drew the downloaded
        // frame, not a placeholder.
        assertEquals(colour, editor.getBitmap().getPixel(5, 5));
    }

    @Test
    public void withTheServerDownAnUncachedFrameAsksToCheckTheInternet() {
        // With the server stopped and item 20's cache entry removed, the frame cannot be obtained
        // at all.
        stopFrameServer();
        ImageLoader.getInstance().getDiskCache().remove(FrameLayouts.backgroundUris[20]);
        FrameSelectionScreen picker = FrameSelectionScreenTest.openPicker(false);
        // A null active network makes the picker's connectivity check report that there is no
        // connection.
        shadowOf((ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(20, false);
        picker.findViewById(R.id.pager).performClick();
        assertEquals(picker.getString(R.string.txt_please_check_internet), ShadowToast.getTextOfLatestToast());
        // The tap must stop at the toast; no editor activity may be started.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /**
     * Every attached child is checked because the ViewPager also keeps neighbouring pages. Each
     * child is cast to ImageView, and only BitmapDrawables are sampled, so other placeholder
     * drawables count as not showing yet.
     */
    private static boolean pageShows(ViewPager pager, int colour) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((ImageView) page).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getPixel(5, 5) == colour) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the very file the server serves, so the expected colour follows whatever image sits
     * in the stub directory.
     */
    private static int servedColour(int frame) {
        return BitmapFactory.decodeFile("stubs/server/cdn/natureframes/nature" + frame + ".jpg").getPixel(5, 5);
    }
}
