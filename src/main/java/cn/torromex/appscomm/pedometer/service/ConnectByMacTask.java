/*
 * Runnable that connects the connector's BLE service to the MAC address BluetoothLeServiceNew
 * holds at the moment it runs.
 */
package cn.torromex.appscomm.pedometer.service;

class ConnectByMacTask
        implements Runnable {
    final DeviceConnector connector;

    ConnectByMacTask(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        this.connector.service.connect(BluetoothLeServiceNew.macAddress);
    }
}
