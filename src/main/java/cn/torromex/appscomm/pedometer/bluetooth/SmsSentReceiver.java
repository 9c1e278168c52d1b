/*
 * Handles the result broadcast of an outgoing SMS. For RESULT_OK it sends a fixed two-byte payload
 * to the device through OtherFunction; every other result code is only logged.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.torromex.appscomm.pedometer.bluetooth.command.packet.EmptyPayloadCommand;
import cn.torromex.appscomm.pedometer.util.LogUtil;

/** Short message broadcast receiver **/
class SmsSentReceiver extends BroadcastReceiver {

    final OtherFunction owner;

    SmsSentReceiver(OtherFunction otherFunction) {
        super();
        this.owner = otherFunction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The number comes from the KEY_PHONENUM extra and is used only in log text, so it may
            // be null.
            String destinationAddress = intent
                    .getStringExtra("KEY_PHONENUM");

            // getResultCode returns the code set by whoever sent the SMS result, so only RESULT_OK
            // counts as success.
            switch (getResultCode()) {
            case Activity.RESULT_OK: // 发送成功
            	LogUtil.error(OtherFunction.logTag,
                        "Send Message to " + destinationAddress
                                + " success!");
                // 发送命令给设备，提示发成功了
            	byte[] payload = new byte[] { (byte) -44, 0 };
            	owner.sendCommand(new EmptyPayloadCommand(payload));
                break;
            default:
            	LogUtil.error(OtherFunction.logTag,
                        "Send Message to " + destinationAddress + " fail!");
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
