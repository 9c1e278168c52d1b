package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registerMakesTheAccountAndOpensTheProfilePage() throws Exception {
        AccountServer server = Session.server();
        server.createAccount("taken@mail.example", "secret1", "Tom", "Taken", true);
        MainActivity activity = Phone.start();
        Phone.click(activity, R.id.bt_welcome_register);

        Phone.type(activity, R.id.et_register_first_name, "Ann");
        Phone.type(activity, R.id.et_register_last_name, "Lee");
        // With only the names filled in, the empty email is the first failure.
        Phone.click(activity, R.id.bt_register_button);
        assertEquals(activity.getString(R.string.s_login_email_null), ShadowToast.getTextOfLatestToast());
        Phone.type(activity, R.id.et_register_email, "ann@mail.example");
        Phone.type(activity, R.id.et_register_password, "abc");
        // The box stays ticked for every later attempt.
        activity.findViewById(R.id.cb_register_agree).performClick();
        Phone.click(activity, R.id.bt_register_button);
        assertEquals(activity.getString(R.string.s_login_password_length), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());

        Phone.type(activity, R.id.et_register_email, "taken@mail.example");
        Phone.type(activity, R.id.et_register_password, "secret1");
        Phone.click(activity, R.id.bt_register_button);
        // The taken address is refused by the server and reported in a dialog.
        Phone.idleUntil(() -> Session.dialogMessage().equals(activity.getString(R.string.s_register_account_exist)));

        Phone.type(activity, R.id.et_register_email, "ann@mail.example");
        Phone.click(activity, R.id.bt_register_button);
        // Both must hold: the account exists on the server, and the latest dialog is the one
        // holding the continue button.
        Phone.idleUntil(() -> server.account("ann@mail.example") != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_continue) != null);
        // The password typed for the taken address stayed in its field and was used for the new
        // account.
        assertTrue(server.passwordIs("ann@mail.example", "secret1"));
        // The user opens the link of the validation mail, then continues: the login opens the profile page
        server.account("ann@mail.example").emailValidated = true;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.bt_continue).performClick();
        Phone.idleUntil(() -> Phone.page() instanceof SettingMyProfileUI);
    }
}
