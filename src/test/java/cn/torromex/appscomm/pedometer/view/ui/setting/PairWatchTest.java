/*
 * Pairs the watch twice. First the watch is made to fail its 0x93 frame, and the result page shows
 * the failure and the try-again label while watch_ID stays empty. After the failures and the
 * recorded frames are cleared, the test goes back to the find page and pairs again once the
 * upgrade state reaches 2. It then checks that the watch is bound, the force-update tip shows, the
 * frames came in exactly the expected order, five watch values are stored and the server lists the
 * pairing.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class PairWatchTest {
    @Test
    public void pairingStoresAndRegistersTheWatchAndAFailedBindShowsFailure() throws Exception {
        AccountServer server = new AccountServer();
        MainActivity activity = Phone.startLoggedIn(server);
        Watch watch = Phone.watch();
        // Puts a forced firmware part on the server before any pairing, for the force-update tip
        // checked after the second pairing.
        NewFirmware.forced(server, watch.model);
        // Makes the watch fail its 0x93 frame, so the first pairing ends with the watch unbound.
        watch.failing.put(0x93, 1);
        ConnectPages.openFindPage(activity);
        assertEquals(watch.name, ((TextView) activity.findViewById(R.id.sfdi_setting_conn_find_device1)).getText().toString());
        ConnectPages.pair(activity);
        assertFalse(watch.bound);
        assertEquals(activity.getString(R.string.s_public_try_again), nextText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_setting_conn_pair_result_faild_text).getVisibility());
        assertEquals("", SharedPrefs.get("watch_ID", 1));

        watch.failing.clear();
        // Clearing the recorded frames as well means the sequence below holds only the second
        // pairing's frames.
        watch.received.clear();
        Phone.click(activity, R.id.tv_setting_conn_pair_result_next);
        assertEquals(SettingConnFindDeviceUI.class, Phone.page().getClass());
        // The second pairing waits until zeWatch4HrUpgradeState reaches 2.
        Phone.idleUntil(() -> AppConfig.zeWatch4HrUpgradeState == 2);
        ConnectPages.pair(activity);
        assertTrue(watch.bound);
        assertEquals(activity.getString(R.string.s_public_force_update_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        List<Integer> sequence = new ArrayList<>();
        for (byte[] frame : watch.received) {
            // Reads the second byte of each frame as an unsigned value, so that values above 0x7F,
            // such as 0x93, match the int list.
            sequence.add(frame[1] & 0xFF);
        }
        // The list is compared in order, so any reordering of the pairing frames fails here.
        assertEquals(Arrays.asList(0x02, 0x93, 0x04, 0x03, 0x50, 0x30, 0x0C, 0x94), sequence);
        assertEquals(activity.getString(R.string.s_public_start_now), nextText(activity));
        assertEquals(watch.mac, SharedPrefs.get("mac", 1));
        assertEquals(watch.watchId, SharedPrefs.get("watch_ID", 1));
        assertEquals(watch.name, SharedPrefs.get("device_name", 1));
        assertEquals(watch.model, SharedPrefs.get("device_type", 1));
        assertEquals(watch.version, SharedPrefs.get("device_version", 1));
        // The server's record is polled because it may arrive after the result page is shown.
        Phone.idleUntil(() -> server.account(Phone.EMAIL).pairings.containsKey(watch.watchId));
        JSONObject device = server.account(Phone.EMAIL).pairings.get(watch.watchId);
        assertEquals(watch.model, device.getString("model"));
        // The server stores the watch's MAC under the key "sim".
        assertEquals(watch.mac, device.getString("sim"));
        server.stop();
    }

    private static String nextText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_setting_conn_pair_result_next)).getText().toString();
    }
}
