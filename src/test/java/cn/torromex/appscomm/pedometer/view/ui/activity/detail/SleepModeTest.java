/*
 * Checks the start-sleep page. Opening it sets the watch's third switch to 1, and the page shows
 * the time elapsed since the start stored under sp_last_sleep_time_key. Pressing awake sets the
 * switch back to 0 and returns to the sleep day page. Instead of waiting, the test moves the
 * stored start 75 minutes back and reopens the page. startSleep must be called on the sleep day
 * page.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.Watch;

/** Job: start sleep puts the watch in sleep mode and the page counts the time; awake ends it. */
@RunWith(RobolectricTestRunner.class)
public class SleepModeTest {
    @Test
    public void startSleepPutsTheWatchToSleepAndCountsAwakeEndsIt() {
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.apb_activity_sleep);
        startSleep(activity);
        // switches[2] becomes 1 only after the page opened.
        assertEquals(1, watch.switches[2]);
        // A fresh start shows zero hours and zero minutes.
        assertEquals(time(activity, 0, 0), shown(activity));

        // 75 minutes later (the page's clock is the phone's real one) the page opened again counts from the start
        SharedPrefs.put("sp_last_sleep_time_key", (long) SharedPrefs.get("sp_last_sleep_time_key", 3) - TimeUnit.MINUTES.toMillis(75));
        Phone.back(activity);
        startSleep(activity);
        // Advances the main looper two seconds so the page has updated the shown time before it is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(time(activity, 1, 15), shown(activity));
        // After both openings of the start-sleep page, the watch has received exactly one frame
        // under 0x90.
        assertEquals(1, watch.received(0x90).size());

        Phone.click(activity, R.id.tv_activity_detail_start_sleep_awake);
        // Awake sets the switch back to 0 and closes the start-sleep page.
        assertEquals(0, watch.switches[2]);
        assertEquals(ActivitySleepDetailSleepDayUI.class, Phone.page().getClass());
    }

    /** More, then Start sleep in its popup. */
    private static void startSleep(MainActivity activity) {
        Phone.click(activity, R.id.iv_title_right_more);
        // The more menu opens a popup, so Start sleep is clicked in the latest popup window of the
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_activity_detail_start_sleep).performClick();
        Phone.idle();
        assertEquals(ActivitySleepDetailStartSleepUI.class, Phone.page().getClass());
    }

    private static String shown(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_activity_detail_start_sleep_time)).getText().toString();
    }

    private static String time(MainActivity activity, int hours, int minutes) {
        // There is no zero padding: (1, 15) gives "1", the hour unit, "15" and the minute unit,
        // with the units taken from the app's strings.
        return hours + activity.getString(R.string.s_activity_detail_unit_h) + minutes + activity.getString(R.string.s_activity_detail_unit_min);
    }
}
