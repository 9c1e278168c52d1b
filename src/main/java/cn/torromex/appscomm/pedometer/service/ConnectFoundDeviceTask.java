/*
 * Runnable posted after a scan match; when run, it connects the scan callback's service to the
 * static BluetoothLeServiceNew MAC address read at that moment.
 */
package cn.torromex.appscomm.pedometer.service;

class ConnectFoundDeviceTask implements Runnable {
    final DeviceScanCallback scanCallback;

    ConnectFoundDeviceTask(DeviceScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void run() {
        this.scanCallback.service.connect(BluetoothLeServiceNew.macAddress);
    }
}
