/*
 * Shows the setup tip that leads into Bluetooth pairing. onResume sets the next button's label
 * each time the page is shown. A tap moves on to SettingConnOpenBluetoothTipUI only if
 * AppConfig.checkBluetoothEnabled passes; otherwise the page stays as it is. Back goes to
 * SettingConnStartTipUI.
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
 * 连接设置提示页面
 */
public class SettingConnSetupTipUI extends BaseUI {

    private TextView tv_setting_conn_setup_next;
    private ImageView iv_setting_conn_start_img;

    public SettingConnSetupTipUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_CONNECT_SETUP_TIP;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_setup_tip, null);
        iv_setting_conn_start_img = (ImageView) findViewById(R.id.iv_setting_conn_start_setup_img);
        tv_setting_conn_setup_next = (TextView) findViewById(R.id.tv_setting_conn_setup_next);
    }

    private void initData() {
        // Replaces any label from the layout with the set-up text on every resume.
        tv_setting_conn_setup_next.setText(R.string.s_setting_conn_set_up_text);
    }

    @Override
    public void setListener() {
        tv_setting_conn_setup_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tap is ignored while the Bluetooth check fails, so the next tip page is reached only
        // with Bluetooth enabled.
        if (AppConfig.checkBluetoothEnabled(context, false)) {
            switch (v.getId()) {
                case R.id.tv_setting_conn_setup_next://点击下一步
                    PageManager.getInstance().openPage(SettingConnOpenBluetoothTipUI.class);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingConnStartTipUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }
}
