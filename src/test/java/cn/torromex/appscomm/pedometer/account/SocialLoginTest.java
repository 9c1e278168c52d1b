/*
 * Logs in through the three social sign-in buttons, whose SDK classes hand back whatever identity
 * the test sets on them, and checks the server and the page reached. A button clicked with no
 * identity set sends no request and stays on LoginUI. A new identity creates a server account and
 * opens the profile page. A known identity logs into that account and, with no watch paired, ends
 * on the device chooser. After each login the stored account_id must equal that server account's
 * id.
 */
package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingConnChooseDeviceUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    @Test
    public void socialSignInLogsInThroughTheServer() throws Exception {
        AccountServer server = Session.server();
        Phone.account(server, "bob@mail.example", "secret2");
        MainActivity activity = Phone.start();
        Phone.click(activity, R.id.bt_welcome_login);

        // No identity handed back: cancelled, nothing sent
        Phone.click(activity, R.id.ll_login_google);
        // Google is clicked here before any identity is set, so the sign-in ends without one.
        Phone.idle();
        assertTrue(server.requests.isEmpty());
        assertEquals(LoginUI.class, Phone.page().getClass());

        // A new identity: account made, profile page
        LoginManager.setAccount("fb-1", "fb-token", "ann@mail.example", "Ann", "Lee");
        Phone.click(activity, R.id.ll_login_facebook);
        Phone.idleUntil(() -> Phone.page() instanceof SettingMyProfileUI);
        assertEquals("Ann", server.account("ann@mail.example").firstName);
        // The app must keep the id the server gave the new account.
        assertEquals(server.account("ann@mail.example").id, SharedPrefs.get("account_id", 1));

        // The identity of a known account: its profile is fetched, no watch paired → device chooser
        Phone.page().goBack();
        Session.logout(activity);
        TwitterAuthClient.setAccount("tw-9", "tw-token", "bob@mail.example", "Bob", "Ray");
        Phone.click(activity, R.id.ll_login_twitter);
        Phone.idleUntil(() -> Phone.page() instanceof SettingConnChooseDeviceUI);
        // The known account's existing id is kept; no new account is made for it.
        assertEquals(server.account("bob@mail.example").id, SharedPrefs.get("account_id", 1));

        // Google likewise (RegisterUI's button)
        Phone.page().goBack();
        Session.logout(activity);
        // A second goBack reaches the welcome page, whose register button is clicked next.
        Phone.page().goBack();
        Phone.click(activity, R.id.bt_welcome_register);
        GoogleSignInClient.setAccount("g-3", "g-token", "cy@mail.example", "Cy", "Wu");
        Phone.click(activity, R.id.ll_register_google);
        Phone.idleUntil(() -> Phone.page() instanceof SettingMyProfileUI);
        assertEquals(server.account("cy@mail.example").id, SharedPrefs.get("account_id", 1));
    }
}
