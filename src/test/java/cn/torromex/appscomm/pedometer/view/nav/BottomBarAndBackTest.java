/*
 * Walks the signed-in main screen. Each bottom tab must show its own page, and each settings row
 * must open another page that Back leaves again for settings. On the settings root, the first Back
 * only shows a press-again toast and the second kills the process.
 */
package cn.torromex.appscomm.pedometer.view.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.goal.GoalUI;
import cn.torromex.appscomm.pedometer.view.ui.pay.PayUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingUI;

/** Job: the bottom bar's four tabs, Back from each settings sub-page, Back twice on a root page. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarAndBackTest {
    @Test
    public void tabsOpenTheirPagesBackReturnsToSettingsAndTwiceExits() {
        MainActivity activity = Phone.startSignedIn(Phone.model(true));
        // tabs and pages are parallel arrays matched by index, so a new tab needs its page class
        // at the same position.
        int[] tabs = {R.id.rb_bottom_goals, R.id.rb_bottom_reminders, R.id.rb_bottom_settings, R.id.rb_bottom_activity};
        Class<?>[] pages = {GoalUI.class, PayUI.class, SettingUI.class, ActivityUI.class};
        for (int i = 0; i < tabs.length; i++) {
            Phone.click(activity, tabs[i]);
            assertEquals(pages[i], Phone.page().getClass());
        }

        // Back is tested from the settings page because every row below lives there.
        Phone.click(activity, R.id.rb_bottom_settings);
        int[] rows = {R.id.clv_setting_myProfile, R.id.clv_setting_heartRate, R.id.clv_setting_notifications, R.id.clv_setting_watchFaces,
                R.id.clv_setting_reminders, R.id.clv_setting_camera, R.id.clv_setting_advancedSettings, R.id.clv_setting_connect,
                R.id.clv_setting_reset, R.id.clv_setting_help, R.id.clv_setting_aboutUs};
        for (int row : rows) {
            Phone.click(activity, row);
            // The row's resource entry name labels each assertion, so a failure names the row that
            // broke.
            String name = activity.getResources().getResourceEntryName(row);
            // The page must change on click. Otherwise the Back that follows would start on
            // settings and prove nothing.
            assertNotEquals(name, SettingUI.class, Phone.page().getClass());
            Phone.back(activity);
            assertEquals(name, SettingUI.class, Phone.page().getClass());
        }

        // A root page must not exit on the first Back. It shows the toast and leaves the process
        // alive.
        Phone.back(activity);
        assertEquals(activity.getString(R.string.s_public_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A second Back right after the first kills the process, which Robolectric's ShadowProcess
        // records instead of ending the test run.
        Phone.back(activity);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
