package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.pay.PayUI;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class PayNotifyTest {
    @Test
    public void payTabKeepsTheNotifySwitchOnTheServer() throws Exception {
        AccountServer server = new AccountServer();
        AccountServer.Account ann = Phone.account(server);
        MainActivity activity = Phone.startPaired(server, Watch.install(Phone.model(true)));

        Phone.click(activity, R.id.rb_bottom_reminders);
        assertEquals(PayUI.class, Phone.page().getClass());
        // The toggle sits inside the list item, so it is looked up within clv_pay_notify.
        ToggleButton notify = activity.findViewById(R.id.clv_pay_notify).findViewById(R.id.tb_lv_switch);
        assertFalse(notify.isChecked());
        notify.performClick();
        // The success toast marks the server's reply, so the storage is read only after it.
        Phone.idleUntil(() -> activity.getString(R.string.s_public_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((JSONObject) ann.storage.get(Phone.model(false))).getBoolean("want_notification"));

        // Switched off elsewhere: the tab shows the server's state when opened again
        ann.storage.put(Phone.model(false), new JSONObject().put("want_notification", false));
        // Leaving the tab and returning makes it load the stored value again.
        Phone.click(activity, R.id.rb_bottom_activity);
        Phone.click(activity, R.id.rb_bottom_reminders);
        // The loop polls the view found earlier, so the reopened tab must still use that same
        // ToggleButton.
        Phone.idleUntil(() -> !notify.isChecked());
    }
}
