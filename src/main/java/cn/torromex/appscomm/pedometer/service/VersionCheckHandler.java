/*
 * Handles messages for the Bluetooth LE service, and only message 14 does anything. It sets the
 * app-wide firmware-update flag and, when the active screen has a handler, posts message 10 to it.
 * Other message codes are ignored.
 */
package cn.torromex.appscomm.pedometer.service;

import android.os.Handler;
import android.os.Message;

import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.AppConfig;

class VersionCheckHandler extends Handler {
    final BluetoothLeServiceNew service;
    VersionCheckHandler(BluetoothLeServiceNew bluetoothLeServiceNew) {
        super();
        this.service=bluetoothLeServiceNew;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 14:
                AppConfig.isUpdateFirmware = true;
                if (AppConfig.activeUI.getHandler() != null) {
                    LogUtil.info(BluetoothLeServiceNew.TAG, "检查版本成功,告诉当前UI有新固件更新...");
                    //通知当前ui有新版本产生
                    AppConfig.activeUI.getHandler().sendEmptyMessage(10);
                }
                break;
            default:
                break;
        }
    }
}
