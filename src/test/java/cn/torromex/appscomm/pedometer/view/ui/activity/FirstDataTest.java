/*
 * Sets goals and one reminder on a watch, then pairs it with an account whose stored firmware
 * version differs from the watch's, and logs in. The test waits until the reminder reaches local
 * storage. By then the version and step goal must be stored, the step and distance goals drawn,
 * the reminder saved, and the account's unit written to the watch.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.db.DailySummary;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import standin.AccountServer;
import standin.Watch;

/** Job: the home page's first data from the watch: version, goals, unit and the reminder list. */
@RunWith(RobolectricTestRunner.class)
public class FirstDataTest {
    @Test
    public void homePageReadsVersionGoalsUnitAndRemindersFromTheWatch() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(false));
        // goals[0] is the step goal and goals[2] the distance goal, as the drawn texts below show.
        watch.goals[0] = 12000;
        watch.goals[2] = 9;
        watch.addReminder(1, 7, 30, 0x1F, true, "Run");
        Phone.paired(server, watch).put("firmwareVersion", "N1.0.4K1.0.2R1.0.1T1.0.0"); // the version before the watch's last update
        MainActivity activity = Phone.startLoggedIn(server);
        // Waiting on this reminder count is the signal that the first exchange with the watch has
        // finished.
        DailySummary reminders = new DailySummary(activity);
        Phone.idleUntil(() -> reminders.getReminderCount() == 1);

        // The stored device version must be the watch's own, not the older one the account held.
        assertEquals(watch.version, SharedPrefs.get("device_version", 1));
        assertEquals(12000, SharedPrefs.get("goal_step", 2));
        List<String> step = Phone.drawnTexts(activity.findViewById(R.id.apb_activity_step));
        // Index 1 of the step bar's drawn texts is its goal.
        assertEquals("12000", step.get(1));
        assertEquals("9 " + activity.getString(R.string.s_activity_unit_km), Phone.drawnTexts(activity.findViewById(R.id.apb_activity_distance)).get(1));
        assertArrayEquals(new byte[]{0}, watch.settings.get(0x0C)); // the account's metric unit
        ReminderData reminder = reminders.getAllReminders().get(0);
        // The cycle 0x1F comes back as 31. All fields are joined so one comparison covers every
        // one of them.
        assertEquals("1 7:30 31 true Run", reminder.type + " " + reminder.hour + ":" + reminder.minute + " " + reminder.cycle + " "
                + reminder.enabled + " " + reminder.content);
        server.stop();
    }
}
