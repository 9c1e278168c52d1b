/*
 * Passes the positive click of the String version of showOkCancelDialog to the callback's
 * onClickOK, ignoring dialog and which.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.DialogInterface;

final class StringOkListener implements DialogInterface.OnClickListener {

    final DialogUtil.OkCallback callback;

    StringOkListener(DialogUtil.OkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onClickOK();
    }
}
