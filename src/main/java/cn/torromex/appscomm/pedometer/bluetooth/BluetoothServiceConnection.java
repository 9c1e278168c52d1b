/*
 * Receives the bind callbacks for the service that BluetoothUtil starts, and writes the outcome
 * into that util's package-private fields. On connect it keeps the service taken from the binder
 * and marks it bound, then starts a device connection unless only a service start was asked for;
 * on disconnect it clears both.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 *  BluetoothLeServiceNew的连接状态监听器
 */
class BluetoothServiceConnection implements ServiceConnection {

    final BluetoothUtil outer;

    BluetoothServiceConnection(BluetoothUtil bluetoothUtil) {
        this.outer = bluetoothUtil;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        /**
         * 当BluetoothService开启的时候,进行设备连接
         */
        LogUtil.infoClass(BluetoothUtil.TAG, "BluetoothLeServiceEx服务开启成功...,准备连接... mac : " + this.outer.getMac() + " watchID : " + this.outer.getWatchId());
        this.outer.service = ((BluetoothLeServiceNew.LocalBinder) service).getService();
        this.outer.isServiceBound = true;
        if (!this.outer.onlyStartService) {
            LogUtil.infoClass(BluetoothUtil.TAG, "开启了蓝牙服务,并进行连接");
            // connectDevice refuses only when both the saved MAC and the saved watch ID are empty,
            // so the empty argument does not by itself block the attempt.
            this.outer.connectDevice("");
        } else {
            LogUtil.infoClass(BluetoothUtil.TAG, "仅仅开启蓝牙服务,不进行连接");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LogUtil.infoClass(BluetoothUtil.TAG, "BluetoothLeServiceEx服务开启失败...");
        this.outer.isServiceBound = false;
        this.outer.service = null;
    }
}
