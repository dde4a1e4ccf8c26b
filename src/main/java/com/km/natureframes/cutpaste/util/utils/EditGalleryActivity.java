/*
 * Builds a column of thumbnails, one per plain file in the cut-out folder, newest first, and opens
 * EditActivity with the tapped file's path as "editimagepath". onCreate only finds the container;
 * the rows themselves are made in onResume.
 */
package com.km.natureframes.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.natureframes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Advanced edit: lists the saved cut-outs, newest first; a tap opens one in EditActivity.
 */
public class EditGalleryActivity extends Activity {

    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gallery_cp);
        container = (LinearLayout) findViewById(R.id.containerCutImages);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so an edited cut-out shows its new look.
        container.removeAllViews();
        // A new loader is made on each resume; files are decoded towards 150 x 150 and scaled down
        // to fit inside it, and an undecodable file leaves its image empty.
        StickerBitmapLoader thumbnailLoader = new StickerBitmapLoader(this, 150, 150);
        for (StickerFile cutImage : listCutImages()) {
            View item = getLayoutInflater().inflate(R.layout.layout_paste_item_cp, container, false);
            // The path rides on the row's tag, and the click handler reads it back from the
            // clicked view.
            item.setTag(cutImage.getPath());
            ((ImageView) item.findViewById(R.id.imageViewCategoryIcon))
                    .setImageBitmap(thumbnailLoader.loadBitmap(cutImage.getPath(), true));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent editIntent = new Intent(EditGalleryActivity.this, EditActivity.class);
                    editIntent.putExtra("editimagepath", (String) view.getTag());
                    startActivity(editIntent);
                }
            });
            container.addView(item);
        }
    }

    private List<StickerFile> listCutImages() {
        List<StickerFile> cutImages = new ArrayList<StickerFile>();
        // listFiles gives null when the folder is missing or unreadable, which becomes an empty
        // list; subfolders are skipped by isFile.
        File[] files = new File(CutPasteConstants.CUT_IMAGES_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    StickerFile cutImage = new StickerFile();
                    cutImage.setPath(file.getAbsolutePath());
                    cutImage.setLastModified(file.lastModified());
                    cutImages.add(cutImage);
                }
            }
        }
        // StickerFileComparator puts larger lastModified times first, and ties keep their listing
        // order because Collections.sort is stable.
        Collections.sort(cutImages, new StickerFileComparator());
        return cutImages;
    }
}
