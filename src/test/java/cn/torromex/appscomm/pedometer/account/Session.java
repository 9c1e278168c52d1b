package cn.torromex.appscomm.pedometer.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import standin.AccountServer;

/** Steps the account tests share: the server stand-in, an account with a profile, logging in and out through the pages. */
final class Session {
    private Session() {
    }

    /** Starts the account server stand-in and points the app at it. */
    static AccountServer server() throws Exception {
        AccountServer server = new AccountServer();
        System.setProperty("server.url", server.url());
        return server;
    }

    /** A validated account with the profile the app uploads (metric, 170.0 cm, 60.0 kg). */
    static AccountServer.Account account(AccountServer server, String email, String password) throws Exception {
        AccountServer.Account a = server.createAccount(email, password, "Ann", "Lee", true);
        a.profile = new JSONObject().put("gender", "FEMALE").put("country", "CH").put("nickname", "").put("dateOfBirth", "1990-5-12")
                .put("height", "170.0").put("heightUnit", "METRIC").put("weight", "60.0").put("weightUnit", "METRIC");
        return a;
    }

    /** Pairs a heart-rate model watch with the account on the server. */
    static AccountServer.Account paired(AccountServer.Account a) throws Exception {
        a.pairings.put("7", new JSONObject().put("id", "7").put("model", Phone.model(true)).put("firmwareName", Phone.model(true))
                .put("sim", "AA:BB:CC:DD:EE:FF").put("firmwareVersion", "N1.0K1.0R1.0T1.0H1.0"));
        return a;
    }

    /** Types email and password on the login page and presses the button; runs until the page changes or a dialog shows. */
    static void login(Activity activity, String email, String password) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Phone.type(activity, R.id.et_login_email, email);
        Phone.type(activity, R.id.et_login_password, password);
        Phone.click(activity, R.id.bt_login_button);
        Phone.idleUntil(() -> !(Phone.page() instanceof LoginUI) || ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    /** Settings tab, log out, yes. */
    static void logout(Activity activity) {
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_logOut);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    /** The message of the latest alert dialog, or "". */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }
}
