package com.km.natureframes.cutpaste.util.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.km.natureframes.R;

/**
 * Shown when paste ("isPaste") or advanced edit ("isTrim") is chosen before any photo was cut:
 * tells the user to cut one first.
 */
public class Start extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_cp);
        TextView message = (TextView) findViewById(R.id.textViewStartMessage);
        // Only "isTrim" is read. When it is absent or false the paste message is shown, so
        // "isPaste" needs no check.
        message.setText(getIntent().getBooleanExtra("isTrim", false) ? R.string.msg_cut_first_to_edit
                : R.string.msg_cut_first_to_paste);
    }

    public void onClickOk(View view) {
        finish();
    }
}
