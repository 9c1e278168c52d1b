/*
 * Checks two ways the firmware update started from the settings page fails. With the watch battery
 * at 29, tapping the update row shows the low-power toast and stays on the settings page, the
 * update question never appears, and nothing reaches the watch: no 0x0E frames and no image
 * writes. At 30 the question appears and is confirmed, but the watch is set to fail the end of the
 * transfer. The test then waits for the result page and checks that it shows the failure image, a
 * try-again label and the watch's old version.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.service.DFUUpdateService;
import standin.AccountServer;
import standin.Watch;

/** Job: the update is refused below 30 % battery, and a transfer the watch rejects ends on the failure page. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateRefusedTest {
    @Test
    public void lowBatteryRefusesTheUpdateAndARejectedTransferShowsFailure() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(true));
        String version = watch.version;
        MainActivity activity = NewFirmware.start(server, watch);
        Phone.click(activity, R.id.rb_bottom_settings);

        // 29 here and 30 below sit on either side of the limit, so each half of the test checks
        // one side.
        watch.battery = 29;
        Phone.click(activity, R.id.ll_setting_update);
        Phone.idleUntil(() -> activity.getString(R.string.s_public_low_power).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SettingUI.class, Phone.page().getClass());
        // The latest dialog may be an earlier one; the check only needs it to differ from the
        // update question.
        assertNotEquals(NewFirmware.question(activity), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, watch.received(0x0E).size());
        assertEquals(0, watch.dfuWrites.size());

        // the watch takes the file but rejects its end: the update fails
        watch.battery = 30;
        // The mask turns the response code into a value from 0 to 255, which is the form the
        // failing map is keyed by.
        watch.failing.put(DFUUpdateService.RSP_END & 0xFF, 2);
        Phone.click(activity, R.id.ll_setting_update);
        NewFirmware.confirm(activity);
        Phone.idleUntil(() -> Phone.page() instanceof SettingDFUResultUI);
        // More than one write shows that the image was sent before its end was rejected.
        assertTrue(watch.dfuWrites.size() > 1);
        assertEquals(R.mipmap.setting_dfu_result_faild_text,
                shadowOf(activity.findViewById(R.id.iv_setting_dfu_result_text).getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.s_public_try_again), ((TextView) activity.findViewById(R.id.tv_setting_dfu_result_next)).getText());
        // The unchanged version shows that the rejected transfer did not take effect on the watch.
        assertEquals(version, watch.version);
        server.stop();
    }
}
