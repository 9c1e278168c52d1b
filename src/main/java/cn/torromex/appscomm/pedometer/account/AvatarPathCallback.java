/*
 * Handles the response to the avatar-path request. It stores the returned image path and then
 * requests that image, whose result AvatarImageCallback logs.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import org.json.JSONObject;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

/**
 * 下载用户头像服务器返回结果
 */
class AvatarPathCallback extends NetCallback {
  AvatarPathCallback(AccountManager accountManager) {
    manager = accountManager;
  }

  final AccountManager manager;

  @Override
  public void onNetHttpResultCallBack(int state, String result) {
    if (state == 0) {
      LogUtil.info("获取头像路径成功 : " + result);
      try {
        // Non-zero states are ignored, and a body without "path", or one that fails to parse, ends
        // here with nothing stored or requested.
        if (!TextUtils.isEmpty(result) && result.contains("path")) {
          String imgPath = new JSONObject(result).getString("path");
          SharedPrefs.put("img_path", imgPath);
          // "GET_IMG" is passed as the request method for the image fetch.
          AccountManager.networkClient.request(imgPath, null, "GET_IMG", 100, new AvatarImageCallback(this));
        }
      } catch (Exception e) {
      }
    }
  }
}
