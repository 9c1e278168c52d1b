/*
 * Passes a dialog button click to the stored ConfirmCallback's onCancel, ignoring dialog and
 * which. showConfirmDialog attaches it to the negative button.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final DialogUtil.ConfirmCallback callback;

    CancelListener(DialogUtil.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCancel();
    }
}
