/*
 * Reacts to Bluetooth bond-state broadcasts for the device the DFU service is targeting. It acts
 * only while the service's bond-listening flag is set and the broadcast's device matches the
 * service's static target address. When a bond completes soon after a connection attempt began and
 * a GATT object exists, it posts a ReconnectTask to the service handler. When an existing bond is
 * removed, it clears the service's stored paired device if that is the same device.
 */
package cn.torromex.appscomm.pedometer.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BondStateReceiver extends BroadcastReceiver {

    final DFUUpdateService service;

    BondStateReceiver(DFUUpdateService dfuUpdateService) {
        service = dfuUpdateService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("DFUUpdateService", "BroadcastReceiver" + ".action=" + action);

        // While the service is not listening for bond changes, every broadcast is ignored; only
        // its action is logged above.
        if (!DFUUpdateService.isBondListening) {
            return;
        }

        if (!"android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
            return;
        }

        BluetoothDevice dev = (BluetoothDevice) intent
                .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        Log.d("DFUUpdateService", "mac : " + dev.getAddress() + "state change...");
        // Integer.MIN_VALUE is the fallback when an extra is absent, so such a broadcast matches
        // neither branch below.
        int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE",
                Integer.MIN_VALUE);
        int previousState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE",
                Integer.MIN_VALUE);

        // With no target address set there is no device of interest, so nothing is done.
        if (DFUUpdateService.deviceAddress == null) {
            return;
        } else if (!DFUUpdateService.deviceAddress.equals(dev.getAddress())) {
            Log.d("DFUUpdateService", "not operat on current dev.");
            return;
        }

        Log.d("DFUUpdateService", "state:" + state + " prevState:" + previousState);

        // Treats bonding as finished whether it passed through BOND_BONDING or went straight from
        // BOND_NONE.
        if ((state == BluetoothDevice.BOND_BONDED)
                && ((previousState == BluetoothDevice.BOND_BONDING) || (previousState == BluetoothDevice.BOND_NONE))) {
            // A connect that started at t and bonded at t+14999 ms qualifies, while t+15000 ms
            // does not; the one-second delay lets the bond settle before reconnecting.
            if ((System.currentTimeMillis() - DFUUpdateService.connectStartTime < 15000L) && (service.bluetoothGatt != null)) {
                service.handler.postDelayed(new ReconnectTask(this), 1000L);
            }

            Log.d("DFUUpdateService", "Paired");
        } else if ((state == BluetoothDevice.BOND_NONE) && (previousState == BluetoothDevice.BOND_BONDED)) {
            // The stored device is forgotten only when its MAC matches the unbonded one, so
            // unbonding other devices leaves it alone.
            if ((DFUUpdateService.pairedDevice != null) && (dev != null) && (DFUUpdateService.pairedDevice.getAddress().equals(dev.getAddress()))) {
                DFUUpdateService.pairedDevice = null;
            }

            Log.d("DFUUpdateService", "Unpaired");
        }
    }

}
