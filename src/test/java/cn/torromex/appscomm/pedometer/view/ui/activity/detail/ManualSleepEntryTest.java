/*
 * Checks that a sleep entered by hand on the add-sleep page is refused when too short, or saved
 * and uploaded to the account server when valid, and then shown as a total on the sleep page. The
 * test reaches the add-sleep page twice: once from the sleep page and once after going back to the
 * sleep day page. It sets the bed time on the wheel, tries two awake times that must be refused,
 * and then tries a valid one. addSleep must be called on the sleep day page, and awake on the
 * add-sleep page.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import standin.AccountServer;
import standin.Watch;

/** Job: a sleep entered by hand on the sleep day page is saved, uploaded and shown; wrong times are refused. */
@RunWith(RobolectricTestRunner.class)
public class ManualSleepEntryTest {
    @Test
    public void enteredSleepIsSavedUploadedAndShownWrongTimesRefused() throws Exception {
        AccountServer server = new AccountServer();
        AccountServer.Account account = Phone.account(server);
        // Phone.account is taken before the app starts, so that account.sleeps can be read later
        // to see what was uploaded.
        MainActivity activity = Phone.startPaired(server, Watch.install(Phone.model(false)));

        Phone.click(activity, R.id.apb_activity_sleep);
        addSleep(activity);
        Phone.back(activity);
        // Going back from add-sleep must land on the sleep day page, because the more menu that
        // addSleep uses lives there.
        assertEquals(ActivitySleepDetailSleepDayUI.class, Phone.page().getClass());
        addSleep(activity);

        // bed yesterday 20:00; awake at 19:00 (before bed) and at 20:05 (5 minutes) are refused
        Phone.click(activity, R.id.rl_activity_detail_add_sleep_bed_time);
        // The first wheel value is 0 here and in awake, so the bed time and the awake time share
        // that column and fall on the same day.
        Phone.commitWheel(0, 20, 0);
        String refused = activity.getString(R.string.s_activity_detail_add_sleep_less_than_10_min);
        // 19 * 60 = 1140 gives 19:00, an hour before bed, and 20 * 60 + 5 = 1205 gives 20:05, five
        // minutes after bed. Both get the same less-than-10-minutes toast.
        for (int minute : new int[]{19 * 60, 20 * 60 + 5}) {
            awake(activity, minute);
            Phone.click(activity, R.id.tv_title_right_save);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            // A refused save keeps the add-sleep page open, so the next awake call can edit it
            // again.
            assertEquals(ActivitySleepDetailAddSleepUI.class, Phone.page().getClass());
        }

        // awake yesterday 23:30: 210 minutes, filed under yesterday, uploaded, then ActivityUI
        awake(activity, 23 * 60 + 30);
        Phone.click(activity, R.id.tv_title_right_save);
        Phone.idleUntil(() -> Phone.page() instanceof ActivityUI);
        assertEquals(activity.getString(R.string.s_public_successful), ShadowToast.getTextOfLatestToast());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        JSONObject uploaded = account.sleeps.getJSONObject(0);
        // Exactly one record shows that the refused saves uploaded nothing.
        assertEquals(1, account.sleeps.length());
        // Date and total are joined into one string so that a single assertion reports both. Type
        // 2 is the format the upload's date field is compared in.
        assertEquals(MiscUtils.formatTimestampByType(yesterday.getTimeInMillis(), 2) + " 210", uploaded.getString("date") + " " + uploaded.getInt("totalSleep"));

        Phone.click(activity, R.id.ll_photo_text_pre);
        Phone.click(activity, R.id.apb_activity_sleep);
        // 210 minutes is shown as 3h30min: 210 / 60 = 3 and 210 % 60 = 30.
        assertEquals("3h30min", ((TextView) activity.findViewById(R.id.tv_activity_detail_sport_total_value)).getText().toString());
        // The server is stopped only when every assertion before it passed.
        server.stop();
    }

    /** The sleep day page's "more" menu → add sleep. */
    private static void addSleep(MainActivity activity) {
        Phone.click(activity, R.id.iv_title_right_more);
        // The more menu opens a popup window, so the entry is clicked in the latest popup the
        // application shadow tracked. Then idling lets the page change happen before the check.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_activity_detail_add_sleep).performClick();
        Phone.idle();
        assertEquals(ActivitySleepDetailAddSleepUI.class, Phone.page().getClass());
    }

    private static void awake(MainActivity activity, int minuteOfYesterday) {
        Phone.click(activity, R.id.rl_activity_detail_add_sleep_awake_time);
        // Splits the minute count into hour and minute for the wheel: 1410 gives 23 and 30.
        Phone.commitWheel(0, minuteOfYesterday / 60, minuteOfYesterday % 60);
    }
}
