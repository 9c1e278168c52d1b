/*
 * Runnable run when a BLE scan times out. It logs the scan status (0 failed, 1 found, 2 scanning)
 * and stops the LE scan only when no target device name is set.
 */
package cn.torromex.appscomm.pedometer.service;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.util.LogUtil;

class ScanTimeoutTask
        implements Runnable {
    final BluetoothLeServiceNew service;

    ScanTimeoutTask(BluetoothLeServiceNew bluetoothLeServiceNew) {
        service = bluetoothLeServiceNew;
    }

    @Override
    public void run() {
        LogUtil.info(BluetoothLeServiceNew.TAG, "超时:目前扫描状态是 : " + BluetoothLeServiceNew.scanStatus + "(0:扫描失败 1:扫描成功 2:扫描中)");
        LogUtil.info(BluetoothLeServiceNew.TAG, "deviceName : " + (service.deviceName != null));
        // When a target name is set, the scan is left running here.
        if (TextUtils.isEmpty(service.deviceName)) {
            service.bluetoothAdapter.stopLeScan(service.leScanCallback);
        }
    }
}
