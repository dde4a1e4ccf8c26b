/*
 * Shows a full-screen busy dialog with a running animation as soon as it is constructed. It cannot
 * be cancelled, so it stays up until the caller calls dismiss. setMessage changes its text while
 * it is shown.
 */
package com.km.natureframes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ProcessDialog {

    private Activity activity;
    private Dialog dialog;
    AnimationDrawable animationDrawable;


    public ProcessDialog(Activity activity) {
        this.activity = activity;
        show();
    }

    private void show() {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.process_dialog, null);
        dialog.setContentView(dialoglayout);


        dialog.setCancelable(false);

        ImageView imageViewProcess = (ImageView) dialog.findViewById(R.id.imageViewProcess);
        // The image view's drawable must be an AnimationDrawable or this cast fails. The callback
        // and setVisible let it draw its frames on that view.
        animationDrawable = (AnimationDrawable) imageViewProcess.getDrawable();
        animationDrawable.setCallback(imageViewProcess);
        animationDrawable.setVisible(true, true);
        animationDrawable.start();

        dialog.show();

    }

    public void dismiss() {

        // Stops the animation before the dialog closes. Since back cannot cancel the dialog, this
        // is the only way to close it.
        if (animationDrawable != null)
            animationDrawable.stop();

        dialog.dismiss();
    }


    public void setMessage(String s) {
        ((TextView) dialog.findViewById(R.id.textViewMsg)).setText(s);
    }
}
