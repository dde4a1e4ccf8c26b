package com.km.natureframes.flickr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.km.natureframes.R;

/**
 * Shows the licence text of a photo found by the photo search, given as the "license" extra.
 */
public class PhotoLicenseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_license);
        ((TextView) findViewById(R.id.textViewLicense)).setText(getIntent().getStringExtra("license"));
    }
}
