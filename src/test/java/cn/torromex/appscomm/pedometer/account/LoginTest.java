/*
 * Checks both kinds of login. An auto_login left in the preferences makes MainActivity log in
 * through LoginUI; because the account is paired with an installed watch, it lands on ActivityUI
 * with the watch's mac saved. A manual login first checks empty fields by toast and rejects a
 * wrong password with a dialog. It then sends bob, whose account is created without pairing here,
 * to the device chooser.
 */
package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingConnChooseDeviceUI;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginGoesOnToTheWatchOrTheDeviceChooser() throws Exception {
        AccountServer server = Session.server();
        Watch watch = Watch.install(Phone.model(true));
        Phone.paired(server, watch);
        Phone.account(server, "bob@mail.example", "secret2");

        // auto_login from an earlier session: MainActivity opens LoginUI, which logs in; paired → ActivityUI
        SharedPrefs.put("email", Phone.EMAIL);
        SharedPrefs.put("password", Phone.PASSWORD);
        SharedPrefs.put("auto_login", true);
        MainActivity activity = Phone.start();
        Phone.idleUntil(() -> Phone.page() instanceof ActivityUI);
        // previousUI shows that the path went through LoginUI rather than straight to ActivityUI.
        assertEquals(LoginUI.class, AppConfig.previousUI.getClass());
        assertEquals(watch.mac, SharedPrefs.get("mac", 1));

        Session.logout(activity);
        // With the email empty, that toast comes first.
        Phone.type(activity, R.id.et_login_email, "");
        Phone.click(activity, R.id.bt_login_button);
        assertEquals(activity.getString(R.string.s_login_email_null), ShadowToast.getTextOfLatestToast());
        Phone.type(activity, R.id.et_login_email, "bob@mail.example");
        // Once an email is filled in, the empty password draws its own toast.
        Phone.type(activity, R.id.et_login_password, "");
        Phone.click(activity, R.id.bt_login_button);
        assertEquals(activity.getString(R.string.s_login_password_null), ShadowToast.getTextOfLatestToast());

        // Expecting LoginUI means the wrong password keeps the user on the login page.
        Session.login(activity, "bob@mail.example", "secret1", LoginUI.class);
        assertEquals(activity.getString(R.string.s_login_username_password_wrong), Session.dialogMessage());
        Session.login(activity, "bob@mail.example", "secret2", SettingConnChooseDeviceUI.class);
    }
}
