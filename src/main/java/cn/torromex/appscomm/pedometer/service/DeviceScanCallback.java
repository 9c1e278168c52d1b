/*
 * Handles BLE scan results, looking for a device whose name equals the service's target name. On a
 * match it stores the MAC in the shared static field and in preferences, stops the scan, and posts
 * a ConnectFoundDeviceTask one second later. The connection therefore begins only after scanning
 * has stopped.
 */
package cn.torromex.appscomm.pedometer.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

class DeviceScanCallback
        implements BluetoothAdapter.LeScanCallback {
    final BluetoothLeServiceNew service;

    DeviceScanCallback(BluetoothLeServiceNew bluetoothLeServiceNew) {
        service = bluetoothLeServiceNew;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {

            // Each result marks the scan as in progress (2); only a name match moves it to found
            // (1).
            BluetoothLeServiceNew.scanStatus = 2;
            String devName = device.getName();
            LogUtil.info(BluetoothLeServiceNew.TAG, "需要找的设备是:(" + service.deviceName + ") 扫描到的设备:" + devName + " mac:" + device.getAddress());


            // Devices with no advertised name are skipped; the comparison is exact and
            // case-sensitive.
            if (!TextUtils.isEmpty(devName) && this.service.deviceName.equals(devName)) {
                LogUtil.warn(BluetoothLeServiceNew.TAG, "找到该设备了 设备名称是:" + service.deviceName + " MAC:" + device.getAddress());
                BluetoothLeServiceNew.scanStatus = 1; //扫描成功
                BluetoothLeServiceNew.macAddress = device.getAddress();
                SharedPrefs.put("mac", BluetoothLeServiceNew.macAddress);
                SharedPrefs.put("device_name", devName);
                service.scanLeDevice(false);
                service.handler.postDelayed(new ConnectFoundDeviceTask(this), 1000);//尝试连接设备
                return;
            }


        } catch (Exception e) {
            ;
        }

    }
}
