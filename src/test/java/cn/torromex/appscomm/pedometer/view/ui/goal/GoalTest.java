package cn.torromex.appscomm.pedometer.view.ui.goal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import standin.Watch;

/** Job: the goals page shows the watch's goals; a goal picked in its wheel is set on the watch and shown. */
@RunWith(RobolectricTestRunner.class)
public class GoalTest {
    /** The rows in the order of the watch's goals: steps, calories, distance, sleep, sport time. */
    private static final int[] ROWS = {R.id.clv_goal_step, R.id.clv_goal_calories, R.id.clv_goal_distance, R.id.clv_goal_sleep,
            R.id.clv_goal_sporttime};

    @Test
    public void pageShowsTheWatchGoalsAndEachPickedGoalReachesTheWatch() {
        Watch watch = Watch.install(Phone.model(true));
        // Values differ from the app's, so a page that ignored the watch would fail the first
        // check.
        System.arraycopy(new int[]{8000, 400, 6, 9, 45}, 0, watch.goals, 0, 5); // not the app's defaults
        MainActivity activity = Phone.startLinked(watch);
        Phone.idleUntil(watch::isConnected);
        Phone.click(activity, R.id.rb_bottom_goals);
        assertEquals("[8000, 400, 6, 9, 45]", shown(activity));

        // wheel indexes: steps from 1000 by 100, calories from 50 by 50, distance from 1, sleep from 1, sport time from 15 by 15
        int[] picks = {80, 9, 11, 6, 5};
        for (int i = 0; i < ROWS.length; i++) {
            Phone.click(activity, ROWS[i]);
            Phone.commitWheel(picks[i]);
        }
        assertEquals("[9000, 500, 12, 7, 90]", Arrays.toString(watch.goals));
        // The rows must show exactly what the watch now holds.
        assertEquals(Arrays.toString(watch.goals), shown(activity));
    }

    /** The goal values the rows show, without their units. */
    private static String shown(MainActivity activity) {
        int[] values = new int[ROWS.length];
        for (int i = 0; i < ROWS.length; i++) {
            // Keeps the number before the first space and drops the unit after it.
            values[i] = Integer.parseInt(((ListViewItem) activity.findViewById(ROWS[i])).getTextRightValue().split(" ")[0]);
        }
        return Arrays.toString(values);
    }
}
