/*
 * Runs a word search against the configured photo service and turns a tapped result into an
 * editing session. Each search replaces the grid's list of {title, url, license} entries after
 * SearchTask has fetched the JSON and warmed the shared BitmapCache off the main thread. A tap
 * runs DownloadTask, which saves the photo to the app's cache folder and hands the file and
 * licence to openEditor, where the caller's intent extras pick the screen.
 */
package com.km.natureframes.flickr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.natureframes.EditLandscapeScreen;
import com.km.natureframes.EditScreen;
import com.km.natureframes.R;
import com.km.natureframes.cache.BitmapCache;
import com.km.natureframes.utils.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the photo-search service (its address is the photo_search_url setting) for a word and
 * shows the matching photos in a grid; a tap downloads the photo to a file and opens the editor
 * the caller asked for with the file ("url"), its licence ("license") and its orientation
 * ("isLandscape").
 */
public class FlickrActivity extends Activity {

    private EditText searchText;
    // Each result is {title, url, license}; the thumbnails stay in the BitmapCache.
    private final List<String[]> photos = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);
        searchText = (EditText) findViewById(R.id.editTextSearch);
        GridView grid = (GridView) findViewById(R.id.gridViewPhotos);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(FlickrActivity.this);
                // Cells are 240 px high and span their column; CENTER_CROP fills the cell without
                // distorting the thumbnail.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setContentDescription(photos.get(position)[0]);
                // This is usually a memory hit because SearchTask already loaded the thumbnail; if
                // it was dropped, loadImageSync fetches it here on the main thread.
                imageView.setImageBitmap(BitmapCache.getInstance().getBitmap(photos.get(position)[1]));
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole entry is passed, but DownloadTask uses only its url and license.
                new DownloadTask().execute(photos.get(position));
            }
        });
    }

    public void onClickSearch(View view) {
        String word = searchText.getText().toString().trim();
        // The word is trimmed first, so spaces alone also get the prompt instead of a search.
        if (word.isEmpty()) {
            Toast.makeText(this, getString(R.string.txt_type_a_word), Toast.LENGTH_SHORT).show();
        } else {
            // The word is form-encoded before being appended to the configured URL; e.g. "red fox"
            // becomes "red+fox".
            new SearchTask().execute(getString(R.string.photo_search_url) + URLEncoder.encode(word));
        }
    }

    /**
     * Opens the editor the caller asked for: the shape collage, cut & paste's or blend's sticker
     * screen, else the landscape or portrait frame editor by the photo's orientation.
     */
    private void openEditor(File file, String license) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the size is read, with no pixels loaded. A square photo counts as portrait, and so
        // does an undecodable file, whose size comes back as -1 x -1.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        boolean isLandscape = options.outWidth > options.outHeight;
        Intent caller = getIntent();
        Intent editor;
        // The first set flag wins: shape collage, then paste, then blend, then the frame editors.
        if (caller.getBooleanExtra("isShapeCollage", false)) {
            editor = new Intent(this, com.km.natureframes.shapecollagescreen.ShapeCollageActivity.class);
        } else if (caller.getBooleanExtra("isForPaste", false)) {
            editor = new Intent(this, com.km.natureframes.cutpaste.util.utils.StickerActivity.class);
            editor.putExtra("paste_photo", true);
        } else if (caller.getBooleanExtra("blend_photo", false)) {
            editor = new Intent(this, com.km.natureframes.smartblend.StickerActivity.class);
        } else {
            editor = new Intent(this, isLandscape ? EditLandscapeScreen.class : EditScreen.class);
            // isCollage is passed only to the frame editors, while every editor gets the three
            // extras below.
            editor.putExtra("isCollage", caller.getBooleanExtra("isCollage", false));
        }
        editor.putExtra("url", file.getAbsolutePath());
        editor.putExtra("license", license);
        editor.putExtra("isLandscape", isLandscape);
        startActivity(editor);
    }

    /** Fetches the results and their thumbnails; null when the search failed. */
    private class SearchTask extends AsyncTask<String, Void, List<String[]>> {
        @Override
        protected List<String[]> doInBackground(String... url) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(new URL(url[0]).openStream(), body);
                // The body is read as UTF-8 and must hold a "photos" array whose entries all have
                // title, url and license values; one missing key fails the whole search.
                JSONArray array = new JSONObject(body.toString("UTF-8")).getJSONArray("photos");
                List<String[]> result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject photo = array.getJSONObject(i);
                    result.add(new String[]{photo.getString("title"), photo.getString("url"), photo.getString("license")});
                    // This call only warms the cache while still off the main thread; the returned
                    // bitmap is ignored.
                    BitmapCache.getInstance().getBitmap(photo.getString("url"));
                }
                return result;
            } catch (Exception e) {
                // Network, URL and JSON errors all end here as null.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String[]> result) {
            // null means the search failed, and an empty list means nothing matched; either way a
            // message shows and the grid is emptied.
            if (result == null || result.isEmpty()) {
                Toast.makeText(FlickrActivity.this, getString(result == null ? R.string.txt_search_failed
                        : R.string.txt_no_photos_found), Toast.LENGTH_SHORT).show();
            }
            photos.clear();
            if (result != null) {
                photos.addAll(result);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** Downloads the chosen photo {title, url, license} to a file; null when that failed. */
    private class DownloadTask extends AsyncTask<String[], Void, File> {
        private String license;

        @Override
        protected File doInBackground(String[]... photo) {
            // Kept in a field because onPostExecute receives only the file.
            license = photo[0][2];
            // The file is named by the url's last path segment, so two results sharing that
            // segment write the same file, with the later download replacing the earlier one.
            File file = new File(getCacheDir(), Uri.parse(photo[0][1]).getLastPathSegment());
            try {
                copy(new URL(photo[0][1]).openStream(), new FileOutputStream(file));
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(FlickrActivity.this, getString(R.string.txt_please_check_internet), Toast.LENGTH_SHORT).show();
            } else {
                openEditor(file, license);
            }
        }
    }

    /**
     * Copies until read returns -1, then closes both streams in finally even when reading or
     * writing throws, so the exception still reaches the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }
}
