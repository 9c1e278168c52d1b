/*
 * Drives the app through both places that show the unvalidated-mail dialog, the login page and the
 * registration page, and checks that the dialog's resend link makes the account server count one
 * more validation mail. Each step waits with Phone.idleUntil on server state or toast text, not on
 * fixed delays. The second half marks the account validated on the server between two clicks, so
 * the second resend must be refused, reported by a toast and leave the mail count as it was.
 */
package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ResendValidationMailTest {
    @Test
    public void resendLinkOfTheValidationDialogSendsTheMailAgain() throws Exception {
        AccountServer server = Session.server();
        server.createAccount("bob@mail.example", "secret1", "Bob", "Ray", false);
        MainActivity activity = Phone.start();

        // Login with a mail not yet validated (LoginUI's dialog)
        Phone.click(activity, R.id.bt_welcome_login);
        // Passing LoginUI.class makes Session.login wait for a new non-progress dialog, because
        // this login stays on the login page.
        Session.login(activity, "bob@mail.example", "secret1", LoginUI.class);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_resend).performClick();
        Phone.idleUntil(() -> server.account("bob@mail.example").validationMails == 1
                && activity.getString(R.string.s_public_successful).equals(ShadowToast.getTextOfLatestToast()));

        // Register (RegisterUI's dialog)
        Phone.page().goBack();
        Phone.click(activity, R.id.bt_welcome_register);
        Phone.type(activity, R.id.et_register_first_name, "Ann");
        Phone.type(activity, R.id.et_register_last_name, "Lee");
        Phone.type(activity, R.id.et_register_email, "ann@mail.example");
        Phone.type(activity, R.id.et_register_password, "secret1");
        activity.findViewById(R.id.cb_register_agree).performClick();
        Phone.click(activity, R.id.bt_register_button);
        // Both conditions are needed: the dialog with the resend view appears only after the
        // registration request has made the account.
        Phone.idleUntil(() -> server.account("ann@mail.example") != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_resend) != null);
        // Held so the second click and the background check act on the same view.
        View resend = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_resend);
        resend.performClick();
        Phone.idleUntil(() -> server.account("ann@mail.example").validationMails == 1);
        // Validated meanwhile: the server refuses, the page says so and releases the link
        server.account("ann@mail.example").emailValidated = true;
        resend.performClick();
        Phone.idleUntil(() -> activity.getString(R.string.s_email_validate_account_validated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.WHITE, ((ColorDrawable) resend.getBackground()).getColor());
        // Still one, so the refused request sent no second mail.
        assertEquals(1, server.account("ann@mail.example").validationMails);
    }
}
