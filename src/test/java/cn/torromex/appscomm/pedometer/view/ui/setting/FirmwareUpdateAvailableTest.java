package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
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
        server.stop();
    }
}
