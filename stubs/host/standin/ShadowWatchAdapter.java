/*
 * Stand-in for the phone's Bluetooth LE stack talking to the watch stand-in (Watch): Robolectric's
 * BluetoothAdapter shadow with an LE scan that finds the watch.
 */
package standin;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowWatchAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        // Ignores serviceUuids: the watch answers every scan.
        if (started && Watch.get() != null) {
            Watch.get().advertise(this, callback);
        }
        return started;
    }
}
