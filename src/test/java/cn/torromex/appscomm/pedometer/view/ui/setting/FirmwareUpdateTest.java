package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

/**
 * Job: the update from the settings: the package is downloaded and unpacked, its newer parts go to the watch to 100 %,
 * the result page shows success, and the watch then reports the new version, which the app stores.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    @Test
    public void updateFromSettingsSendsTheNewFirmwareToTheWatch() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(true));
        // This is the touch-panel part from 'T' up to, not including, 'H'. For example,
        // "N1K2R3T4H5" gives "T4". The version must hold a T before an H, or substring throws.
        String touchPanel = watch.version.substring(watch.version.indexOf('T'), watch.version.indexOf('H'));
        MainActivity activity = NewFirmware.start(server, watch);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.ll_setting_update);
        NewFirmware.confirm(activity);
        Phone.idleUntil(() -> Phone.page() instanceof SettingDFUResultUI);

        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /v1/files/firmware/")));
        // The result page has replaced the updating page, so its bar is read from the previous
        // page.
        ProgressBar progress = AppConfig.previousUI.getView().findViewById(R.id.pb_setting_dfu_updating);
        // Each file is its version text, a 0 byte and 50 image bytes: 5 + 1 + 50 = 56. Two files
        // (Nordic and Freescale) give 112. The factor holds only while both version texts have the
        // same length.
        assertEquals(2 * (NewFirmware.NORDIC.length() + 51), progress.getMax());
        // Progress equal to its maximum means the transfer reached 100 %.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(R.mipmap.setting_dfu_result_success_text,
                shadowOf(activity.findViewById(R.id.iv_setting_dfu_result_text).getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.s_public_start_now), ((TextView) activity.findViewById(R.id.tv_setting_dfu_result_next)).getText());
        // the newer parts are the watch's now; the touch panel part, not newer, was not sent
        assertTrue(watch.version, watch.version.startsWith("N" + NewFirmware.NORDIC + "K" + NewFirmware.FREESCALE + "R"));
        assertTrue(watch.version.contains(touchPanel + "H"));
        // Right after the transfer, only the Nordic version is stored, not the watch's full
        // version text.
        assertEquals(NewFirmware.NORDIC, SharedPrefs.get("device_version", 1));

        // the watch reports its new version, on the help page
        Phone.click(activity, R.id.tv_setting_dfu_result_next);
        Phone.click(activity, R.id.clv_setting_help);
        // The full version is stored only once the watch reports it, after the help page is
        // opened.
        Phone.idleUntil(() -> watch.version.equals(SharedPrefs.get("device_version", 1)));
        TextView row = activity.findViewById(R.id.clv_setting_help_firmware_version).findViewById(R.id.tv_lv_text_left);
        // The help row shows only the Nordic part, after a space.
        assertTrue(row.getText().toString(), row.getText().toString().endsWith(" " + NewFirmware.NORDIC));
        server.stop();
    }
}
