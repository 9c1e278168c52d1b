/*
 * OK handler for the open-GPS dialog: it opens the system location settings screen for a result
 * from the activity held by its OpenGpsRunnable.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.Intent;
import android.provider.Settings;

class GpsDialogOkListener implements DialogUtil.OkCallback {

    //确定打开GPS
    @Override
    public void onClickOK() {
        owner.activity.startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                666666);
    }

    final OpenGpsRunnable owner;

    GpsDialogOkListener(OpenGpsRunnable owner) {
        this.owner = owner;
    }
}
