package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Replacement for the support library's AppCompatActivity (not served): the platform Activity, whose
 * action bar is the given toolbar. Needs a theme without a window action bar.
 */
public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns the platform ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
