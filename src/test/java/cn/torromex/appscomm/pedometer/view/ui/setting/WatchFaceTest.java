package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.format.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.Watch;

/** Job: the watch face chosen on the page, with its options, reaches the watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    @Test
    public void chosenFaceAndItsOptionsReachTheWatch() {
        Watch watch = Watch.install(Phone.model(true));
        // Index 5 of the 0x05 frame is the background: 3 is the fourth face.
        watch.settings.get(0x05)[5] = 3; // the watch shows the fourth face, its clock set otherwise than the phone's
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_watchFaces);
        // 1 for a 24-hour phone clock, 2 for 12-hour.
        byte clock = (byte) (DateFormat.is24HourFormat(activity) ? 1 : 2);

        // the page sends the phone's clock with the watch's face, and keeps that face
        Phone.idleUntil(() -> activity.getString(R.string.s_public_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The phone's clock is at index 1, and the watch's background 3 is kept at index 5.
        assertArrayEquals(new byte[]{0, clock, 1, 0, 0, 3, 1, 1}, watch.settings.get(0x05));
        assertEquals(3, SharedPrefs.get("watch_face_background_style", 2));
        // Reset so the next toast check needs a new toast.
        ShadowToast.reset();

        // fourth face: date format 5, the phone's clock, no battery, no lunar date, screen 1, background 3
        Phone.click(activity, R.id.wfi_setting_WF_vertical_icon4);
        assertArrayEquals(new byte[]{5, clock, 0, 0, 1, 3, 0, 0}, watch.settings.get(0x05));
        assertEquals(activity.getString(R.string.s_public_successful), ShadowToast.getTextOfLatestToast());

        // fifth face shows the battery
        Phone.click(activity, R.id.wfi_setting_WF_vertical_icon5);
        // Unlike the fourth face: date format 6, battery 1, background 4.
        assertArrayEquals(new byte[]{6, clock, 1, 0, 1, 4, 0, 0}, watch.settings.get(0x05));
    }
}
