/*
 * Sets three of the watch's ten switch slots, opens the notifications page and checks that its
 * seven rows show them. It then taps every row once and checks that each mapped slot on the watch
 * and each row has flipped. The rows map to slots 0, 3, 4, 5, 6, 7 and 8; slots 1, 2 and 9 have no
 * row.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/** Job: the seven notification switches show the watch's states, and each one switched on the page switches on the watch. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSwitchesTest {
    /** The rows in page order: call, missed call, SMS, e-mail, social, calendar, anti-lost. */
    private static final int[] ROWS = {R.id.clv_setting_notifications_call, R.id.clv_setting_notifications_miss_call,
            R.id.clv_setting_notifications_sms, R.id.clv_setting_notifications_email, R.id.clv_setting_notifications_social,
            R.id.clv_setting_notifications_calendar, R.id.clv_setting_notifications_anti};

    @Test
    public void switchesAreReadFromAndWrittenToTheWatch() {
        Watch watch = Watch.install(Phone.model(true));
        // watch switch ids of the rows: call 0, missed call 3, SMS 4, e-mail 5, social 6, calendar 7, anti-lost 8
        watch.switches[0] = 1;
        watch.switches[4] = 1;
        watch.switches[8] = 1;
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_notifications);
        assertEquals("[true, false, true, false, false, false, true]", shown(activity));

        for (int row : ROWS) {
            ((ListViewItem) activity.findViewById(row)).getSwitchToggleButton().performClick();
            // Idling after each tap lets that row's write be handled before the next tap.
            Phone.idle();
        }
        // Slots 0, 4 and 8 went from on to off, and slots 3, 5, 6 and 7 went from off to on. Slots
        // 1, 2 and 9 have no row and stay off.
        assertEquals("[false, false, false, true, false, true, true, true, false, false]", switches(watch));
        assertEquals("[false, true, false, true, true, true, false]", shown(activity));
    }

    /**
     * Reads the rows in ROWS order into one string, so that a mismatch shows all seven states at
     * once.
     */
    private static String shown(MainActivity activity) {
        boolean[] on = new boolean[ROWS.length];
        for (int i = 0; i < ROWS.length; i++) {
            on[i] = ((ListViewItem) activity.findViewById(ROWS[i])).getSwitchChecked();
        }
        return Arrays.toString(on);
    }

    /**
     * Only a value of exactly 1 counts as on; any other value reads as off.
     */
    private static String switches(Watch watch) {
        boolean[] on = new boolean[watch.switches.length];
        for (int i = 0; i < on.length; i++) {
            on[i] = watch.switches[i] == 1;
        }
        return Arrays.toString(on);
    }
}
