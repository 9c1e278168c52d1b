/*
 * Passes the force-update dialog's positive click to OkCallback.onClickOK; a null callback makes
 * the click throw NullPointerException.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.DialogInterface;

final class ForceUpdateClickListener implements DialogInterface.OnClickListener {

    final DialogUtil.OkCallback callback;

    ForceUpdateClickListener(DialogUtil.OkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onClickOK();
    }
}
