/*
 * Seeds the watch's two heart-rate settings, opens the heart-rate page and checks that its rows
 * show them, then drives the wheels and the save button and checks the bytes the watch holds
 * afterwards. Setting 0x5C holds one byte, the tracking interval in minutes, and a value of 0
 * leaves auto-track switched off. Setting 0x5D holds the high limit, the low limit and the alert
 * flag, in that order.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/** Job: the heart-rate page reads auto-track frequency and alert range from the watch and writes them back; a low limit over the high one is refused. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateSettingsTest {
    @Test
    public void frequencyAndAlertRangeAreReadAndWrittenAndALowLimitOverTheHighOneIsRefused() {
        Watch watch = Watch.install(Phone.model(true));
        watch.settings.put(0x5C, new byte[]{15});
        // The cast is needed because 170 is over 127: it is stored as -86, and the row below still
        // reads it back as 170.
        watch.settings.put(0x5D, new byte[]{(byte) 170, 60, 1});
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_heartRate);
        assertEquals(true, row(activity, R.id.clv_setting_heartRate_autoTrack).getSwitchChecked());
        assertEquals("15 min", row(activity, R.id.clv_setting_heartRate_frequency).getTextRightValue());
        assertEquals(true, row(activity, R.id.clv_setting_heartRate_rangeAlert).getSwitchChecked());
        assertEquals("60 bpm", row(activity, R.id.clv_setting_heartRate_lowLimit).getTextRightValue());
        assertEquals("170 bpm", row(activity, R.id.clv_setting_heartRate_hightLimit).getTextRightValue());

        // a low limit of 180 over the high one of 170 is refused
        Phone.click(activity, R.id.clv_setting_heartRate_lowLimit);
        // The low-limit wheel starts at 30 bpm, so index 150 selects 180, which is above the high
        // limit of 170. The refusal leaves the row at 60.
        Phone.commitWheel(180 - 30);
        assertEquals(activity.getString(R.string.s_setting_heart_rate_min_over_max), ShadowToast.getTextOfLatestToast());
        assertEquals("60 bpm", row(activity, R.id.clv_setting_heartRate_lowLimit).getTextRightValue());

        // every 45 minutes, alert outside 55..150
        Phone.click(activity, R.id.clv_setting_heartRate_frequency);
        // Index 3 on the frequency wheel selects 45 minutes, as the saved byte below shows.
        Phone.commitWheel(3);
        Phone.click(activity, R.id.clv_setting_heartRate_lowLimit);
        Phone.commitWheel(55 - 30);
        Phone.click(activity, R.id.clv_setting_heartRate_hightLimit);
        // The high-limit wheel starts at 31 bpm, one above the low-limit wheel, so index 119
        // selects 150.
        Phone.commitWheel(150 - 31);
        Phone.click(activity, R.id.tv_title_right_save);
        assertArrayEquals(new byte[]{45}, watch.settings.get(0x5C));
        // The high limit of 150 comes first, then the low limit of 55, and the alert flag stays at
        // 1.
        assertArrayEquals(new byte[]{(byte) 150, 55, 1}, watch.settings.get(0x5D));

        // auto-track off
        row(activity, R.id.clv_setting_heartRate_autoTrack).getSwitchToggleButton().performClick();
        Phone.click(activity, R.id.tv_title_right_save);
        // Switching auto-track off writes 0 as the interval, replacing the 45 saved before.
        assertArrayEquals(new byte[]{0}, watch.settings.get(0x5C));
        assertEquals(activity.getString(R.string.s_public_successful), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a ListViewItem.
     */
    private static ListViewItem row(MainActivity activity, int id) {
        return (ListViewItem) activity.findViewById(id);
    }
}
