/*
 * Runnable that checkGpsEnabled posts to the UI thread; it shows an OK/Cancel location prompt
 * whose OK is handled by GpsDialogOkListener.
 */
package cn.torromex.appscomm.pedometer.util;

import android.app.Activity;

import cn.torromex.appscomm.pedometer.R;

final class OpenGpsRunnable implements Runnable {
    final Activity activity;

    OpenGpsRunnable(Activity activity) {
        this.activity = activity;
    }

    //打开GPS
    @Override
    public void run() {
        DialogUtil.showOkCancelDialog(activity,
                R.string.s_public_open_gps_tip,
                new GpsDialogOkListener(this));
    }
}
