/*
 * Shows the app's dialogs and toasts, and handles exiting on a double back press. The tracked
 * dialogs live in the static fields progressDialog and alertDialog, which DialogHandler also reads
 * and clears, so the show methods, the dismiss methods and the handler share that state. Showing
 * progress, both dismissals and the async alert post messages to a handler that initHandler must
 * create first. The other dialogs are shown directly on the calling thread.
 */
package cn.torromex.appscomm.pedometer.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.service.MessagePushNewService;

import java.util.Timer;

public class DialogUtil {

    public interface OkCallback {
        void onClickOK();
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Counts back presses in the current two-second window; ResetExitTask sets it back to 0.
     */
    static int exitClickCount;

    static ProgressDialog progressDialog;

    static AlertDialog alertDialog;

    /**
     * Every sendMessage needs this, or it throws NullPointerException. The no-argument constructor
     * ties it to the looper of the thread that called initHandler.
     */
    private static Handler handler;

    private final static Class clazz = DialogUtil.class;

    public static void initHandler() {
        handler = new DialogHandler();
    }

    public static void showProgress(Context context, String message, boolean outside, boolean cancelable) {
        // The dismiss message carries the old dialog object, so the handler's identity check
        // leaves the newly assigned dialog in place.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(message);
        // A non-cancelable dialog ignores outside; otherwise outside decides whether a touch
        // outside the window cancels it.
        if (!cancelable) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCanceledOnTouchOutside(outside);
        }

        // The handler shows whatever progressDialog holds when the message runs; the empty-string
        // payload is never read.
        sendMessage(0, "");
    }

    public static void showProgress(Context context, String message, boolean outside) {
        showProgress(context, message, outside, true);
    }

    public static void showProgress(Context context, String message) {
        showProgress(context, message, true);
    }

    public static void showProgress(Context context, int resId) {
        String message = context.getString(resId);
        showProgress(context, message, true);
    }

    public static void dismissProgress() {
        // Does nothing off the main thread, or when the dialog is hidden or has no window or no
        // active UI; the reference then stays set.
        if (Thread.currentThread() == GlobalApp.mainThread && progressDialog != null) {
            if ((progressDialog.getContext() != null) && progressDialog.isShowing() && (progressDialog.getWindow() != null) && AppConfig.activeUI != null) {
                sendMessage(1, progressDialog);
            }
        }
    }

    private static void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    public static void showLogoutDialog(Context context) {
        new AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage(R.string.s_setting_exit_account).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new LogoutClickListener()).show();
    }

    /**
     * The builder is made on the caller's thread but shown on the handler's thread (what 110). The
     * dialog it shows is not stored in alertDialog, so dismissAlertDialog cannot close it.
     */
    public static void showDialogAsync(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.yes, null);
        sendMessage(110, builder);
    }

    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage(message).setNegativeButton(android.R.string.yes, null).show();
    }

    public static void showForceUpdateDialog(Context context, OkCallback callback) {
        // The dialog can't be cancelled and has only a positive button, so it closes only through
        // that button, which runs the callback.
        new AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher).setCancelable(false).setTitle(R.string.app_name).setMessage(R.string.s_public_force_update_tip).setPositiveButton(android.R.string.yes, new ForceUpdateClickListener(callback)).show();
    }

    public static void showOkCancelDialog(Context context, int resId, OkCallback callback) {
        // Closes the previously tracked alert, when dismissAlertDialog's conditions hold, before
        // alertDialog is pointed at the new one.
        dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resId);

        builder.setNegativeButton(context.getString(android.R.string.no), null);
        builder.setPositiveButton(context.getString(android.R.string.yes), new MessageOkListener(callback));
        alertDialog = builder.show();
    }

    public static void showOkCancelDialog(Context context, String message, OkCallback callback) {
        dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        builder.setNegativeButton(context.getString(android.R.string.no), null);
        builder.setPositiveButton(context.getString(android.R.string.yes), new StringOkListener(callback));
        alertDialog = builder.show();
    }

    public static void dismissAlertDialog() {
        if (Thread.currentThread() == GlobalApp.mainThread && alertDialog != null && alertDialog.getContext() != null && alertDialog.isShowing() && alertDialog.getWindow() != null && AppConfig.activeUI != null) {
            sendMessage(11, alertDialog);
        }
    }

    /**
     * Unlike showOkCancelDialog, this does not dismiss the previous alert; it just overwrites
     * alertDialog. Being non-cancelable, it closes only through its two buttons.
     */
    public static AlertDialog showConfirmDialog(Context context, String message, String confirmText, String cancelText, ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton(confirmText, new ConfirmListener(callback));
        builder.setNegativeButton(cancelText, new CancelListener(callback));
        builder.setCancelable(false);
        alertDialog = builder.show();
        return alertDialog;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void exitOnBackPress(Context context) {
        // Switches on the value before the increment. A first press (0) shows the hint and
        // schedules a reset after 2000 ms. A second press before that (1) stops requests, the
        // command sender and the push service, then kills the process. Any other value matches no
        // case.
        switch (exitClickCount++) {
            case 0:
                Toast.makeText(context, context.getString(R.string.s_public_press_again_exit), Toast.LENGTH_SHORT).show();
                new Timer().schedule(new ResetExitTask(), 2000);
                break;
            case 1:
                HttpRequester.getInstance().cancelAll();
                CommandSender.getInstance().stop();
                Intent messageService = new Intent(context, MessagePushNewService.class);
                context.stopService(messageService);
                Process.killProcess(Process.myPid());
                break;
        }
    }
}
