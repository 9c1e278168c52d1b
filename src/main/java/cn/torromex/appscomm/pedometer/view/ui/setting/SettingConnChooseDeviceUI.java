/*
 * Device chooser page: tapping the ZeWatch4 or ZeWatch4 HR row stores that model name in
 * AppConfig.selectedDeviceType, passes it to FirmwareManager.forceUpgrade and opens the
 * bind/unbind page. That page reads selectedDeviceType to pick the setup image while no watch is
 * bound. Back returns to the settings page.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.FirmwareManager;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

public class SettingConnChooseDeviceUI extends BaseUI {
    private static final Class TAG = SettingConnChooseDeviceUI.class;
    /**
     * Clickable row for the ZeWatch4 model.
     */
    private RelativeLayout zewatch4;
    /**
     * Clickable row for the ZeWatch4 HR model.
     */
    private RelativeLayout zewatch4hr;

    public SettingConnChooseDeviceUI(Context context) {
        super(context);

    }


    @Override
    public Page getID() {
        return Page.SETTING_CHOOSE_DEVICE;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_choose_device, null);
        zewatch4 = (RelativeLayout) middle.findViewById(R.id.choose_zewatch4);
        zewatch4hr = (RelativeLayout) middle.findViewById(R.id.choose_zewatch4hr);


    }

    @Override
    public void setListener() {
        zewatch4.setOnClickListener(this);
        zewatch4hr.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_zewatch4:
                // The model name must be set before the bind page opens, since that page reads it
                // to pick its image.
                AppConfig.selectedDeviceType = "ZeWatch4";
                FirmwareManager.getInstance().forceUpgrade("ZeWatch4");
                PageManager.getInstance().openPage(SettingConnBindUnbindUI.class);
                break;

            case R.id.choose_zewatch4hr:
                AppConfig.selectedDeviceType = "ZeWatch4 HR";
                // The same string "ZeWatch4 HR" is what the bind page compares against, ignoring
                // case.
                FirmwareManager.getInstance().forceUpgrade("ZeWatch4 HR");
                PageManager.getInstance().openPage(SettingConnBindUnbindUI.class);
                break;

            default:
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingUI.class);
    }


}
