/*
 * Sets the local sp_pay_notify preference once the notification-flag upload completes. A zero code
 * keeps the requested state, and any other code writes its opposite. The wrapped callback then
 * gets true or false.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

/************************** 上传通知状态的回调 ***************************************/
class PayNotifyUploadCallback extends NetCallback {
    final PayNotifyManager manager;
    final boolean notifyState;
    final NetCallback callback;

    PayNotifyUploadCallback(PayNotifyManager manager, boolean notifyState, NetCallback callback) {
        this.manager = manager;
        this.notifyState = notifyState;
        this.callback = callback;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        LogUtil.infoClass(PayNotifyManager.TAG, "支付:通知状态 code : " + code + " result : " + result);
        if (code == 0) {
            LogUtil.infoClass(PayNotifyManager.TAG, "支付:上传通知状态成功!");
            // The preference is written before the callback runs, so the callback already sees the
            // updated value.
            SharedPrefs.put("sp_pay_notify", notifyState);
            callback.onNetFinalResultCallBack(true);
        } else {
            LogUtil.infoClass(PayNotifyManager.TAG, "支付:上传通知状态失败!");
            SharedPrefs.put("sp_pay_notify", ((notifyState) ? false : (true)));//恢复原来的状态
            callback.onNetFinalResultCallBack(false);
        }
    }
}
