/*
 * Builds the welcome page from ui_welcome and makes the page itself the click listener of its two
 * buttons. A click opens LoginUI or RegisterUI through PageManager. Back hands off to DialogUtil
 * to leave the app. setListener needs init to have run first, or the buttons are still null.
 */
package cn.torromex.appscomm.pedometer.view.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;

/**
 * 欢迎界面: the first page when auto login is off; it leads to login and to register.
 */
public class WelcomeUI extends BaseUI {
    static final Class TAG = WelcomeUI.class;
    private Button bt_welcome_login;  //登录按钮
    private Button bt_welcome_register;  //注册按钮

    public WelcomeUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.WELCOME;
    }

    @Override
    public void init() {
        // The page body is stored in middle before the buttons are looked up below.
        middle = (ViewGroup) View.inflate(context, R.layout.ui_welcome, null);
        bt_welcome_login = (Button) findViewById(R.id.bt_welcome_login);
        bt_welcome_register = (Button) findViewById(R.id.bt_welcome_register);
    }

    @Override
    public void setListener() {
        bt_welcome_login.setOnClickListener(this);
        bt_welcome_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the two buttons falls through with no action.
        switch (v.getId()) {
            case R.id.bt_welcome_login:
                LogUtil.infoClass(TAG, "登录");
                PageManager.getInstance().openPage(LoginUI.class);
                break;
            case R.id.bt_welcome_register:
                LogUtil.infoClass(TAG, "注册");
                PageManager.getInstance().openPage(RegisterUI.class);
                break;
        }
    }

    @Override
    public void goBack() {
        // This page has no earlier page to return to, so Back goes to DialogUtil.exitOnBackPress
        // instead of closing the page.
        DialogUtil.exitOnBackPress(context);
    }
}
