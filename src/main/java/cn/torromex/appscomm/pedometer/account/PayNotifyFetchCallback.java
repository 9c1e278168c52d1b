/*
 * Handles the result of fetching the payment-notification flag. On success it stores the
 * response's want_notification boolean under sp_pay_notify and reports true. Any failure reports
 * false and leaves the stored value unchanged.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**********************
 * 获取通知状态的回调
 ****************************/
class PayNotifyFetchCallback extends NetCallback {
    final PayNotifyManager manager;
    final NetCallback callback;

    PayNotifyFetchCallback(PayNotifyManager manager, NetCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        LogUtil.infoClass(PayNotifyManager.TAG, "支付:通知状态 code : " + code + " result : " + result);
        if (code == 0) {
            LogUtil.infoClass(PayNotifyManager.TAG, "支付:获取通知状态成功!");
            // contains is a substring test, so it also passes when the key sits inside a nested
            // object. getBoolean reads only the top level, so in that case it throws and the catch
            // reports false.
            if (!TextUtils.isEmpty(result) && result.contains("want_notification")) {
                try {
                    JSONObject json = new JSONObject(result);
                    SharedPrefs.put("sp_pay_notify", json.getBoolean("want_notification"));//更新状态

                    callback.onNetFinalResultCallBack(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onNetFinalResultCallBack(false);
                }
            } else {
                callback.onNetFinalResultCallBack(false);
            }
        } else {
            LogUtil.infoClass(PayNotifyManager.TAG, "支付:获取通知状态失败!");
            callback.onNetFinalResultCallBack(false);
        }
    }
}
