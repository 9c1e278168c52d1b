/*
 * Seeds storage with sport records for today, yesterday and the 15th of last month, two heart-rate
 * slots and one night's sleep. It then opens each ActivityUI detail page and compares the total or
 * range text, plus the value the week and month charts draw for the selected day. The activity
 * field lets the small helpers click, read views and go back through the title bar, which must
 * always return to ActivityUI. A second test checks the day count across a daylight-saving change.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.contact.SportRecord;
import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.db.SportDao;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;

/** Job: the detail pages of ActivityUI's values, by day, week and month, on stored records. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailsTest {
    /**
     * Set at the start of the first test. Every helper below reads it, so they can only be called
     * after that.
     */
    private MainActivity activity;

    @Test
    public void detailPagesShowStoredTotalsAndChartsByDayWeekMonth() {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        // Every month has a 15th, so this date is valid whatever today is.
        earlier.set(Calendar.DAY_OF_MONTH, 15);
        String today = day(Calendar.getInstance()), yesterday = day(-1), day15 = day(earlier);
        // Today gets 1234 steps, 2500 meters, calories stored as 300000 and 45 minutes. The other
        // days have steps only.
        sport(today, 1234, 2500, 300000, 45);
        sport(yesterday, 567, 0, 0, 0);
        sport(day15, 890, 0, 0, 0);
        // Slots 96 and 97 hold 70 and 80, whose mean is the 75 checked on the heart-rate pages.
        HeartRateDB.getInstance().saveAll(Collections.singletonMap(today, "96&70,97&80,"));
        // The detail marks begin at 23:00, light from 23:20, deep from 04:20 and the end at 05:40.
        // That gives 20 minutes awake, 300 light and 80 deep.
        SleepDB.getInstance().saveAll(Arrays.asList(new SleepData(400, 20, 300, 80, 1,
                yesterday + "T23:00:00&BEGIN," + yesterday + "T23:20:00&LIGHT," + today + "T04:20:00&DEEP," + today + "T05:40:00&END,", today, -1)));
        activity = Phone.startSignedIn(Phone.model(true));

        // steps: day, week, month
        open(R.id.apb_activity_step, ActivitySportDetailStepDayUI.class);
        assertEquals("1234", text(R.id.tv_activity_detail_sport_total_value));
        assertEquals("17.62%", text(R.id.tv_activity_detail_sport_goal));
        tab(R.id.tv_title_week, ActivitySportDetailStepWeekUI.class, "1234 steps");
        tab(R.id.tv_title_month, ActivitySportDetailStepMonthUI.class, "1234 steps");
        back();

        // distance (miles by default), sport time and calories (stored in calories x 1000)
        open(R.id.apb_activity_distance, ActivitySportDetailDistanceDayUI.class);
        // 2500 meters is about 1.55 miles, which the page shows as 1.5.
        assertEquals("1.5", text(R.id.tv_activity_detail_sport_total_value));
        back();
        open(R.id.apb_activity_sporttime, ActivitySportDetailSporttimeDayUI.class);
        assertEquals("45", text(R.id.tv_activity_detail_sport_total_value));
        back();
        open(R.id.apb_activity_calories, ActivitySportDetailCaloriesDayUI.class);
        // 300000 / 1000 = 300, shown with one decimal.
        assertEquals("300.0", text(R.id.tv_activity_detail_sport_total_value));
        back();

        // heart rate (heart-rate model): the day's average and range, the daily averages by week and month
        open(R.id.clv_activity_heart_rate, ActivitySportDetailHeartRateDayUI.class);
        // (70 + 80) / 2 = 75, from the two slots saved above.
        assertEquals("75", text(R.id.tv_activity_detail_sport_total_value));
        assertEquals("50-180", text(R.id.tv_activity_detail_sport_goal));
        tab(R.id.tv_title_week, ActivitySportDetailHeartRateWeekUI.class, "75 bpm");
        tab(R.id.tv_title_month, ActivitySportDetailHeartRateMonthUI.class, "75 bpm");
        back();

        // sleep: awake, light and deep minutes of the day, minutes asleep by week and month
        open(R.id.apb_activity_sleep, ActivitySleepDetailSleepDayUI.class);
        // Light 300 plus deep 80 is 380 minutes, which is 6h20min. The 20 awake minutes are not
        // counted, and neither is the 400 in the first constructor argument.
        assertEquals("6h20min", text(R.id.tv_activity_detail_sport_total_value));
        assertEquals(Arrays.asList("20min", "5h0min", "1h20min"), Arrays.asList(sleepIcon(R.id.sdbi_activity_detail_sleep_day_awake),
                sleepIcon(R.id.sdbi_activity_detail_sleep_day_light), sleepIcon(R.id.sdbi_activity_detail_sleep_day_deep)));
        tab(R.id.tv_title_week, ActivitySleepDetailSleepWeekUI.class, "6h20min");
        tab(R.id.tv_title_month, ActivitySleepDetailSleepMonthUI.class, "6h20min");
        back();

        // previous day and the date wheel move the day page (and the day ActivityUI shows)
        open(R.id.apb_activity_step, ActivitySportDetailStepDayUI.class);
        // Previous moves one day back, to yesterday's 567 steps.
        Phone.click(activity, R.id.ll_activity_detail_date_pre);
        assertEquals("567", text(R.id.tv_activity_detail_sport_total_value));
        Phone.click(activity, R.id.ll_activity_detail_date_icon);
        // Years since 1900, a zero-based month and a zero-based day index, so 14 selects the 15th,
        // whose total is 890.
        Phone.commitWheel(earlier.get(Calendar.YEAR) - 1900, earlier.get(Calendar.MONTH), 14);
        assertEquals("890", text(R.id.tv_activity_detail_sport_total_value));

        // the month chart marks the 15th; a touch left of the bars selects the first day and redraws the chart
        tab(R.id.tv_title_month, ActivitySportDetailStepMonthUI.class, "890 steps");
        // The chart is the first child of the detail container, the same view tab reads.
        View chart = ((ViewGroup) activity.findViewById(R.id.rl_activity_detail)).getChildAt(0);
        // Clearing the flag first makes the later check prove that the touch itself caused the
        // redraw.
        shadowOf(chart).clearWasInvalidated();
        long t = SystemClock.uptimeMillis();
        // An ACTION_DOWN at x = 1, mid-height, lies left of every bar.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, chart.getHeight() / 2f, 0));
        assertTrue(shadowOf(chart).wasInvalidated());
        // The first day of that month has no record, so its selected value reads 0 steps.
        assertTrue(Phone.drawnTexts(chart).contains("0 steps"));
    }

    /** The month chart places a record by its days from the 1st; the day of a spring clock change has 23 hours. */
    @Test
    public void dayCountOverASpringClockChangeIsWhole() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped and restored in finally, with refreshFormats after each
        // change so MiscUtils formats use the current zone. Otherwise later tests would run in New
        // York time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        MiscUtils.refreshFormats();
        try {
            // In New York the clocks go forward on 2024-03-10, so the 1st to the 11th spans 10
            // days less one hour. The count must still be 10, not the 9 that truncating the
            // milliseconds by a full day would give.
            assertEquals(10, MiscUtils.daysBetween("2024-03-01", "2024-03-11"));
        } finally {
            TimeZone.setDefault(zone);
            MiscUtils.refreshFormats();
        }
    }

    /**
     * Offset in days from now, for example -1 for yesterday.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return day(c);
    }

    private static String day(Calendar c) {
        return MiscUtils.formatTimestampByType(c.getTimeInMillis(), 2);
    }

    /** The day's record (the watch's daily total) and its hourly record, all at 08:00. */
    private static void sport(String date, int steps, int meters, int calories, int minutes) {
        SportDao.getInstance().saveRecord(new SportRecord(0, "" + steps, "" + meters, "" + calories, "" + minutes, date, 2));
        SportDao.getInstance().saveRecord(new SportRecord(0, hourly(steps), hourly(meters), hourly(calories), hourly(minutes), date, 1));
    }

    /**
     * Builds 24 comma-separated values with the value at index 8 and "0" elsewhere. For example,
     * 1234 gives 0,0,0,0,0,0,0,0,1234,0 and so on for the remaining hours.
     */
    private static String hourly(int value) {
        String[] hours = new String[24];
        Arrays.fill(hours, "0");
        hours[8] = "" + value;
        return String.join(",", hours);
    }

    private void open(int id, Class<?> page) {
        Phone.click(activity, id);
        assertEquals(page, Phone.page().getClass());
    }

    /** A title-bar tab opens the page, whose chart marks the selected day with its value. */
    private void tab(int id, Class<?> page, String selectedValue) {
        open(id, page);
        View chart = ((ViewGroup) activity.findViewById(R.id.rl_activity_detail)).getChildAt(0);
        List<String> drawn = Phone.drawnTexts(chart);
        // The selected day's value may be anywhere among the chart's drawn texts. On failure the
        // message prints the whole list.
        assertTrue(drawn.toString(), drawn.contains(selectedValue));
    }

    private void back() {
        // rl_title_left is the title bar's back control. It must return to ActivityUI, not to
        // another detail page.
        Phone.click(activity, R.id.rl_title_left);
        assertEquals(ActivityUI.class, Phone.page().getClass());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String sleepIcon(int id) {
        // Each sleep icon is a compound view, and its time text is looked up inside it by child
        // id.
        return ((TextView) activity.findViewById(id).findViewById(R.id.tv_activity_detail_sleep_day_bottom_time)).getText().toString();
    }
}
