package cn.torromex.appscomm.pedometer.util;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Runs dialog work on the handler's thread; what 0 shows progress, 1 and 11 dismiss and clear the
 * reference, 110 shows a queued builder. Exceptions are printed and swallowed so a stale window
 * cannot crash the loop.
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
                    DialogUtil.progressDialog.dismiss();
                    DialogUtil.progressDialog = null;
                    return;
                case 11:
                    DialogUtil.alertDialog.dismiss();
                    DialogUtil.alertDialog = null;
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
