/*
 * Opens DexatiPrivacyPolicy and checks its text: a known sentence is present, no raw HTML entity
 * is left, and the text has a link movement method with exactly one link. Clicking that link must
 * start a view intent for the policy page. Both the action bar's image buttons and Back must
 * finish the activity.
 */
package com.km.natureframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DexatiPrivacyPolicyTest {

    @Test
    public void showsPolicyWithWorkingLinksAndUpAndBackClose() {
        DexatiPrivacyPolicy policy = Robolectric.buildActivity(DexatiPrivacyPolicy.class).setup().get();
        TextView text = policy.findViewById(R.id.txt_privacy);
        assertTrue(text.getText().toString().contains("We do not upload your photos."));
        // An &middot; still in the text would mean the HTML source was shown without being parsed.
        assertFalse(text.getText().toString().contains("&middot;"));
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        // Robolectric records the intent the span starts instead of opening a browser, so the test
        // can read it back.
        links[0].onClick(text);
        Intent view = shadowOf(policy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.com/privacy"), view.getData());

        ViewGroup toolbar = policy.findViewById(R.id.actionbar);
        // Every ImageButton in the action bar is clicked; the up button is among them, and it must
        // finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(policy.isFinishing());

        // A fresh activity is built because the first one is already finishing.
        DexatiPrivacyPolicy again = Robolectric.buildActivity(DexatiPrivacyPolicy.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
