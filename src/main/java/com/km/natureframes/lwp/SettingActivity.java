/*
 * Lets the user pick one of four values (1000, 3000, 5000, 7000), which is stored through
 * PreferenceUtils, and marks the chosen radio button with a selected icon and the other three with
 * a normal one. onCreate reads the stored value to mark the matching button. onRadioButtonClicked
 * records each new choice in the selectedOption field and saves it at once, so there is no
 * separate save step and onDone only closes the screen. An ad is shown on opening and on back
 * whenever AdManager reports one ready, and a banner is loaded into the bottom container.
 */
package com.km.natureframes.lwp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.ads.manager.AdManager;
import com.km.natureframes.R;
import com.km.natureframes.utils.PreferenceUtils;

public class SettingActivity extends Activity {

    /**
     * Holds the value written to preferences on every click; a click on a button that is not
     * checked leaves it unchanged.
     */
    private int selectedOption;
    /**
     * Each field is named after the value it stands for, while the view ids use the first digit:
     * radioButton5 maps to 5000, radioButton3 to 3000, radioButton1 to 1000 and radioButton7 to
     * 7000.
     */
    private RadioButton radioOption5000;
    private RadioButton radioOption3000;
    private RadioButton radioOption1000;
    private RadioButton radioOption7000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);
        radioOption5000 = (RadioButton) findViewById(R.id.radioButton5);
        radioOption3000 = (RadioButton) findViewById(R.id.radioButton3);
        radioOption1000 = (RadioButton) findViewById(R.id.radioButton1);
        radioOption7000 = (RadioButton) findViewById(R.id.radioButton7);

        // The icons are set by hand rather than left to the RadioButton's own checked drawable,
        // and getSelectedOption is read again for each branch; a stored value other than the four
        // leaves every button with the drawable from the layout.
        if (PreferenceUtils.getSelectedOption(SettingActivity.this) == 1000) {
            radioOption5000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption3000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption1000.setButtonDrawable(R.drawable.ic_radio_selected);
            radioOption7000.setButtonDrawable(R.drawable.ic_radio_normal);
        } else if (PreferenceUtils.getSelectedOption(SettingActivity.this) == 3000) {
            radioOption5000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption3000.setButtonDrawable(R.drawable.ic_radio_selected);
            radioOption1000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption7000.setButtonDrawable(R.drawable.ic_radio_normal);
        } else if (PreferenceUtils.getSelectedOption(SettingActivity.this) == 5000) {
            radioOption5000.setButtonDrawable(R.drawable.ic_radio_selected);
            radioOption3000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption1000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption7000.setButtonDrawable(R.drawable.ic_radio_normal);
        } else if (PreferenceUtils.getSelectedOption(SettingActivity.this) == 7000) {
            radioOption5000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption3000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption1000.setButtonDrawable(R.drawable.ic_radio_normal);
            radioOption7000.setButtonDrawable(R.drawable.ic_radio_selected);
        }

        // The banner goes into the adViewBottom container, so activity_wallpaper_setting must
        // define a FrameLayout with that id.
        AdManager.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);

        // If isAdReady returns false, the screen opens with no ad shown.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is requested before super.onBackPressed finishes the activity.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * The choice has already been saved on each click, so closing is all that is left to do.
     */
    public void onDone(View v) {
        finish();
    }

    /**
     * Maps the clicked button's id to its value; for example, a checked radioButton3 sets
     * selectedOption to 3000, gives only that button the selected icon, and then saves 3000.
     */
    public void onRadioButtonClicked(View v) {
        // Is the clicked button checked?
        boolean checked = ((RadioButton) v).isChecked();

        // Check which radio button was clicked
        switch (v.getId()) {
            case R.id.radioButton1:
                if (checked) {
                    selectedOption = 1000;
                    radioOption5000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption3000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption1000.setButtonDrawable(R.drawable.ic_radio_selected);
                    radioOption7000.setButtonDrawable(R.drawable.ic_radio_normal);

                }
                break;
            case R.id.radioButton3:
                if (checked) {
                    selectedOption = 3000;
                    radioOption5000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption3000.setButtonDrawable(R.drawable.ic_radio_selected);
                    radioOption1000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption7000.setButtonDrawable(R.drawable.ic_radio_normal);
                }
                break;
            case R.id.radioButton5:
                if (checked) {
                    selectedOption = 5000;
                    radioOption5000.setButtonDrawable(R.drawable.ic_radio_selected);
                    radioOption3000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption1000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption7000.setButtonDrawable(R.drawable.ic_radio_normal);
                }
                break;
            case R.id.radioButton7:
                if (checked) {
                    selectedOption = 7000;
                    radioOption5000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption3000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption1000.setButtonDrawable(R.drawable.ic_radio_normal);
                    radioOption7000.setButtonDrawable(R.drawable.ic_radio_selected);
                }
                break;
        }

        // Runs on every click; when the button was not checked or the id matched no case,
        // selectedOption keeps its previous value, and that value is what gets saved.
        PreferenceUtils.saveSelectedOption(SettingActivity.this, selectedOption);

    }
}
