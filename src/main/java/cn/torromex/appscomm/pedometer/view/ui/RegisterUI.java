/*
 * Runs the sign-up page and its follow-up prompt. init inflates the layout, binds the fields,
 * underlines the legal links and builds the message handler. onResume empties the form and shows
 * one privacy link by language. onClick checks the email form in a fixed order before passing it
 * to AccountManager.register, or hands the social buttons to SocialLoginManager. The handler turns
 * message 15 into a dialog that goes on to the login page or resends the check email.
 * onActivityResult and onPause also forward to SocialLoginManager.
 */
package cn.torromex.appscomm.pedometer.view.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;

/**
 * 注册
 *
 */
public class RegisterUI extends BaseUI {
    /**
     * Holds the class object, not a string; every LogUtil call in this page passes it as the log
     * tag.
     */
    static final Class TAG = RegisterUI.class;

    private EditText et_register_first_name;  //用户名
    private EditText et_register_last_name;  //用户名
    private EditText et_register_email;  //邮箱
    private EditText et_register_password;  //密码
    private TextView tv_register_service;  //服务条款
    private TextView tv_register_policy;  //隐私协议
    /**
     * Shown instead of tv_register_policy when the language is neither "zh" nor "ja"; both links
     * open the same privacy URL.
     */
    private TextView tv_register_policy_long;  //隐私协议，长的文字
    private CheckBox cb_register_agree;  //同意协议及服务条款
    private Button bt_register_button;  //注册按钮

    /**
     * The four social rows share onClick; only the WeChat row starts no sign-in, it just logs.
     */
    private LinearLayout ll_register_facebook;  //facebook登入
    private LinearLayout ll_register_twitter;  //twitter登入
    private LinearLayout ll_register_wechat;  //WeChat登入
    private LinearLayout ll_register_google;  //Google登入


