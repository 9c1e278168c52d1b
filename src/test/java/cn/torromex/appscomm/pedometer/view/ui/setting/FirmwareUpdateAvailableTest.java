package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
        // The banner must rest on exactly one version query (frames of 0x03) by the time start
        // returns.
        assertEquals(1, watch.received(0x03).size());

        // the banner's battery query fails; the next tap asks again and leads to the update question
        watch.failing.put(0x08, 1);
        // The count is taken before the tap, so the wait below needs a new battery query and not
        // an earlier one.
        int asked = watch.received(0x08).size();
        Phone.click(activity, R.id.ll_activity_update);
        // Both are needed: a new battery query and the progress dialog closed again, so the
        // failure has been handled before the next tap.
        Phone.idleUntil(() -> watch.received(0x08).size() > asked && !ShadowDialog.getLatestDialog().isShowing());
        // The second tap's query must succeed to reach the update question.
        watch.failing.remove(0x08);
        Phone.click(activity, R.id.ll_activity_update);
        Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && NewFirmware.question(activity).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Declining must still leave the banner showing in the settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.click(activity, R.id.rb_bottom_settings);
        assertEquals(SettingUI.class, Phone.page().getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_setting_update).getVisibility());

        // a stored version naming only the Nordic and Freescale parts is checked against the same list without a crash
        SharedPrefs.put("device_version", "N1.0.5K1.0.2");
        // This version text has no T or H part, and the check must return false for it instead of
        // throwing.
        assertFalse(FirmwareManager.getInstance().applyVersionUpdates(AppConfig.firmwareEntries, false));
        server.stop();
    }
}
