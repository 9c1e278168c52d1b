/*
 * Adds an 8000-step record to the watch and pulls to sync. The home page must then show 8000 and a
 * popup with the step icon. After the popup is closed, a second sync the same day adds 100 steps,
 * and the total must read 8100 with no new popup.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import standin.AccountServer;
import standin.Watch;

/** Job: a synced total that passes its goal shows the goal-reached popup, once that day. */
@RunWith(RobolectricTestRunner.class)
public class GoalReachedTest {
    @Test
    public void syncedStepsOverTheGoalShowThePopupOnceADay() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(false));
        // The time is in seconds since the epoch and taken from now, so the record falls on today.
        watch.addSport(System.currentTimeMillis() / 1000, 8000, 3000, 20000, 30);
        MainActivity activity = Phone.startPaired(server, watch);

        Phone.pullToSync(activity);
        assertEquals("8000", Phone.drawnTexts(activity.findViewById(R.id.apb_activity_step)).get(0));
        // The popup is kept so the second sync can be compared against this same instance.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        // Child 0 of the content is the icon, and the step drawable shows the step goal is the one
        // reached.
        assertEquals(R.mipmap.activity_detail_step, shadowOf(((ImageView) content.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Child 2 is clicked to close the popup, and idling lets the dismissal run.
        content.getChildAt(2).performClick();
        Phone.idle();
        assertFalse(popup.isShowing());

        // the next sync the same day shows no popup
        watch.addSport(System.currentTimeMillis() / 1000, 100, 0, 0, 0);
        Phone.pullToSync(activity);
        assertEquals("8100", Phone.drawnTexts(activity.findViewById(R.id.apb_activity_step)).get(0));
        // assertSame is used because a new popup would replace the latest one. The same instance
        // proves none was created.
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        server.stop();
    }
}
