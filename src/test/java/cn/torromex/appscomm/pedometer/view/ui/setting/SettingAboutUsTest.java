/*
 * Signs in without a watch or server, opens About us from the settings and checks that the page
 * shows version 1.3.5.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;

/** Job: Settings → About us shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutUsTest {
    @Test
    public void aboutUsShowsTheAppVersion() {
        MainActivity activity = Phone.startSignedIn(Phone.model(false));
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_aboutUs);
        assertEquals(SettingAboutUsUI.class, Phone.page().getClass());
        // The version string is compared as literal text, so it must change whenever the app's
        // version changes.
        assertEquals("1.3.5", ((TextView) activity.findViewById(R.id.tv_setting_about_us_version)).getText().toString());
    }
}
