/*
 * Starts the app paired with the watch and opens the connection page from the settings. It then
 * confirms the unbind dialog and waits until the server's account no longer lists the watch.
 * Finally it checks the success toast, the move to the choose-device page, and that each of five
 * stored watch values is now empty.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

/** Job: unbinding the watch from the settings removes the pairing on the server and the watch's state on the phone. */
@RunWith(RobolectricTestRunner.class)
public class UnbindWatchTest {
    @Test
    public void unbindRemovesThePairingOnTheServerAndClearsTheWatchOnThePhone() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = Phone.startPaired(server, watch);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_connect);
        assertEquals(SettingConnBindUnbindUI.class, Phone.page().getClass());

        Phone.click(activity, R.id.tv_setting_conn_setup_next);
        // The unbind happens only after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // The server's removal is polled because it may finish after the first idle.
        Phone.idleUntil(() -> !server.account(Phone.EMAIL).pairings.containsKey(watch.watchId));
        assertEquals(activity.getString(R.string.s_public_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(SettingConnChooseDeviceUI.class, Phone.page().getClass());
        for (String key : new String[]{"mac", "watch_ID", "device_name", "device_type", "device_version"}) {
            // The key is used as the failure message, so the value that was not cleared is named.
            assertEquals(key, "", SharedPrefs.get(key, 1));
        }
        server.stop();
    }
}
