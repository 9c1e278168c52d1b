/*
 * Stores a refreshed token from the server's reply under the "token" preference, with the same
 * "Bearer " prefix the other account callbacks use.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取token的回调函数
 */
class TokenFetchCallback extends NetCallback {

    final AccountManager manager;

    TokenFetchCallback(AccountManager instance) {
        this.manager = instance;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String response) {
        LogUtil.info(AccountManager.TAG, "code : " + code);

        // Non-zero codes, empty replies and replies without the substring "token" return silently,
        // leaving the stored token unchanged. A reply that lacks a token field is dropped by the
        // catch.
        if (code != 0 || TextUtils.isEmpty(response) || !response.contains("token")) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            String token = "Bearer " + object.getString("token");
            LogUtil.info(AccountManager.TAG, "获取token成功");
            SharedPrefs.put("token", token);
        } catch (JSONException e) {
        }
    }
}
