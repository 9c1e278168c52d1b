/*
 * Passes a dialog button click to the stored ConfirmCallback's onConfirm, ignoring dialog and
 * which. showConfirmDialog attaches it to the positive button.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener {
    final DialogUtil.ConfirmCallback callback;

    ConfirmListener(DialogUtil.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm();
    }
}
