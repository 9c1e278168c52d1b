/*
 * Handles the server's list of bound devices. It picks one entry from the JSON array and saves its
 * id, names, model, "sim" value and firmware version to SharedPrefs. It then dismisses the
 * progress status and opens ActivityUI when a device was found, or SettingConnChooseDeviceUI
 * otherwise. Any status other than 0 or 404 only shows a failure message and opens no page.
 * AccountManager supplies the status display and the log tag.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingConnChooseDeviceUI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备绑定回调类 —— 解析并保存设备信息，然后跳转
 */
class DeviceBindCallback extends NetCallback {

    final AccountManager manager;
    final Context context;

    DeviceBindCallback(AccountManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onNetHttpResultCallBack(int statusCode, String reportJsonStr) {
        LogUtil.info(AccountManager.TAG, "获取绑定的设备 code : " + statusCode + " result : " + reportJsonStr);
        // Both 0 and 404 take the parsing path. A 404 body that is not a JSON array fails to parse
        // and ends on the choose-device page.
        if (statusCode == 0 || statusCode == 404) {
            boolean hasDevice = false;
            try {

                JSONArray jsonArray = new JSONArray(reportJsonStr);

                // 处理绑定的设备
                if (jsonArray != null) {

                    int type = -1;
                    String deviceTypeFromSharedPrefs = (String) SharedPrefs.get("device_type", 1);

                    // "ZeWatch4 HR" is tested first because "ZeWatch4" is a substring of it. The
                    // test runs on the whole array text, so a match can come from any field, not
                    // only "model".
                    if (jsonArray.toString().contains("ZeWatch4 HR")) {
                        type = 0; // 带心率的 ZeWatch4
                    } else if (jsonArray.toString().contains("ZeWatch4")) {
                        type = 1; // 不带心率的 ZeWatch4
                    }

                    // A model saved by an earlier binding overrides both checks above and gives
                    // type 2.
                    if (!TextUtils.isEmpty(deviceTypeFromSharedPrefs) && jsonArray.toString().contains(deviceTypeFromSharedPrefs)) {
                        type = 2; // 从偏好设置中解析出来的类型
                    }

                    LogUtil.info(AccountManager.TAG, "绑定类型 type : " + type);

                    JSONObject jsonObject = null;
                    // The loop stops at the first entry whose model fits the type. If no entry
                    // fits, jsonObject is left on the last entry. With type -1 or an empty array
                    // it stays null, and every field below becomes empty.
                    if (type != -1 && jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String modelStr = jsonObject.getString("model");

                            if ((type == 0 && modelStr.equals("ZeWatch4 HR")) || (type == 1 && modelStr.equals("ZeWatch4")) || (type == 2 && modelStr.equals(deviceTypeFromSharedPrefs))) {
                                break;
                            }
                        }
                    }

                    // 获取设备信息
                    String watchId = jsonObject != null ? jsonObject.getString("id") : "";
                    String deviceName = jsonObject != null ? jsonObject.getString("firmwareName") : "";
                    String deviceMAC = jsonObject != null ? jsonObject.getString("sim") : "";
                    String deviceType = jsonObject != null ? jsonObject.getString("model") : "";

                    // An empty value, a value not exactly 17 characters long, or the literal
                    // "appMac" is each saved as an empty MAC.
                    if (TextUtils.isEmpty(deviceMAC) || deviceMAC.length() != 17 || deviceMAC.equals("appMac")) {
                        deviceMAC = "";
                    }

                    // Example: a firmwareName of "ZeWatch4 HR v2" is cut after its first capital
                    // R, giving "ZeWatch4 HR", which replaces the model field.
                    if (!TextUtils.isEmpty(deviceName) && deviceName.contains("HR")) {
                        deviceType = deviceName.substring(0, deviceName.indexOf("R") + 1); // 从 firmwareName 截取型号
                    }

                    // A device counts as bound only when id, name and type are all non-empty; only
                    // then is AppConfig.deviceType set.
                    if (TextUtils.isEmpty(watchId) || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceType)) {
                        LogUtil.info(AccountManager.TAG, "绑定: 未绑定任何设备...!");
                    } else {
                        hasDevice = true;
                        AppConfig.deviceType = deviceType;
                        LogUtil.info(AccountManager.TAG, "绑定: 设备: " + "watchID : " + watchId + " deviceName : " + deviceName + " deviceType : " + deviceType + " MAC : " + deviceMAC);
                    }

                    // Without a device these four keys are cleared, so buildDeviceInfoJson later
                    // sends empty strings for them.
                    SharedPrefs.put("watch_ID", hasDevice ? watchId : "");
                    SharedPrefs.put("device_name", hasDevice ? deviceName : "");
                    SharedPrefs.put("device_type", hasDevice ? deviceType : "");
                    SharedPrefs.put("mac", hasDevice ? deviceMAC : "");
                    SharedPrefs.put("device_version", jsonObject.getString("firmwareVersion"));
                }
            } catch (Exception e) {
                LogUtil.info(AccountManager.TAG, "json 解析出错...");
            }

            manager.showStatus(context, AccountManager.typeDismiss, "");

            Class toTarget = ActivityUI.class;
            if (!hasDevice) {
                toTarget = SettingConnChooseDeviceUI.class;
            }
            PageManager.getInstance().openPage(toTarget);
        } else {
            manager.showStatus(context, AccountManager.typeError, context.getString(R.string.s_public_failed));
        }
    }
}
