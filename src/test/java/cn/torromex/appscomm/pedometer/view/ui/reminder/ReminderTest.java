/*
 * Checks that each reminder change made on the reminder pages reaches the watch and the
 * DailySummary database alike. Both are seeded with the same nine reminders before the app starts.
 * The test then adds a tenth, has an eleventh refused, deletes one, has a reminder without a day
 * and a duplicate refused, edits one and switches it off. After each step, agree renders both
 * stores in one string form and asserts they match in order and in count. save must be called
 * while an add/change page is open.
 */
package cn.torromex.appscomm.pedometer.view.ui.reminder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.db.DailySummary;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/**
 * Job: reminders are added, edited, switched off and deleted on the watch and in the reminder database alike;
 * an eleventh reminder, one at the same time and days as another and one without a day are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * The day mask for Monday to Friday, 31. Saturday and Sunday together give 96 (32 + 64), so
     * each day is one bit, starting from Monday.
     */
    private static final int WEEKDAYS = 0x1F;

    @Test
    public void remindersChangeOnTheWatchAndInTheDatabaseAndBadOnesAreRefused() {
        Watch watch = Watch.install(Phone.model(true));
        DailySummary db = new DailySummary(RuntimeEnvironment.getApplication());
        // Hours 6 to 14 give nine reminders of type 0 on weekdays. The watch and the database get
        // identical rows so they agree from the start.
        for (int hour = 6; hour < 15; hour++) {
            watch.addReminder(0, hour, 0, WEEKDAYS, true, "");
            db.addReminder(new ReminderData(0, hour, 0, WEEKDAYS, true, ""));
        }
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_reminders);

        // add a tenth: sport, 21:45 on Saturday and Sunday
        Phone.click(activity, R.id.rl_reminder_add);
        // The sport choice is saved as type 5, as the expected "[5 21:45 96 on]" shows.
        Phone.click(activity, R.id.rb_reminder_addchg_sport);
        Phone.click(activity, R.id.tb_reminder_addchg_saturday);
        Phone.click(activity, R.id.tb_reminder_addchg_sunday);
        save(activity, 21, 45, R.string.s_public_successful);
        assertEquals(ReminderUI.class, Phone.page().getClass());
        // Ten reminders, with the new one last: type 5, 21:45, mask 96, on.
        assertEquals("[5 21:45 96 on]", last(agree(watch, db, 10)));

        // an eleventh is refused
        Phone.click(activity, R.id.rl_reminder_add);
        Phone.click(activity, R.id.rb_reminder_addchg_eat);
        Phone.click(activity, R.id.tb_reminder_addchg_monday);
        // A tenth reminder already exists, so this save gets the max-count toast. Back then leaves
        // the page without saving, and the count stays 10.
        save(activity, 22, 0, R.string.s_reminder_toast_max_count);
        Phone.back(activity);
        agree(watch, db, 10);

        // delete the first (06:00)
        Phone.click(activity, R.id.tv_title_right_edit);
        // In edit mode the first row shows a delete icon. The first row is the 06:00 reminder, so
        // after deleting it 07:00 comes first and nine remain. Minutes print unpadded, as "7:0".
        row(activity, R.id.clv_reminder_item1).getDelImageView().performClick();
        Phone.idle();
        assertEquals("[0 7:0 31 on]", agree(watch, db, 9).get(0));

        // no day, then the same time and days as the 07:00 one: refused
        Phone.click(activity, R.id.rl_reminder_add);
        Phone.click(activity, R.id.rb_reminder_addchg_eat);
        // No day was ticked, so the save is refused with the no-day toast.
        save(activity, 7, 0, R.string.s_reminder_toast_no_reminder_day);
        for (int day : new int[]{R.id.tb_reminder_addchg_monday, R.id.tb_reminder_addchg_tuesday, R.id.tb_reminder_addchg_wednesday,
                R.id.tb_reminder_addchg_thursday, R.id.tb_reminder_addchg_friday}) {
            Phone.click(activity, day);
        }
        // Monday to Friday equals the 07:00 reminder's mask of 31 at the same time, so the save is
        // refused as a duplicate. Neither refusal changes the count of 9.
        save(activity, 7, 0, R.string.s_reminder_toast_time_same);
        Phone.back(activity);
        agree(watch, db, 9);

        // edit the first to 07:30
        Phone.click(activity, R.id.tv_title_right_edit);
        // In edit mode a row click opens the change page for that reminder rather than the delete
        // action.
        Phone.click(activity, R.id.clv_reminder_item1);
        assertEquals(ReminderAddChgUI.class, Phone.page().getClass());
        // The edit replaces the first reminder in place: the count stays 9 and only its minute
        // changes.
        save(activity, 7, 30, R.string.s_public_successful);
        assertEquals("[0 7:30 31 on]", agree(watch, db, 9).get(0));

        // switch it off
        row(activity, R.id.clv_reminder_item1).getSwitchToggleButton().performClick();
        Phone.idle();
        assertEquals("[0 7:30 31 off]", agree(watch, db, 9).get(0));
        assertEquals(false, row(activity, R.id.clv_reminder_item1).getSwitchChecked());
    }

    /** Sets the time in the wheel, saves, and checks the toast. */
    private static void save(MainActivity activity, int hour, int minute, int toast) {
        Phone.click(activity, R.id.tv_reminder_addchg_time);
        Phone.commitWheel(hour, minute);
        Phone.click(activity, R.id.tv_title_right_save);
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Asserts that the watch and the database hold the same reminders, this many; returns them. */
    private static List<String> agree(Watch watch, DailySummary db, int count) {
        List<String> onWatch = new ArrayList<>();
        for (byte[] r : watch.reminders) {
            // Each watch reminder is a byte array holding type, hour, minute, day mask and a flag,
            // where 1 means on. It is rendered in the same form as the database rows so that the
            // two lists compare equal.
            onWatch.add("[" + r[0] + " " + r[1] + ":" + r[2] + " " + r[3] + (r[4] == 1 ? " on]" : " off]"));
        }
        List<String> inDb = new ArrayList<>();
        for (ReminderData r : db.getAllReminders()) {
            inDb.add("[" + r.type + " " + r.hour + ":" + r.minute + " " + r.cycle + (r.enabled ? " on]" : " off]"));
        }
        // List equality is element by element, so both stores must also keep the same order.
        assertEquals(onWatch, inDb);
        assertEquals(count, inDb.size());
        return inDb;
    }

    private static String last(List<String> list) {
        // Throws on an empty list. Every caller passes a list whose count agree has just checked.
        return list.get(list.size() - 1);
    }

    private static ListViewItem row(MainActivity activity, int id) {
        // The row views are ListViewItem, which gives access to the delete icon and the switch.
        return (ListViewItem) activity.findViewById(id);
    }
}
