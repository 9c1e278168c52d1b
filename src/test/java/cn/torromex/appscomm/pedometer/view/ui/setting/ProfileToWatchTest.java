package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

/** Job: pairing, and a profile change the server accepted, send the stored unit and user info to the watch. */
@RunWith(RobolectricTestRunner.class)
public class ProfileToWatchTest {
    @Test
    public void pairingAndAnAcceptedProfileChangeSendTheStoredUnitAndUserInfo() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = Phone.startLoggedIn(server);
        ConnectPages.openFindPage(activity);
        ConnectPages.pair(activity);
        assertEquals(true, watch.bound);
        // the account's profile: female, born 1990, 170.0 cm, 60.0 kg, metric
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // The weight is in tenths of a kg, low byte first: 600 = 0x258 gives 0x58, then 0x02.
        assertArrayEquals(new byte[]{1, (byte) age, (byte) 170, 600 & 0xFF, 600 >> 8}, watch.settings.get(0x30));
        assertArrayEquals(stored(), watch.settings.get(0x30));
        // 0x0C is the unit frame: 0 after pairing with the metric profile, 1 after the imperial
        // change below.
        assertArrayEquals(new byte[]{0}, watch.settings.get(0x0C));

        // 150.0 lbs: imperial
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_myProfile);
        Phone.click(activity, R.id.clv_setting_myProfile_weight);
        Phone.commitWheel(80, 0, 0);
        Phone.click(activity, R.id.tv_setting_myProfile_submit);
        // The second user-info frame comes only after the server accepted the change.
        Phone.idleUntil(() -> watch.received(0x30).size() == 2);
        // One more idle so work after that frame finishes before the checks.
        Phone.idle();
        // The stored unit reads 0 here, while the watch gets 1.
        assertEquals(0, SharedPrefs.get("unit", 2));
        assertArrayEquals(new byte[]{1}, watch.settings.get(0x0C));
        assertArrayEquals(stored(), watch.settings.get(0x30));
    }

    /** The user info frame's data for the stored profile: gender, age, height in cm, weight in tenths of a kg. */
    private static byte[] stored() {
        int weight = (int) SharedPrefs.get("weight", 2);
        // Height is stored in tenths of a cm: 1700 gives 170. Bytes over 127 wrap, and the frame
        // holds the same wrapped bytes.
        return new byte[]{(byte) (int) SharedPrefs.get("gender", 2),
                (byte) (Calendar.getInstance().get(Calendar.YEAR) - (int) SharedPrefs.get("birthday_year", 2)),
                (byte) ((int) SharedPrefs.get("height", 2) / 10), (byte) weight, (byte) (weight >> 8)};
    }
}
