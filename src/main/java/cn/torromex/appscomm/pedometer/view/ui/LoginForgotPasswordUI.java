/*
 * Screen that asks for an account email and requests a password reset for it. init() inflates the
 * layout and finds the field and button, and setListener() wires the button. Each onResume()
 * refills the field from the stored email. A click validates the trimmed text, hides the keyboard
 * and passes the address to AccountManager.resetPassword, while goBack returns to the login page.
 */
package cn.torromex.appscomm.pedometer.view.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.AccountManager;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;

public class LoginForgotPasswordUI extends BaseUI {
    private EditText et_login_forgot_password_email;
    private Button bt_login_forgot_password_button;
    private String currentEmail;

    public LoginForgotPasswordUI(Context context) {
        super(context);

    }

    @Override
    public Page getID() {
        return Page.LOGIN_FORGOT_PASSWORD;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_login_forgot_password, null);
        et_login_forgot_password_email = (EditText) findViewById(R.id.et_login_forgot_password_email);
        bt_login_forgot_password_button = (Button) findViewById(R.id.bt_login_forgot_password_button);
    }

    private void initData() {
        // Reloaded on each resume, so an address that was typed but not sent is replaced by the
        // stored one.
        currentEmail = (String) SharedPrefs.get("email", 1);
        et_login_forgot_password_email.setText(currentEmail);
    }

    @Override
    public void setListener() {
        bt_login_forgot_password_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login_forgot_password_button:
                // Trimmed before the checks, so "  " counts as empty and an address pasted with
                // surrounding spaces still validates.
                currentEmail = et_login_forgot_password_email.getText().toString().trim();
                if(TextUtils.isEmpty(currentEmail)){
                    DialogUtil.showToast(context, R.string.s_login_email_null);
                    return;
                }
                if(!MiscUtils.isValidEmail(currentEmail)){
                    Toast.makeText(context, R.string.s_register_email_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when the address is non-empty and well formed; either failed check
                // shows a toast and sends nothing.
                closeInputMethod();
                AccountManager.getInstance().resetPassword(context, currentEmail);
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(LoginUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the email field's window token to close the keyboard before the reset request
        // starts.
        imm.hideSoftInputFromWindow(et_login_forgot_password_email.getWindowToken(), 0);
    }
}
