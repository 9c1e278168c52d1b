/*
 * Forwards music broadcasts to OtherFunction. pushPending is set on every broadcast, but the
 * intent is handed to onMusicBroadcast only after BluetoothUtil reports that a response has been
 * received. Exceptions are printed and swallowed, so onReceive always returns normally.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.torromex.appscomm.pedometer.util.LogUtil;

/** Music broadcast receiver **/
class MusicReceiver extends BroadcastReceiver {

    final OtherFunction owner;

    MusicReceiver(OtherFunction otherFunction) {
        super();
        this.owner = otherFunction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.infoClass(OtherFunction.logTag, "音乐接收。");
        try {
            // Set before the readiness check, so a broadcast that arrives before a device response
            // still leaves the flag raised.
            owner.pushPending = true;
            if (BluetoothUtil.getInstance().isResponseReceived()) {
                owner.onMusicBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
