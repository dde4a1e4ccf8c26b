package com.km.natureframes.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.km.natureframes.EditScreen;
import com.km.natureframes.R;
import com.km.natureframes.textoverimageview.DrawView;
import com.km.natureframes.textoverimageview.ImageSticker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The portrait editor, opened as the photo search opens it: with a portrait photo as the frame. */
public class EditScreenTest extends EditorTest {
    static final int PAGE = 0xFF336699;

    @Override
    Activity open() throws Exception {
        Intent intent = new Intent().putExtra("url", png("page.png", 480, 854, PAGE).getPath());
        return Robolectric.buildActivity(EditScreen.class, intent).setup().get();
    }

    @Override
    int frameColor() {
        return PAGE;
    }

    @Override
    ImageSticker addButton() {
        return ((DrawView) view).stamps.get(0);
    }

    @Override
    RectF hole() {
        return ((DrawView) view).getItemRect(0);
    }

    @Override
    List<Object> images() {
        return ((DrawView) view).getImages();
    }

    @Override
    void pickRedBrush() {
        editor.findViewById(R.id.tv_drawonimage).performClick();
        ViewGroup content = (ViewGroup) org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();
    }
}
