/*
 * Periodic TimerTask that counts ticks while the DFU service is waiting on a GATT operation. When
 * the count passes its limit, it clears the wait, counts a timeout, and broadcasts either a
 * timeout (while connecting) or a disconnect. Once the static timeout counter exceeds one, it also
 * resets the connection flags and closes the GATT connection.
 */
package cn.torromex.appscomm.pedometer.service;

import android.util.Log;

import java.util.TimerTask;

class GattTimeoutTask extends TimerTask {
    final DFUUpdateService service;

    GattTimeoutTask(DFUUpdateService dfuUpdateService) {
        service = dfuUpdateService;
    }

    @Override
    public void run() {
        if (!DFUUpdateService.isWaiting) {
            // Any tick with no wait in progress resets the count, so each wait is timed from zero.
            this.service.waitCount = 0;
        }else {
            this.service.waitCount++;


            // The limits are more than 20 ticks normally and more than 22 in long-timeout mode.
            // The connecting test stands apart, so while connecting it fires at 20 ticks, before
            // either of the others.
            if (((!DFUUpdateService.isLongTimeout) && (this.service.waitCount > 20))
                    || ((DFUUpdateService.isLongTimeout) && (this.service.waitCount > 22))
                    || ((DFUUpdateService.isConnecting) && (this.service.waitCount > 19))) {

                DFUUpdateService.isWaiting = false;
                DFUUpdateService.timeoutCount++;


                Log.d("DFUUpdateService", "...................TIMEOUT....................., timoutCount2:" + DFUUpdateService.timeoutCount);

                if (DFUUpdateService.isConnecting) {
                    // If waiting resumes before the next tick, counting restarts from -2, which
                    // adds two ticks of grace; otherwise the next tick resets the count to 0.
                    this.service.waitCount = -2;
                    this.service.broadcastUpdate(DFUUpdateService.ACTION_GATT_TIMEOUT, null);
                }else {
                    this.service.waitCount = -2;
                    this.service.broadcastUpdate(DFUUpdateService.ACTION_GATT_DISCONNECTED, null);
                }


                // After repeated timeouts, drop the GATT connection entirely
                if (DFUUpdateService.timeoutCount > 1) {
                        DFUUpdateService.timeoutCount = 0;
                        Log.e("DFUUpdateService", ">>>>>>>>>>>>>>>>>>>>>>>>>timeOutCount2 over threshold " + DFUUpdateService.timeoutCount);

                        // These flags are cleared even when there is no GATT object left to close.
                        DFUUpdateService.isConnected = false;
                        DFUUpdateService.isReady = false;
                        if (this.service.bluetoothGatt == null) {
                            return;
                        }
                        try {

                            this.service.bluetoothGatt.disconnect();
                            this.service.bluetoothGatt.close();

                            // Nulling the field after close lets later code, such as the bond
                            // receiver's check, see that no connection exists.
                            this.service.bluetoothGatt = null;

                        } catch (Exception e) {
                            ;
                        }

                }


            }
        }

    }
}
