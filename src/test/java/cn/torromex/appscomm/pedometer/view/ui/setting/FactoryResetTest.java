/*
 * Checks the factory reset flow: confirming the dialog sends one 0x0D frame, the watch's reminders
 * and sport records end up empty, the local reminder table is emptied, a success toast follows,
 * and the unit preference reads 1. One reminder is seeded in both the watch and DailySummary, and
 * one sport record on the watch, so that each of these checks sees a change.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.db.DailySummary;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.Watch;

/** Job: factory reset resets the watch and clears the local reminders. */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {
    @Test
    public void resetClearsTheWatchAndTheLocalReminders() {
        Watch watch = Watch.install(Phone.model(true));
        DailySummary db = new DailySummary(RuntimeEnvironment.getApplication());
        watch.addReminder(0, 8, 0, 0x1F, true, "");
        db.addReminder(new ReminderData(0, 8, 0, 0x1F, true, ""));
        watch.addSport(System.currentTimeMillis() / 1000, 500, 300, 20, 5);
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_reset);
        Phone.click(activity, R.id.tv_setting_reset);
        // The reset runs only after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();

        assertEquals(1, watch.received(0x0D).size());
        // The sum is zero only when both the watch's reminders and its sport records are empty.
        assertEquals(0, watch.reminders.size() + watch.sport.size());
        assertEquals(0, db.getReminderCount());
        // The success toast comes later, so the main looper is advanced five seconds first.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.s_public_successful), ShadowToast.getTextOfLatestToast());
        // After the reset, the unit preference reads 1.
        assertEquals(1, SharedPrefs.get("unit", 2));
    }
}
