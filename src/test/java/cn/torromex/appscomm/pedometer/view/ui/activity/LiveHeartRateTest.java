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
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/** Job: the heart rate the watch measures now shows on the home page (heart-rate model). */
@RunWith(RobolectricTestRunner.class)
public class LiveHeartRateTest {
    @Test
    public void heartRateFromTheWatchShowsOnTheHomePage() {
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = Phone.startLinked(watch);
        ListViewItem heartRate = activity.findViewById(R.id.clv_activity_heart_rate);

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