    public RegisterUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.REGISTER;
    }

    @Override
    public void init() {
        // Inflates the page layout into the inherited middle view before any of the lookups below
        // run.
        middle = (ViewGroup) View.inflate(context, R.layout.ui_register, null);

        et_register_first_name = (EditText) findViewById(R.id.et_register_first_name);
        et_register_last_name = (EditText) findViewById(R.id.et_register_last_name);
        et_register_email = (EditText) findViewById(R.id.et_register_email);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
        tv_register_service = (TextView) findViewById(R.id.tv_register_service);
        tv_register_policy = (TextView) findViewById(R.id.tv_register_policy);
        tv_register_policy_long = (TextView) findViewById(R.id.tv_register_policy_long);
        bt_register_button = (Button) findViewById(R.id.bt_register_button);

        ll_register_facebook = (LinearLayout) findViewById(R.id.ll_register_facebook);
        ll_register_twitter = (LinearLayout) findViewById(R.id.ll_register_twitter);
        ll_register_wechat = (LinearLayout) findViewById(R.id.ll_register_wechat);
        ll_register_google = (LinearLayout) findViewById(R.id.ll_register_google);

        // setFlags replaces the paint's flag set with just the underline flag; it does not add it
        // to the flags already there.
        tv_register_service.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线
        tv_register_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线
        tv_register_policy_long.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线

        // Built last, after all views are bound; initHandle does nothing if a handler already
        // exists, so a repeated init keeps the first one.
        initHandle();
    }

    /**
     * Also unchecks the agreement box, so each time the page resumes the user must agree to the
     * terms again.
     */
    private void clearText() {
        et_register_first_name.setText("");
        et_register_last_name.setText("");
        et_register_email.setText("");
        et_register_password.setText("");
        cb_register_agree.setChecked(false);
    }

    @Override
    public void onResume() {
        clearText();
        // Exactly one of the two policy links is visible: "zh" or "ja" show the short one, any
        // other value, including null, shows the long one.
        if ("zh".equals(AppConfig.language) || "ja".equals(AppConfig.language)) {
            tv_register_policy.setVisibility(View.VISIBLE);
            tv_register_policy_long.setVisibility(View.GONE);
        } else {
            tv_register_policy.setVisibility(View.GONE);
            tv_register_policy_long.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        tv_register_service.setOnClickListener(this);
        tv_register_policy.setOnClickListener(this);
        tv_register_policy_long.setOnClickListener(this);

        bt_register_button.setOnClickListener(this);
        ll_register_facebook.setOnClickListener(this);
        ll_register_twitter.setOnClickListener(this);
        ll_register_wechat.setOnClickListener(this);
        ll_register_google.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_service:
                LogUtil.infoClass(TAG, "注册:服务");
                LogUtil.error(TAG, ">>>language:" + AppConfig.language);
                // true asks for the terms of service URL; the policy cases below pass false for
                // the privacy URL.
                MiscUtils.openUrlInBrowser(context, MiscUtils.getTermsOrPrivacyUrl(true));
                break;
            case R.id.tv_register_policy:
            case R.id.tv_register_policy_long:
                LogUtil.infoClass(TAG, "注册:协议");
                LogUtil.error(TAG, ">>>language:" + AppConfig.language);
                MiscUtils.openUrlInBrowser(context, MiscUtils.getTermsOrPrivacyUrl(false));
                break;
            case R.id.bt_register_button:
                LogUtil.infoClass(TAG, "注册");
                String firstName = et_register_first_name.getText().toString().trim();
                String lastName = et_register_last_name.getText().toString().trim();
                String email = et_register_email.getText().toString().trim();
                // The password is not trimmed, so spaces count toward its length and are sent as
                // typed: "  abcd  " is 8 characters and passes the length check.
                String pswd = et_register_password.getText().toString();

                // Checks run in this order: first name, last name, empty email, email over 128,
                // empty password, agreement box, password length, email format. The first that
                // fails shows its toast and returns, so the user sees one message at a time and
                // nothing is sent.
                if (TextUtils.isEmpty(firstName)) {
                    Toast.makeText(context, R.string.s_public_no_first_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(lastName)) {
                    Toast.makeText(context, R.string.s_public_no_last_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(context, R.string.s_login_email_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Measured after trimming; a 129-character address is stopped here before the
                // format check runs.
                if (email.length() > 128) {
                    Toast.makeText(context, R.string.s_login_email_length, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(pswd)) {
                    Toast.makeText(context, R.string.s_login_password_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断是否已勾选同意条款
                if (!cb_register_agree.isChecked()) {
                    Toast.makeText(context, R.string.s_register_agree_protocol, Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断密码长度是否符合规则
                if (pswd.length() < 6 || pswd.length() > 16) {
                    // Bounds are inclusive: 5 characters fail, 6 and 16 pass, 17 fail.
                    Toast.makeText(context, R.string.s_login_password_length, Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断邮箱的有效性
                if (!MiscUtils.isValidEmail(email)) {
                    Toast.makeText(context, R.string.s_register_email_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The keyboard is hidden only once every check has passed, just before the request
                // starts.
                closeInputMethod();
                // Arguments go in the order email, password, first name, last name.
                AccountManager.getInstance().register(context, email, pswd, firstName, lastName);
                break;
            case R.id.ll_register_facebook: //Facebook
                LogUtil.infoClass(TAG, "Facebook注册");
                SocialLoginManager.getInstance().loginWithFacebook(context);
                break;
            case R.id.ll_register_twitter: //Twitter
                LogUtil.infoClass(TAG, "Twitter注册");
                SocialLoginManager.getInstance().loginWithTwitter(context);
                break;
            case R.id.ll_register_wechat: //WeChat
                LogUtil.infoClass(TAG, "WeChat注册");
                // Only logs; no sign-in is started for this row.
                break;
            case R.id.ll_register_google: //Google
                LogUtil.infoClass(TAG, "google注册");
                SocialLoginManager.getInstance().loginWithGoogle(context);
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        // Hides the keyboard before switching, then opens the welcome page rather than returning
        // to a page kept on a stack.
        closeInputMethod();
        PageManager.getInstance().openPage(WelcomeUI.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the base handling so SocialLoginManager receives results from the sign-in
        // screens that the social buttons start.
        SocialLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the Google connection whenever this page pauses, after the base pause logic.
        SocialLoginManager.getInstance().disconnectGoogle();
    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        ((InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE)))
                .hideSoftInputFromWindow(et_register_email.getWindowToken(), 0);
    }

    @SuppressLint("HandlerLeak")
    private void initHandle() {
        // mHandler is inherited; the null check means the anonymous handler is created once per
        // page object.
        if (mHandler == null) {
            mHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        // Only what value 15 is handled; any other message is ignored.
                        case 15: //提示去邮箱校验
                            LogUtil.infoClass(TAG, "检查邮箱校验!");
                            RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
                            // The dialog is shown before its window content is swapped, so the
                            // custom layout replaces the default alert body.
                            final Dialog dialog = new AlertDialog.Builder(context).create();
                            dialog.show();
                            dialog.getWindow().setContentView(layout);
                            Button bt_continue = (Button)layout.findViewById(R.id.bt_continue);
                            bt_continue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is closed before moving to the login page, which
                                    // gets "isValidate" set to true in its bundle.
                                    dialog.dismiss();
                                    Bundle loginBundle = new Bundle();
                                    loginBundle.putBoolean("isValidate", true);
                                    PageManager.getInstance().showPage(LoginUI.class, loginBundle);
                                }
                            });
                            final TextView tv_resend = (TextView)layout.findViewById(R.id.tv_resend);
                            tv_resend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //判断网络是否可用
                                    if (!HttpRequester.getInstance().isNetworkAvailable()) {
                                        // When offline, the error dialog is shown and the button
                                        // keeps its look; no request is made.
                                        DialogUtil.showMessageDialog(context, context.getString(R.string
                                                .s_public_networkerror));
                                        return;
                                    }
                                    // Swapped in while the resend request runs, to mark it as
                                    // pending; the callback resets it.
                                    tv_resend.setBackground(context.getResources().getDrawable(R.drawable.bar_email_resend_background));
                                    AccountManager.getInstance().resendValidateEmail(context, new NetCallback() {
                                        @Override
                                        public void onNetFinalResultCallBack(boolean sendSucess) {
                                            // Reset to white on success and failure alike; only a
                                            // success shows a toast, and a failed send shows
                                            // nothing here.
                                            tv_resend.setBackgroundColor(Color.parseColor("#ffffff"));
                                            if (sendSucess) {
                                                Toast.makeText(context, R.string.s_public_successful, Toast
                                                        .LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }
}
