/*
 * Checks that opening the help page reads the firmware version from the linked watch, shows its
 * version number in the firmware row, and stores the full string under device_version in
 * SharedPrefs. The version is changed after the link is up, so the shown value must come from a
 * fresh read rather than the stored one.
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
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.Watch;

/** Job: the help page shows the firmware version the watch reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void helpPageShowsTheFirmwareVersionFromTheWatch() {
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        // the watch was updated since the version was stored
        watch.version = "N2.1.0K1.0.2R1.0.1T1.0.0H1.0.0";
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_help);
        // The firmware row is a list item, so its label is the tv_lv_text_left TextView inside it.
        TextView row = (TextView) activity.findViewById(R.id.clv_setting_help_firmware_version).findViewById(R.id.tv_lv_text_left);
        assertEquals(activity.getString(R.string.s_setting_help_firmware_version) + " 2.1.0", row.getText().toString());
        // The full string, not just 2.1.0, is what gets stored.
        assertEquals(watch.version, SharedPrefs.get("device_version", 1));
    }
}
