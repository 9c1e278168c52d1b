/*
 * Feeds the GATT callbacks of the watch link into BluetoothLeServiceNew. Connection changes update
 * the service's current gatt and the shared static state (isConnected, reconnectCount). Discovery
 * hands the gatt to onServicesFound. Finished descriptor and characteristic writes each let the
 * service start its next step. Notifications pass on the characteristic UUID and value. On
 * disconnect the gatt is closed and cleared; a link that never connected is retried after 1 s
 * unless binding timed out.
 */
package cn.torromex.appscomm.pedometer.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 * Gatt回调: connection state, service discovery, writes and notifications of the watch link. A
 * connect attempt that fails is retried with the MAC held in the service.
 */
class DeviceConnector extends BluetoothGattCallback {
    final BluetoothLeServiceNew service;

    DeviceConnector(BluetoothLeServiceNew bluetoothLeServiceNew) {
        this.service = bluetoothLeServiceNew;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Callbacks of a link that was already replaced are dropped; a callback that comes before
        // connectGatt has returned belongs to the new link.
        if (service.bluetoothGatt == null) {
            service.bluetoothGatt = gatt;
        } else if (gatt != service.bluetoothGatt) {
            gatt.close();
            return;
        }
        LogUtil.info(BluetoothLeServiceNew.TAG, "连接状态改变 status : " + status + " newState : " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            BluetoothLeServiceNew.isConnected = true;
            BluetoothLeServiceNew.reconnectCount = 0;
            service.broadcastUpdate(BluetoothLeServiceNew.ACTION_GATT_CONNECTED, null);
            // Discovery starts only after the connected broadcast, and its result arrives in
            // onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // This is read before the teardown below, so the branch choice uses the state from
            // before this disconnect.
            boolean wasConnected = BluetoothLeServiceNew.isConnected;
            gatt.close();
            // Clearing the field lets the next connect's gatt pass the check at the top instead of
            // being closed as stale.
            service.bluetoothGatt = null;
            service.onLinkLost();
            if (service.disconnectedByTimeout) {
                // The timeout task has already broadcast its action.
                service.disconnectedByTimeout = false;
            } else if (wasConnected) {
                service.broadcastUpdate(BluetoothLeServiceNew.ACTION_GATT_DISCONNECTED, null);
            } else if (!BluetoothLeServiceNew.isBindTimeout
                    && BluetoothLeServiceNew.reconnectCount++ < BluetoothLeServiceNew.MAX_RECONNECT) {
                // reconnectCount is compared before it is incremented. With a count of 0 the test
                // passes, the count becomes 1, and "第1次" is logged. At most MAX_RECONNECT retries
                // run before a successful connect resets the count to 0.
                LogUtil.info(BluetoothLeServiceNew.TAG, "连接失败,1秒后重连...第" + BluetoothLeServiceNew.reconnectCount + "次");
                service.handler.postDelayed(new ConnectByMacTask(this), 1000L);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.onServicesFound(gatt);
        } else {
            LogUtil.error(BluetoothLeServiceNew.TAG, "发现服务失败 status : " + status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The status is not checked. Each finished descriptor write starts the next enable, so
        // notifications are switched on one at a time; GATT allows only one operation in flight.
        service.enableNextNotification();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The status is ignored, and every finished write lets the service send its next chunk.
        service.onChunkWritten();
    }

    /**
     * Newer Android versions call this form with the value; older ones call the two-argument form
     * below. Both lead to onNotification.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        service.onNotification(characteristic.getUuid(), value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        service.onNotification(characteristic.getUuid(), characteristic.getValue());
    }
}
