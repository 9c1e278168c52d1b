package cn.torromex.appscomm.pedometer.view.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import standin.AccountServer;
import standin.Watch;

/** Job: a synced total that passes its goal shows the goal-reached popup, once that day. */
@RunWith(RobolectricTestRunner.class)
public class GoalReachedTest {
    @Test
    public void syncedStepsOverTheGoalShowThePopupOnceADay() throws Exception {
        AccountServer server = new AccountServer();
        Watch watch = Watch.install(Phone.model(false));
        Phone.account(server).pairings.put(watch.watchId, new JSONObject().put("id", watch.watchId).put("model", watch.model)
                .put("sim", watch.mac).put("firmwareName", watch.name).put("firmwareVersion", watch.version));
        watch.addSport(System.currentTimeMillis() / 1000, 8000, 3000, 20000, 30);
        MainActivity activity = Phone.startLoggedIn(server);
        Phone.idleUntil(() -> Phone.page() instanceof ActivityUI && watch.isConnected());

        ActivityUI page = (ActivityUI) Phone.page();
        sync(page);
        assertEquals("8000", Phone.drawnTexts(activity.findViewById(R.id.apb_activity_step)).get(0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        assertEquals(R.mipmap.activity_detail_step, shadowOf(((ImageView) content.getChildAt(0)).getDrawable()).getCreatedFromResId());
        content.getChildAt(2).performClick();
        Phone.idle();
        assertFalse(popup.isShowing());

        // the next sync the same day shows no popup
        watch.addSport(System.currentTimeMillis() / 1000, 100, 0, 0, 0);
        sync(page);
        assertEquals("8100", Phone.drawnTexts(activity.findViewById(R.id.apb_activity_step)).get(0));
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        server.stop();
    }

    /** Pull to refresh, until the sync has finished. */
    private static void sync(ActivityUI page) {
        page.onRefresh();
        Phone.idleUntil(() -> !AppConfig.isConnected);
        Phone.idle();
    }
}
