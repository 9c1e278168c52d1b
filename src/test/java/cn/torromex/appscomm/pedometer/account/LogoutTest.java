package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void logoutCancelsRequestsAndReturnsToLogin() throws Exception {
        AccountServer server = new AccountServer();
        MainActivity activity = Phone.startPaired(server, Watch.install(Phone.model(true)));

        // A slow reply is still on its way (Pay tab switch) when the user logs out
        Phone.click(activity, R.id.rb_bottom_reminders);
        // Waiting for the tab's initial GET makes sure the POST awaited below comes from the
        // switch, not from loading the tab.
        Phone.idleUntil(() -> server.requests.contains("GET /v1/data/storage/" + Phone.model(false)));
        server.holdReplies = true;
        // After the reset, the final count covers only toasts raised from here on.
        ShadowToast.reset();
        activity.findViewById(R.id.clv_pay_notify).findViewById(R.id.tb_lv_switch).performClick();
        Phone.idleUntil(() -> server.requests.contains("POST /v1/data/storage/" + Phone.model(false)));
        Session.logout(activity);
        assertEquals(LoginUI.class, Phone.page().getClass());
        // Logout also turns auto_login off, so a later start does not sign back in.
        assertFalse((Boolean) SharedPrefs.get("auto_login", 4));
        server.holdReplies = false;
        // For about a second the looper is run in 20 ms steps, giving the released reply time to
        // arrive and be handled.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Phone.idle();
        }
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(LoginUI.class, Phone.page().getClass());
    }
}
