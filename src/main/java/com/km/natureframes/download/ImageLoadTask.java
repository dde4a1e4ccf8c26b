/*
 * Loads one image URI into a Bitmap on a worker thread through the shared ImageLoader and passes
 * the result to a BrushListener. Unless silent, onPreExecute shows a spinner that cannot be
 * dismissed, and onPostExecute closes it and reports back on the UI thread.
 */
package com.km.natureframes.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.natureframes.R;
import com.km.natureframes.listeners.BrushListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    String url;
    BrushListener callback;
    boolean silent;
    Context context;
    /**
     * Created only when silent is false, so it stays null for silent tasks; handleResult checks
     * for that.
     */
    ProgressDialog pd;

    public ImageLoadTask(Context context, String url, BrushListener callback, boolean silent) {
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        if (!silent) {
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(context.getString(R.string.txt_loading));
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    protected Bitmap loadBitmap(Void... params) {
        try {
            // An exception from the synchronous load is printed and becomes a null result instead
            // of reaching the caller.
            return ImageLoader.getInstance().loadImageSync(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        handleResult(bitmap);
    }

    protected void handleResult(Bitmap bitmap) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);
        } else {
            if (!silent) {
                Toast.makeText(context, context.getString(R.string.txt_please_check_internet), Toast.LENGTH_LONG).show();
            }
            // The listener is also called on failure, with null, so onBitmapLoaded must accept a
            // null bitmap; the toast appears only for tasks that are not silent.
            callback.onBitmapLoaded(bitmap);
        }
    }
}
