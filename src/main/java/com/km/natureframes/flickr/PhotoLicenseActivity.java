package com.km.natureframes.flickr;

import android.app.Activity;

/**
 * TEMPORARY placeholder (issue 7) so that the frame editors compile before issue 14 brings the
 * real photo licence screen; issue 14's class replaces this file.
 */
public class PhotoLicenseActivity extends Activity {
}
