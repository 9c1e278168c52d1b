package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMPNewPasswordUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        AccountServer server = new AccountServer();
        MainActivity activity = Phone.startPaired(server, Watch.install(Phone.model(true)));
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_myProfile);
        Phone.click(activity, R.id.clv_setting_myProfile_password);
        assertEquals(SettingMPNewPasswordUI.class, Phone.page().getClass());

        // As the later calls show, secret1 passes the old password check and secret9 does not.
        save(activity, "secret9", "newpass1", "newpass1");
        assertEquals(activity.getString(R.string.s_setting_my_profile_old_pwd_error), ShadowToast.getTextOfLatestToast());
        save(activity, "secret1", "newpass1", "newpass2");
        assertEquals(activity.getString(R.string.s_setting_my_profile_new_not_same_repeat), ShadowToast.getTextOfLatestToast());
        // "new" has three characters, which draws the length toast.
        save(activity, "secret1", "new", "new");
        assertEquals(activity.getString(R.string.s_login_password_length), ShadowToast.getTextOfLatestToast());
        save(activity, "secret1", "newpass1", "newpass1");
        // The save goes to the server, and the page changes back only after its reply.
        Phone.idleUntil(() -> Phone.page() instanceof SettingMyProfileUI);
        assertTrue(server.passwordIs(Phone.EMAIL, "newpass1"));

        Session.logout(activity);
        // Expecting LoginUI means the login must fail and stay on the login page.
        Session.login(activity, Phone.EMAIL, Phone.PASSWORD, LoginUI.class);
        assertEquals(activity.getString(R.string.s_login_username_password_wrong), Session.dialogMessage());
        Session.login(activity, Phone.EMAIL, "newpass1", ActivityUI.class);
    }

    /**
     * The fields keep whatever was typed last, so each call types all three before pressing save.
     */
    private static void save(MainActivity activity, String old, String password, String repeat) {
        Phone.type(activity, R.id.et_setting_MP_old_password, old);
        Phone.type(activity, R.id.et_setting_MP_new_password, password);
        Phone.type(activity, R.id.et_setting_MP_repeat_password, repeat);
        Phone.click(activity, R.id.tv_title_right_save);
    }
}
