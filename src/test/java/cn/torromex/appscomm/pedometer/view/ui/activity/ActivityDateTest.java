/*
 * Seeds daily step totals for today, yesterday and the 15th of last month, then starts the app.
 * After each move it reads the home page's day label together with the step bar's drawn value:
 * previous, next, a next that would pass today, and a date picked on the wheel.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.SportRecord;
import cn.torromex.appscomm.pedometer.db.SportDao;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/** Job: the day ActivityUI shows, moved by previous/next and the date wheel, never into the future. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDateTest {
    @Test
    public void previousNextAndDateWheelShowThatDaysTotals() {
        Calendar day = Calendar.getInstance();
        steps(day, 1234);
        // The same Calendar is moved back after today's record is saved, so from here on it names
        // yesterday, whose weekday is the expected label.
        day.add(Calendar.DAY_OF_YEAR, -1);
        steps(day, 567);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        // Every month has a 15th, so this date is valid whatever today is.
        earlier.set(Calendar.DAY_OF_MONTH, 15);
        steps(earlier, 890);
        MainActivity activity = Phone.startSignedIn(Phone.model(false));
        TextView top = activity.findViewById(R.id.tv_photo_text_top);
        // Label and value are joined into one string, so a mismatch shows both.
        assertEquals("Today 1234", top.getText() + " " + steps(activity));

        Phone.click(activity, R.id.ll_photo_text_pre);
        assertEquals(MiscUtils.getWeekdayName(day.get(Calendar.DAY_OF_WEEK)) + " 567", top.getText() + " " + steps(activity));
        Phone.click(activity, R.id.ll_photo_text_next);
        assertEquals("Today 1234", top.getText() + " " + steps(activity));

        // Next from today is refused with a toast, and the shown day stays today.
        Phone.click(activity, R.id.ll_photo_text_next);
        assertEquals(activity.getString(R.string.s_activity_no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals("Today 1234", top.getText() + " " + steps(activity));

        Phone.click(activity, R.id.tv_photo_text_top);
        // The wheel takes years since 1900, a zero-based month and a zero-based day index, so 14
        // selects the 15th.
        Phone.commitWheel(earlier.get(Calendar.YEAR) - 1900, earlier.get(Calendar.MONTH), 14);
        assertEquals(MiscUtils.getWeekdayName(earlier.get(Calendar.DAY_OF_WEEK)) + " 890", top.getText() + " " + steps(activity));
    }

    private static void steps(Calendar day, int steps) {
        // Format type 2 gives the day's date string. Only the steps field carries a value, and the
        // others are "0".
        String date = MiscUtils.formatTimestampByType(day.getTimeInMillis(), 2);
        SportDao.getInstance().saveRecord(new SportRecord(0, "" + steps, "0", "0", "0", date, 2));
    }

    /** The step bar's value text. */
    private static String steps(MainActivity activity) {
        // Index 0 of the step bar's drawn texts is the value. FirstDataTest reads index 1 as the
        // goal.
        return Phone.drawnTexts(activity.findViewById(R.id.apb_activity_step)).get(0);
    }
}
