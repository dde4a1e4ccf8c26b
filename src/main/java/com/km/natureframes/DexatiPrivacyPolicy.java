/*
 * Shows the privacy policy, taken from a string resource, as HTML with clickable links under a
 * toolbar. The toolbar's up arrow behaves like the back button. Leaving the screen first shows an
 * ad when one is ready.
 */
package com.km.natureframes;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.ads.manager.AdManager;

public class DexatiPrivacyPolicy extends AppCompatActivity {


    private TextView policyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dexati_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        policyText = (TextView) findViewById(R.id.txt_privacy);
        String privacyHtml = getString(R.string.privacy_html);

        // From API 24 the two-argument fromHtml is used, and only on this path are &middot;
        // entities turned into spaces first. Older versions parse the raw string.
        if (Build.VERSION.SDK_INT >= 24) {
            Spanned processedPrivacyHtml = Html.fromHtml(replaceMiddot(privacyHtml), Html.FROM_HTML_MODE_LEGACY);
            policyText.setText(processedPrivacyHtml);
        }
        else {
            Spanned processedPrivacyHtml = Html.fromHtml(privacyHtml);
            policyText.setText(processedPrivacyHtml);
        }
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Returns an empty string for null input, so fromHtml never gets null from this path.
     */
    public static String replaceMiddot(String origHtmlText) {
        if (origHtmlText == null) {
            return "";
        }
        return origHtmlText.replace("&middot;", " ");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the up arrow through onBackPressed, so it gets the same ad check before the
            // screen finishes.
            DexatiPrivacyPolicy.this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }
}
