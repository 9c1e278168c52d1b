/*
 * Stand-in for the phone's Bluetooth LE stack talking to the watch stand-in (Watch): Robolectric's
 * BluetoothGatt shadow, made to behave like a phone's stack: one operation at a time, each callback
 * posted to the main looper, writes handed to the watch, and notifications delivered only on
 * characteristics the app enabled (setCharacteristicNotification and the client configuration descriptor).
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class ShadowWatchGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;
    private final Set<UUID> listening = new HashSet<>();
    private final Set<UUID> subscribed = new HashSet<>();
    /** An operation waits for its callback. */
    private boolean busy;

    @Implementation
    @Override
    protected boolean discoverServices() {
        return isConnected() && start(() -> super.discoverServices());
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (enable) {
            listening.add(characteristic.getUuid());
        } else {
            listening.remove(characteristic.getUuid());
        }
        // Always true, even after close, unlike Android, which then returns false.
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        if (!isConnected() || characteristic == null) {
            return false;
        }
        boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return start(() -> {
            if (enable) {
                subscribed.add(characteristic.getUuid());
            } else {
                subscribed.remove(characteristic.getUuid());
            }
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
    }

    /** Both writeCharacteristic forms end here: the watch takes the value, the write callback follows. */
    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (!isConnected() || characteristic.getService() == null || (characteristic.getProperties() & write) == 0
                || !start(() -> getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS))) {
            return false;
        }
        Watch.get().take(characteristic.getUuid(), characteristic.getValue().clone());
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        Watch.post(() -> super.disconnect());
    }

    boolean subscribed(UUID uuid) {
        return listening.contains(uuid) && subscribed.contains(uuid);
    }

    /** A notification of the watch, as the stack hands it to the app. */
    void deliver(UUID uuid, byte[] value) {
        Watch.post(() -> {
            for (BluetoothGattService service : getServices()) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null && isConnected() && !isClosed()) {
                    characteristic.setValue(value);
                    getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
                    return;
                }
            }
        });
    }

    private boolean start(Runnable callback) {
        if (busy) {
            return false;
        }
        busy = true;
        Watch.post(() -> {
            busy = false;
            if (isConnected() && !isClosed()) {
                callback.run();
            }
        });
        return true;
    }
}
