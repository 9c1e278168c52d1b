/*
 * Login screen that validates an email and password and signs in through AccountManager, or
 * through a social provider via SocialLoginManager. init() inflates the layout and finds the
 * views, setListener() routes all their clicks to onClick, and every onResume() refills both
 * fields from stored preferences, reads isValidate from the bundle, may log in automatically and
 * creates the Handler. login() is the single path for the button, auto-login and the dialog, and
 * the isValidate flag picks authenticate over login. The Handler shows a dialog that can retry
 * sign-in with isValidate set or resend the validation email.
 */
package cn.torromex.appscomm.pedometer.view.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.AccountManager;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.account.SocialLoginManager;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;

public class LoginUI extends BaseUI {
    static final Class TAG = LoginUI.class;
    private EditText et_login_email;
    private EditText et_login_password;
    private Button bt_login_button;
    private TextView tv_login_forgot_password;
    private LinearLayout ll_login_facebook;
    private LinearLayout ll_login_twitter;
    private LinearLayout ll_login_wechat;
    private LinearLayout ll_login_google;

    /**
     * Makes login() call authenticate() instead of login(); set from the bundle on resume or by
     * the dialog's continue button. Its explicit initializer runs after BaseUI's constructor,
     * which does no harm because init() never touches it.
     */
    boolean isValidate = false;

    public LoginUI(Context context) {
        super(context);
    }


    @Override
    public Page getID() {
        return Page.LOGIN;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_login, null);
        et_login_email = (EditText) findViewById(R.id.et_login_email);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        bt_login_button = (Button) findViewById(R.id.bt_login_button);
        tv_login_forgot_password = (TextView) findViewById(R.id.tv_login_forgot_password);
        ll_login_facebook = (LinearLayout) findViewById(R.id.ll_login_facebook);
        ll_login_twitter = (LinearLayout) findViewById(R.id.ll_login_twitter);
        ll_login_wechat = (LinearLayout) findViewById(R.id.ll_login_wechat);
        ll_login_google = (LinearLayout) findViewById(R.id.ll_login_google);
    }

    private void initData() {
        String email = (String) SharedPrefs.get("email", 1);
        String password = (String) SharedPrefs.get("password", 1);
        // Missing values become empty strings, so setText and the auto-login check below see ""
        // rather than null.
        email = !TextUtils.isEmpty(email) ? email : "";
        password = !TextUtils.isEmpty(password) ? password : "";
        et_login_email.setText(email);
        et_login_password.setText(password);
        boolean needAutoLogin = (Boolean) SharedPrefs.get("auto_login", 4);
        // Without a bundle the flag keeps its previous value, so a true set by the dialog survives
        // a later resume.
        if (bundle != null) {
            isValidate = bundle.getBoolean("isValidate", false);
        }
        // Auto-login needs the stored flag and both stored values, and it still goes through
        // login(), so stored values that fail validation show the same toasts as a manual attempt.
        if (needAutoLogin && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            login();
        }
    }

    private void initHandle() {
        // Built only once and reused across resumes, so the mHandler returned by getHandler()
        // stays the same object.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 15:
                            //邮箱未校验，校验按钮
                            final AlertDialog alertDialog;
                            LogUtil.infoClass(TAG, "检查邮箱校验!");
                            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context)
                                    .inflate(R.layout.custom_dialog, null);
                            alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.show();
                            alertDialog.getWindow().setContentView(relativeLayout);
                            Button btContinue = (Button) relativeLayout.findViewById(R.id.bt_continue);
                            btContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // The flag is set before the retry, so this login() call goes
                                    // to authenticate() rather than login().
                                    isValidate = true;
                                    login();
                                }
                            });
                            final TextView tvResend = (TextView) relativeLayout.findViewById(R.id.tv_resend);
                            tvResend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without a network the resend is skipped and a message dialog
                                    // is shown instead.
                                    if (!HttpRequester.getInstance().isNetworkAvailable()) {
                                        DialogUtil.showMessageDialog(context, context.getString(R.string.s_public_networkerror));
                                        return;
                                    }
                                    // The pressed background marks the request as pending; the
                                    // callback resets it to white whether or not the request
                                    // succeeded, and only a success shows a toast.
                                    tvResend.setBackground(context.getResources().getDrawable(R.drawable.bar_email_resend_background));
                                    AccountManager.getInstance().resendValidateEmail(context, new NetCallback() {
                                        @Override
                                        public void onNetFinalResultCallBack(boolean success) {
                                            tvResend.setBackgroundColor(Color.parseColor("#ffffff"));
                                            if (success) {
                                                Toast.makeText(LoginUI.this.context, R.string.s_public_successful, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void setListener() {
        bt_login_button.setOnClickListener(this);
        tv_login_forgot_password.setOnClickListener(this);
        ll_login_facebook.setOnClickListener(this);
        ll_login_twitter.setOnClickListener(this);
        ll_login_wechat.setOnClickListener(this);
        ll_login_google.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_button:
                login();
                break;
            case R.id.tv_login_forgot_password:
                PageManager.getInstance().openPage(LoginForgotPasswordUI.class);
                break;
            case R.id.ll_login_facebook:
                SocialLoginManager.getInstance().loginWithFacebook(context);
                break;
            case R.id.ll_login_twitter:
                SocialLoginManager.getInstance().loginWithTwitter(context);
                break;
            case R.id.ll_login_wechat:

                break;
            case R.id.ll_login_google:
                SocialLoginManager.getInstance().loginWithGoogle(context);
                break;
        }
    }

    @Override
    public void goBack() {
        // The keyboard is closed before leaving for the welcome page so it does not stay open over
        // the next page.
        closeInputMethod();
        PageManager.getInstance().openPage(WelcomeUI.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to SocialLoginManager without filtering; the request
        // code is not checked here.
        SocialLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnects the Google client on each pause.
        SocialLoginManager.getInstance().disconnectGoogle();
    }

    @Override
    public void onResume() {
        initData();
        initHandle();
    }

    final void login() {
        // The email is trimmed but the password is not, so leading or trailing spaces count toward
        // its length.
        String email = et_login_email.getText().toString().trim();
        String password = et_login_password.getText().toString();
        // Only the length is logged, never the password text.
        LogUtil.infoClass(TAG, "密码长度:" + password.length());
        // Checks run in a fixed order and stop at the first failure with its own toast: empty
        // email, email over 128 characters, empty password, password length outside 6 to 16
        // inclusive, then email format. For example, a 5-character password shows the length
        // toast, 16 characters passes and 17 fails.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(context, R.string.s_login_email_null, Toast.LENGTH_SHORT).show();
        } else if (email.length() > 128) {
            Toast.makeText(context, R.string.s_login_email_length, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.s_login_password_null, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(context, R.string.s_login_password_length, Toast.LENGTH_SHORT).show();
        } else {
            if (!MiscUtils.isValidEmail(email)) {
                Toast.makeText(context, R.string.s_register_email_wrong, Toast.LENGTH_SHORT).show();
            } else {
                // The keyboard is closed only once every check has passed.
                closeInputMethod();
                LogUtil.infoClass(TAG, "isValidate=" + isValidate);
                if (isValidate) {
                    AccountManager.getInstance().authenticate(context, email, password);
                } else {
                    AccountManager.getInstance().login(context, email, password);
                }
            }
        }
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both fields share one window, so the email field's token closes the keyboard whichever
        // field had focus.
        imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
    }
}
