package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.LoginForgotPasswordUI;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Test
    public void forgotPasswordAsksTheServerToResetIt() throws Exception {
        AccountServer server = Session.server();
        Phone.account(server);
        MainActivity activity = Phone.start();
        Phone.click(activity, R.id.bt_welcome_login);
        Phone.click(activity, R.id.tv_login_forgot_password);

        Phone.type(activity, R.id.et_login_forgot_password_email, "nobody@mail.example");
        Phone.click(activity, R.id.bt_login_forgot_password_button);
        // The reply arrives asynchronously, so the looper runs until a dialog with this message is
        // shown.
        Phone.idleUntil(() -> Session.dialogMessage().equals(activity.getString(R.string.s_login_account_no_exit)));
        assertEquals(LoginForgotPasswordUI.class, Phone.page().getClass());

        Phone.type(activity, R.id.et_login_forgot_password_email, Phone.EMAIL);
        Phone.click(activity, R.id.bt_login_forgot_password_button);
        Phone.idleUntil(() -> Phone.page() instanceof LoginUI);
        assertEquals(activity.getString(R.string.s_public_successful), ShadowToast.getTextOfLatestToast());
        // A count of exactly 1 also shows that the request for the unknown address sent no mail.
        assertEquals(1, server.account(Phone.EMAIL).resetMails);
    }
}
