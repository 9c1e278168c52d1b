/*
 * Opens the help page from the settings and checks, for each of four rows, that a tap starts a
 * VIEW intent for that row's address.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;

/** Job: Settings → Help opens the guide, questions, terms and support in the browser. */
@RunWith(RobolectricTestRunner.class)
public class SettingHelpTest {
    @Test
    public void helpRowsOpenTheirAddresses() {
        MainActivity activity = Phone.startSignedIn(Phone.model(true));
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_help);
        assertEquals(SettingHelpUI.class, Phone.page().getClass());
        opens(activity, R.id.clv_setting_help_download_guide, "https://www.vendor.example//media/wysiwyg/swatches/zewatch4hr/zewatch4hr-userguide.pdf");
        opens(activity, R.id.clv_setting_help_questions, "https://support.vendor.example/hc/en-us");
        opens(activity, R.id.clv_setting_help_term_service, "https://www.vendor.example/eu/en/general-terms/");
        opens(activity, R.id.clv_setting_help_support, "https://support.vendor.example/hc/en-us/requests/new");
    }

    /**
     * Fails if the tap starts nothing, or starts an intent with a different action or address.
     */
    private static void opens(MainActivity activity, int row, String url) {
        // Clearing first makes getNextStartedActivity return what this tap started, not an
        // activity left over from an earlier row.
        shadowOf(activity).clearNextStartedActivities();
        Phone.click(activity, row);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // Action and address are joined into one string, so a failure shows both. A null intent
        // becomes "nothing opened" instead of throwing.
        assertEquals(Intent.ACTION_VIEW + " " + url, browser == null ? "nothing opened" : browser.getAction() + " " + browser.getDataString());
    }
}
