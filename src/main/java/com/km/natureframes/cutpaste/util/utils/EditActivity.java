/*
 * Lets a finger erase parts of one saved cut-out and writes the result back over the same file.
 * onCreate decodes the path from "editimagepath" into a mutable copy with its own Canvas. Every
 * touch event maps the finger into that bitmap and clears a line from the previous point, and
 * onClickSave compresses the bitmap to PNG at the original path.
 */
package com.km.natureframes.cutpaste.util.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.natureframes.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Advanced edit of one saved cut-out ("editimagepath"): a finger trims it, erasing what it
 * passes over with the cut brush's width; Save writes it back to its file.
 */
public class EditActivity extends Activity implements OnTouchListener {

    private String imagePath;
    private Bitmap cutImage;
    private Canvas cutCanvas;
    private ImageView imageView;
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] lastPoint = new float[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cp);
        imagePath = getIntent().getStringExtra("editimagepath");
        Bitmap decoded = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (decoded == null) {
            Toast.makeText(this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // decodeFile's bitmap may be immutable and a Canvas needs a mutable one; ARGB_8888 keeps
        // the alpha channel that erasing writes.
        cutImage = decoded.copy(Bitmap.Config.ARGB_8888, true);
        cutCanvas = new Canvas(cutImage);
        // CLEAR makes every pixel under the stroke fully transparent instead of painting a colour.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        imageView = (ImageView) findViewById(R.id.imageViewEdit);
        imageView.setImageBitmap(cutImage);
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touch points are taken back from the view into the cut-out's own pixels.
        Matrix toImage = new Matrix();
        imageView.getImageMatrix().invert(toImage);
        // Padding is removed first because the image matrix places the bitmap inside the view's
        // padded content area.
        float[] point = {event.getX() - imageView.getPaddingLeft(), event.getY() - imageView.getPaddingTop()};
        toImage.mapPoints(point);
        // A new press starts the stroke at the touch point itself, so its first line is a dot
        // rather than a line from the last gesture's end.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastPoint[0] = point[0];
            lastPoint[1] = point[1];
        }
        // brushSize is measured on screen, and mapRadius through the inverse matrix turns it into
        // bitmap pixels; e.g. a picture shown at half size erases 60 bitmap pixels for the default
        // 30.
        eraserPaint.setStrokeWidth(toImage.mapRadius(CutPasteConstants.brushSize));
        cutCanvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], eraserPaint);
        lastPoint[0] = point[0];
        lastPoint[1] = point[1];
        imageView.invalidate();
        return true;
    }

    public void onClickSave(View view) {
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            cutImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, getString(R.string.txt_cut_photo_copied_success), Toast.LENGTH_LONG).show();
            finish();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.txt_unable_to_save_fr_check_disk), Toast.LENGTH_LONG).show();
        }
    }
}
