package cn.torromex.appscomm.pedometer.view.ui.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/** Job: the heart rate the watch measures now shows on the home page (heart-rate model). */
@RunWith(RobolectricTestRunner.class)
public class LiveHeartRateTest {
    @Test
    public void heartRateFromTheWatchShowsOnTheHomePage() {
        Watch watch = Watch.install(Phone.model(true));
        SharedPrefs.put("sp_last_sync_heartrate", 65); // the last reading, stored by an earlier run
        SharedPrefs.put("sp_last_sync_heartrate_time", System.currentTimeMillis() - 3600000L);
        MainActivity activity = Phone.startLinked(watch);
        ListViewItem heartRate = activity.findViewById(R.id.clv_activity_heart_rate);
        assertEquals("65 BPM", heartRate.getTextRightValue());
        Phone.click(activity, R.id.rb_bottom_settings); // leaving the page before a new reading keeps the stored one
        assertEquals(65, SharedPrefs.get("sp_last_sync_heartrate", 2));
        Phone.click(activity, R.id.rb_bottom_activity);

        watch.heartRate(72);
        Phone.idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("72 BPM", heartRate.getTextRightValue());

        watch.heartRate(300); // the 16-bit form of the measurement
        Phone.idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("300 BPM", heartRate.getTextRightValue());
    }
}
