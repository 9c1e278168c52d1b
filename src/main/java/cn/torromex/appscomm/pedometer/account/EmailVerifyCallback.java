/*
 * Turns the server's reply to a verification-email request into a boolean for the caller's
 * NetCallback, and shows a toast to the user when it fails.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 * 邮箱重新校验任务
 */
class EmailVerifyCallback extends NetCallback {

    final AccountManager manager;
    final NetCallback callback;
    final Context context;

    EmailVerifyCallback(AccountManager instance, NetCallback callback, Context context) {
        this.manager = instance;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String response) {
        LogUtil.info(AccountManager.TAG, "邮箱校验:code : " + code + " result : " + response);
        // Success here is HTTP 200. A 400 means the account is already validated and gets its own
        // message, and every other code gets the generic failure message. Both failure branches
        // report false.
        if (code == 200) {
            LogUtil.info(AccountManager.TAG, "发送成功!");

            callback.onNetFinalResultCallBack(true);
        } else if (code == 400) {
            // 已经激活
            manager.showStatus(context, AccountManager.typeToast, context.getString(R.string.s_email_validate_account_validated));
            callback.onNetFinalResultCallBack(false);
        } else {
            manager.showStatus(context, AccountManager.typeToast, context.getString(R.string.s_public_failed));
            callback.onNetFinalResultCallBack(false);
        }
    }
}
