/*
 * Turns each string response into a NetCallback call with a numeric code. The exact
 * credentials-required message reports -1 and calls client.authenticate() to fetch a new token.
 * Any other body reports the "code" field it carries, and transport errors also report -1 with
 * "request_error".
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import com.zhy.http.okhttp.callback.StringCallback;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 该回调封装接口，对回调进行一些统一处理
 */
class StringRequestCallback extends StringCallback {

    final HttpRequester client;
    final NetCallback callback;

    StringRequestCallback(HttpRequester client, NetCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    @Override
    public void onError(Call call, Exception e) {
        if (callback != null) callback.onNetHttpResultCallBack(-1, "request_error");
        LogUtil.info(HttpRequester.TAG, "请求失败...!!!");
    }

    /**
     * 处理请求返回的字符串: 需要凭证时回调错误并重新获取 token, 否则解析 code 后回调
     *
     * @param response
     */
    public void handleResponse(String response) {
        LogUtil.info(HttpRequester.TAG, "请求成功 : " + response);

        // The default 0 is reported when the body has no "code" text, e.g. a plain JSON array. A
        // body {"code":"404"} reports 404. A body that mentions "code" but is not a JSON object,
        // or has a non-numeric code, reports -2.
        int statusCode = 0;
        if (!TextUtils.isEmpty(response) && response.equals("Credentials are required to access this resource.")) {
            if (callback != null)
                callback.onNetHttpResultCallBack(-1, "request_error");
            // The failing call is reported before re-authentication starts and is not retried
            // here.
            client.authenticate();
        } else {
            try {
                // 解析返回的状态码
                if (response.contains("code")) {
                    JSONObject jsonObject = new JSONObject(response);
                    statusCode = Integer.parseInt(jsonObject.getString("code"));
                }
            } catch (Exception e) {
                statusCode = -2;
            }

            if (callback != null) callback.onNetHttpResultCallBack(statusCode, response);
        }
    }
}
