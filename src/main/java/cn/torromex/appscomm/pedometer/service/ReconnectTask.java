/*
 * Runnable posted after bonding. If the DFU service is not connected, it reconnects to the target
 * address; if it is already connected, it starts GATT service discovery instead.
 */
package cn.torromex.appscomm.pedometer.service;

import android.util.Log;

class ReconnectTask implements Runnable {
    final BondStateReceiver receiver;

    ReconnectTask(BondStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (!DFUUpdateService.isConnected) {

            // A null or short address is skipped; a colon-separated MAC string has 17 characters,
            // so it passes the more-than-10 check.
            if ((DFUUpdateService.deviceAddress != null) && (DFUUpdateService.deviceAddress.length() > 10)) {
                Log.d("DFUUpdateService", "conntinue connect.. ,");
                this.receiver.service.connect(DFUUpdateService.deviceAddress, 0);
            }
        } else {
            Log.d("DFUUpdateService", "already connected..,not need connect,. Discoverservices.");
            this.receiver.service.bluetoothGatt.discoverServices();
        }
    }
}
