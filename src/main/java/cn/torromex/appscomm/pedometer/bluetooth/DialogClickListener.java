/*
 * Dialog button handler that stops the ringing on OtherFunction; the button index is ignored, so
 * every button does the same.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.content.DialogInterface;

/** 停止响铃 **/
class DialogClickListener implements DialogInterface.OnClickListener {
    final OtherFunction owner;

    DialogClickListener(OtherFunction otherFunction) {
        this.owner = otherFunction;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        owner.stopRing();
    }
}
