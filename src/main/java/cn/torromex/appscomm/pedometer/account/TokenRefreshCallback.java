/*
 * Handles a successful token refresh. It reads the JWT from the "token" field, decodes the middle,
 * dot-separated payload segment as URL-safe Base64, and takes "sub" as the account id. It then
 * stores the token with a "Bearer " prefix, along with that id.
 */
package cn.torromex.appscomm.pedometer.account;

import android.util.Base64;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import org.json.JSONObject;

/**
 * 处理刷新 JWT token 的结果
 */
class TokenRefreshCallback extends NetCallback {

    final HttpRequester client;

    TokenRefreshCallback(HttpRequester client) {
        this.client = client;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        // A non-zero code, or any parse or decode failure, leaves both stored values untouched,
        // because the two puts come last.
        if (code == 0) {
            try {
                LogUtil.info(HttpRequester.TAG, "上次请求的token失效,现在更新token成功...!!!");
                String token = new JSONObject(result).getString("token");
                String payload = token.split("\\.")[1];
                String userId = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE))).getString("sub");
                SharedPrefs.put("token", "Bearer " + token);
                SharedPrefs.put("account_id", userId);
            } catch (Exception e) {
            }
        }
    }
}
