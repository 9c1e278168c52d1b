/*
 * Shows the opening tip of the device connection setup. init inflates the layout and looks up the
 * next button, and setListener sends its clicks to onClick. onClick moves on to the setup tip page
 * only after AppConfig.checkBluetoothEnabled passes. Back always opens the bind/unbind page.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

/**
 * 引导设置流程页面
 */
public class SettingConnStartTipUI extends BaseUI {

    private ImageView iv_setting_conn_start_icon, iv_setting_conn_start_img;
    private TextView tv_setting_conn_start_next;

    public SettingConnStartTipUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_CONNECT_START_TIP;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_start_tip, null);
        iv_setting_conn_start_img = (ImageView) findViewById(R.id.iv_setting_conn_start_setup_img);
        tv_setting_conn_start_next = (TextView) findViewById(R.id.tv_setting_conn_setup_next);
    }

    private void initData() {
    }

    @Override
    public void setListener() {
        // The page itself is the click handler, so each click on the next button arrives in
        // onClick below.
        tv_setting_conn_start_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The Bluetooth check runs before the id switch, so while it fails onClick returns without
        // opening any page; the false flag is passed to AppConfig as is.
        if (!AppConfig.checkBluetoothEnabled(context, false)) return;
        switch (v.getId()) {
            case R.id.tv_setting_conn_setup_next:
                // 下一步
                PageManager.getInstance().openPage(SettingConnSetupTipUI.class);
                break;
        }
    }

    @Override
    public void goBack() {
        // 返回
        PageManager.getInstance().openPage(SettingConnBindUnbindUI.class);
    }

    @Override
    public void onResume() {
        // initData has an empty body, so resuming this page changes nothing on screen.
        initData();
    }

}
