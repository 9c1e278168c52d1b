package cn.torromex.appscomm.pedometer.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Runs dialog work on the handler's thread; what 0 shows progress, 1 and 11 dismiss the dialog they
 * were sent for and clear the reference if it still holds it, 110 shows a queued builder.
 * Exceptions are printed and swallowed so a stale window cannot crash the loop.
 */
final class DialogHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
        try {
            switch (message.what) {
                case 0:
                    DialogUtil.progressDialog.show();
                    return;
                case 1:
                    ((ProgressDialog) message.obj).dismiss();
                    if (DialogUtil.progressDialog == message.obj) DialogUtil.progressDialog = null;
                    return;
                case 11:
                    ((AlertDialog) message.obj).dismiss();
                    if (DialogUtil.alertDialog == message.obj) DialogUtil.alertDialog = null;
                    return;
                case 110:
                    ((AlertDialog.Builder) message.obj).show();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
