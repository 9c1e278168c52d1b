package standin;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

/**
 * Robolectric's BluetoothAdapter shadow with an LE scan that finds the watch stand-in (Watch).
 */
@Implements(BluetoothAdapter.class)
public class ShadowWatchAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started && Watch.get() != null) {
            Watch.get().advertise(this, callback);
        }
        return started;
    }
}
