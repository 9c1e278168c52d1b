package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.FirmwareManager;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

/** Job: a newer firmware on the server shows the update banner on the activity page and in the settings, after the version query. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateAvailableTest {
    @Test
    public void newerFirmwareOnTheServerShowsTheUpdateBanner() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = NewFirmware.start(server, watch);
        assertEquals(1, watch.received(0x03).size());
        Phone.click(activity, R.id.rb_bottom_settings);
        assertEquals(SettingUI.class, Phone.page().getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_setting_update).getVisibility());

        // a stored version naming only the Nordic and Freescale parts is checked against the same list without a crash
        SharedPrefs.put("device_version", "N1.0.5K1.0.2");
        assertFalse(FirmwareManager.getInstance().applyVersionUpdates(AppConfig.deviceArray, false));
        server.stop();
    }
}
