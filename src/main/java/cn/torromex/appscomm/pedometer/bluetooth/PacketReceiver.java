/*
 * Passes the raw bytes carried by ACTION_PACKET_RECEIVED broadcasts to OtherFunction.parsePacket;
 * broadcasts with any other action are ignored.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;

/** Bluetooth packet receiver **/
class PacketReceiver extends BroadcastReceiver {

    final OtherFunction owner;

    PacketReceiver(OtherFunction otherFunction) {
        super();
        this.owner = otherFunction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothLeServiceNew.ACTION_PACKET_RECEIVED.equals(action)) {
            // If the extra is absent this is null, and it is passed on without a check.
            byte[] packet = intent
                    .getByteArrayExtra(BluetoothLeServiceNew.EXTRA_DATA);
            owner.parsePacket(packet);
        }
    }
}
