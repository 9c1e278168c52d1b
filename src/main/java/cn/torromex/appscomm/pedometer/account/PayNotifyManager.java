/*
 * Singleton that writes and reads the payment-notification flag on the server through
 * HttpRequester. An upload sends the flag nested under "value", and PayNotifyUploadCallback sets
 * the local sp_pay_notify preference from the response code. A fetch reads the same storage path,
 * and PayNotifyFetchCallback copies the server's flag into that preference.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import org.json.JSONObject;

/**
 * 与服务器同步支付通知状态
 */
public class PayNotifyManager {

    static final Class TAG = PayNotifyManager.class;
    private static PayNotifyManager instance = new PayNotifyManager();

    private PayNotifyManager() {
    }

    public static PayNotifyManager getInstance() {
        return instance;
    }

    /**
     * 向服务器上传通知状态
     *
     * @param state    状态
     * @param callback 回调
     */
    public void uploadNotifyState(boolean state, NetCallback callback) {
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            LogUtil.infoClass(TAG, "有网络,准备上传通知状态到服务器...");
            try {
                JSONObject value = new JSONObject().put("want_notification", state);
                JSONObject json = new JSONObject().put("value", value);
                LogUtil.infoClass(TAG, "json : " + json.toString());

                HttpRequester.getInstance().request("https://api.tracker.example/v1/data/storage/ZeWatch4", json, "POST"
                        , 101, new PayNotifyUploadCallback(this, state, callback));
            } catch (Exception e) {
                // On a local failure the preference is set to the opposite of the requested state,
                // the same value PayNotifyUploadCallback writes when the server rejects the
                // upload, and false is reported.
                SharedPrefs.put("sp_pay_notify", !state);//恢复原来的状态
                callback.onNetFinalResultCallBack(false);
            }
        } else {
            SharedPrefs.put("sp_pay_notify", ((state) ? false : (true)));//恢复原来的状态
            callback.onNetFinalResultCallBack(false);
        }
    }


    /**
     * 获取通知状态
     *
     * @param callback 回调
     */
    public void fetchNotifyState(NetCallback callback) {
        if (HttpRequester.getInstance().isNetworkAvailable()) {
            LogUtil.infoClass(TAG, "有网络,准备从服务器获取通知状态...");
            try {
                HttpRequester.getInstance().request("https://api.tracker.example/v1/data/storage/ZeWatch4", null, "GET", 101, new PayNotifyFetchCallback(this, callback));
            } catch (Exception e) {
            }
        } else {
            // Without a network the fetch reports false at once and leaves the preference
            // untouched, unlike an upload.
            callback.onNetFinalResultCallBack(false);
        }
    }


}
