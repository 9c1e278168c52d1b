/*
 * Runs the tip page that asks the user to light up the watch. Its text and image depend on the
 * selected device type, and it lets the user go on to the device search only once coarse location
 * permission is granted. A Next click first passes the Bluetooth check. It then opens the search
 * page at once if the permission is already held. Otherwise it requests the permission and opens
 * the page from onRequestPermissionsResult when the permission is granted. onResume rebuilds the
 * text each time the page is shown.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

public class SettingConnLightDeviceTipUI extends BaseUI {
    private ImageView iv_setting_conn_lightDevice_img;
    private TextView tv_setting_light_device_text;
    private TextView tv_setting_conn_lightDevice_next;

    public SettingConnLightDeviceTipUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_CONNECT_LIGHT_DEVICE_TIP;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_light_device_tip, null);
        iv_setting_conn_lightDevice_img = (ImageView) findViewById(R.id.iv_setting_dfu_updating_img);
        tv_setting_light_device_text = (TextView) findViewById(R.id.tv_setting_light_device_text);
        tv_setting_conn_lightDevice_next = (TextView) findViewById(R.id.tv_setting_conn_lightDevice_next);
    }

    private void initData() {
        // The text reads text1 + " ZeWatch" + the superscript suffix + " " + text2. For example,
        // "ZeWatch4 HR" gets the superscript "4HR". Any other type gets no suffix and keeps the
        // previous image.
        tv_setting_light_device_text.setText(context.getString(R.string.s_setting_conn_light_device_text1) + " ZeWatch");
        switch (AppConfig.selectedDeviceType) {
            case "ZeWatch4":
                tv_setting_light_device_text.append(MiscUtils.superscriptHtml("4"));
                iv_setting_conn_lightDevice_img.setImageResource(R.mipmap.setting_connect_light_device_zewatch4_tip);
                break;
            case "ZeWatch4 HR":
                tv_setting_light_device_text.append(MiscUtils.superscriptHtml("4HR"));
                iv_setting_conn_lightDevice_img.setImageResource(R.mipmap.setting_connect_light_device_zewatch4hr_tip);
                break;
        }
        tv_setting_light_device_text.append(" " + context.getString(R.string.s_setting_conn_light_device_text2));
    }


    @Override
    public void setListener() {
        tv_setting_conn_lightDevice_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AppConfig.checkBluetoothEnabled(context, false)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_setting_conn_lightDevice_next:
                requestPermissions();
                break;
        }
    }

    private void requestPermissions() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The cast requires this page's context to be an Activity. The request uses code 1,
            // and the result arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            enterSetupDevice();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("TAG", "requestcode=" + requestCode);
        // Only the first result is checked, since one permission is requested, and requestCode is
        // not compared. An empty result array counts as denied, and the page just logs it.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enterSetupDevice();
        } else {
            Log.e("TAG", "没有权限!");
        }
    }

    private void enterSetupDevice() {
        PageManager.getInstance().openPage(SettingConnFindDeviceUI.class);
    }

    @Override
    public void goBack() {
        // Back leads to the open-Bluetooth tip page.
        PageManager.getInstance().openPage(SettingConnOpenBluetoothTipUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }
}
