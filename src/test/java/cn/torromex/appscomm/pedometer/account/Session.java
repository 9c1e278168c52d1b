package cn.torromex.appscomm.pedometer.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.robolectric.shadows.ShadowAlertDialog;

import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import standin.AccountServer;

/** Steps the account tests share: the server stand-in, logging in and out through the pages. */
final class Session {
    private Session() {
    }

    /** Starts the account server stand-in and points the app at it. */
    static AccountServer server() throws Exception {
        AccountServer server = new AccountServer();
        // Each call replaces the property, so the app is pointed at the server started last.
        System.setProperty("server.url", server.url());
        return server;
    }

    /**
     * Types email and password on the login page and presses the button; runs until the page the login leads to is shown
     * (ActivityUI with a paired watch, the device chooser without), or for LoginUI until a dialog other than the progress shows.
     */
    static void login(Activity activity, String email, String password, Class<? extends BaseUI> leadsTo) {
        // Taken before the click so the wait can tell a new dialog from one already showing. It is
        // null if no dialog has been shown yet.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Phone.type(activity, R.id.et_login_email, email);
        Phone.type(activity, R.id.et_login_password, password);
        Phone.click(activity, R.id.bt_login_button);
        // On LoginUI the page never changes, so the only sign of an answer is a newer dialog. The
        // progress dialog is skipped so the wait ends on the result.
        Phone.idleUntil(() -> leadsTo == LoginUI.class ? ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) : leadsTo.isInstance(Phone.page()));
    }

    /** Settings tab, log out, yes. */
    static void logout(Activity activity) {
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_logOut);
        // Relies on the log-out confirmation being the latest dialog; with no dialog shown this
        // throws NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    /** The message of the latest alert dialog, or "". */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A missing dialog and a dialog without a message both give "", so callers compare strings
        // without null checks.
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }
}
