/*
 * Runs the photo search screen end to end against a local HTTP server that serves the files under
 * PHOTOS on the port named by the app's photo_search_url. Each test types a word and clicks
 * search, then polls with waitFor until the grid fills or an editor intent is queued. waitFor
 * idles the main looper between short sleeps. Results are checked through the adapter's views, the
 * extras handed to the editor and pixel colours compared with the served files. One server is
 * shared by all tests in the class and stopped once after them.
 */
package com.km.natureframes.flickr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.natureframes.EditLandscapeScreen;
import com.km.natureframes.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import server.PhotoSearchServer;

/** The photo search against the replacement service (stubs/server), started here on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlickrActivityTest {
    /**
     * A relative path, so it resolves against the working directory of the test run. Both the
     * server and servedColour read the same files from it, which is what lets a downloaded pixel
     * be compared with its source.
     */
    private static final String PHOTOS = "stubs/server/photos/";
    private static HttpServer server;

    /**
     * Runs before every test but starts the server at most once. Taking the port from the app's
     * own search URL makes the app and the server agree without further setup.
     */
    @Before
    public void startSearchService() throws Exception {
        // If the port is already bound, the tests carry on against whatever listens there, and
        // server stays null, so the next test tries again.
        try {
            if (server == null) {
                // Only the port of the configured URL is used; the app keeps its own host and
                // path.
                int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.photo_search_url)).getPort();
                server = PhotoSearchServer.start(port, new File(PHOTOS));
            }
        } catch (BindException alreadyRunning) {
        }
    }

    /**
     * Runs once after all tests; stop(0) closes the server without a grace delay, and the null
     * check covers a start that never happened.
     */
    @AfterClass
    public static void stopSearchService() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Each search uses a fresh screen. "forest" must give two tiles in the served order, each with
     * its title as content description, and the first tile's bitmap must match the served file at
     * (5, 5). "blue lake" checks that a two-word query narrows the result to one tile.
     */
    @Test
    public void searchListsTheMatchingPhotos() {
        GridView grid = search("forest", new Intent()).findViewById(R.id.gridViewPhotos);
        assertEquals(2, grid.getAdapter().getCount());
        // Passing null as the convert view makes the adapter build a new tile for that position
        // instead of reusing one.
        ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid);
        assertEquals("Green forest", first.getContentDescription());
        assertEquals(servedColour("green_forest.jpg"), ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals("Forest path", grid.getAdapter().getView(1, null, grid).getContentDescription());
        grid = search("blue lake", new Intent()).findViewById(R.id.gridViewPhotos);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Blue lake", grid.getAdapter().getView(0, null, grid).getContentDescription());
    }

    @Test
    public void tapOpensTheEditorAskedForWithTheDownloadedPhotoAndItsLicence() {
        // Each row holds the extra to set on the search intent, the grid position to tap, the
        // expected editor class under com.km.natureframes, and the served file the downloaded copy
        // must match.
        String[][] cases = {{"isCollage", "0", "EditLandscapeScreen", "green_forest.jpg"}, {"isCollage", "1", "EditScreen", "forest_path.jpg"},
                {"isForPaste", "0", "cutpaste.util.utils.StickerActivity", "green_forest.jpg"},
                {"blend_photo", "1", "smartblend.StickerActivity", "forest_path.jpg"},
                {"isShapeCollage", "0", "shapecollagescreen.ShapeCollageActivity", "green_forest.jpg"}};
        // A fresh activity per case keeps its started-activity queue limited to that case's
        // intent.
        for (String[] c : cases) {
            FlickrActivity activity = search("forest", new Intent().putExtra(c[0], true));
            int position = Integer.parseInt(c[1]);
            ((GridView) activity.findViewById(R.id.gridViewPhotos)).performItemClick(null, position, position);
            // The tap first downloads the photo, so the test waits until the editor intent is
            // queued; peeking leaves it in place for getNextStartedActivity.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.km.natureframes." + c[2], editor.getComponent().getClassName());
            // The "url" extra is a local file path, and decoding it proves the photo was saved on
            // the device and not only referenced.
            assertEquals(servedColour(c[3]), BitmapFactory.decodeFile(editor.getStringExtra("url")).getPixel(5, 5));
            assertTrue(editor.getStringExtra("license").startsWith(position == 0 ? "Green forest" : "Forest path"));
            // Only the first result, position 0, is expected to be sent as landscape.
            assertEquals(position == 0, editor.getBooleanExtra("isLandscape", false));
        }
    }

    /**
     * Follows the licence from search to display: the intent the search started builds a real
     * EditLandscapeScreen, and its licence view starts PhotoLicenseActivity. That activity is then
     * built from the intent and must show the text of the lake photo.
     */
    @Test
    public void licenceStripOfTheEditorShowsThePhotosLicence() {
        FlickrActivity search = search("lake", new Intent());
        ((GridView) search.findViewById(R.id.gridViewPhotos)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        EditLandscapeScreen editor = Robolectric.buildActivity(EditLandscapeScreen.class, shadowOf(search).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.licenseView).performClick();
        Intent licence = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), licence.getComponent().getClassName());
        TextView text = Robolectric.buildActivity(PhotoLicenseActivity.class, licence).setup().get().findViewById(R.id.textViewLicense);
        assertTrue(text.getText().toString().startsWith("Blue lake, placeholder photo. Licence: Attribution 2.0"));
    }

    /**
     * A blank word sends no request. The wait in search ends at once because word.isBlank() is
     * true, so only the toast is checked.
     */
    @Test
    public void emptySearchShowsItsMessage() {
        search(" ", new Intent());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_type_a_word), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the screen, types the word, clicks search and waits for the grid. A search that finds
     * nothing waits out the whole waitFor timeout before returning.
     */
    private static FlickrActivity search(String word, Intent intent) {
        FlickrActivity activity = Robolectric.buildActivity(FlickrActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText(word);
        activity.findViewById(R.id.buttonSearch).performClick();
        GridView grid = activity.findViewById(R.id.gridViewPhotos);
        // The blank-word escape lets the empty-search test return without the ten-second wait.
        waitFor(() -> grid.getAdapter().getCount() > 0 || word.isBlank());
        return activity;
    }

    /**
     * Polls up to 400 times, 25 ms apart, which is about ten seconds in all. It idles the main
     * looper each round so callbacks posted by background work get to run. On timeout it returns
     * quietly and leaves the caller's assertions to fail.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The expected colour comes from the served file itself, so there is no constant to keep in
     * step with the photos.
     */
    private static int servedColour(String file) {
        return BitmapFactory.decodeFile(PHOTOS + file).getPixel(5, 5);
    }
}
