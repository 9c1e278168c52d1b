/*
 * Runs the first tip page of the connect flow, which asks the user to turn Bluetooth on. Next
 * moves on to the light-device tip page only after the Bluetooth and GPS checks pass, and Back
 * returns to the bind/unbind page.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

public class SettingConnOpenBluetoothTipUI extends BaseUI {
    private TextView tv_setting_conn_openBluetooth_next;

    public SettingConnOpenBluetoothTipUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_CONNECT_OPEN_BLUETOOTH_TIP;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_open_bluetooth_tip, null);
        tv_setting_conn_openBluetooth_next = (TextView) findViewById(R.id.tv_setting_conn_openBluetooth_next);
    }

    @Override
    public void setListener() {
        tv_setting_conn_openBluetooth_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AppConfig.checkBluetoothEnabled(context, false)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_setting_conn_openBluetooth_next:
                // Next needs both checks to pass: checkBluetoothEnabled above, then this Bluetooth
                // and GPS pair, which scanLeDevice also uses. If either fails, nothing opens.
                if (AppConfig.isBluetoothEnabled() && AppConfig.checkGpsEnabled(true)) //蓝牙检测通过才进入下一步
                    PageManager.getInstance().openPage(SettingConnLightDeviceTipUI.class);
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingConnBindUnbindUI.class);
    }
}
