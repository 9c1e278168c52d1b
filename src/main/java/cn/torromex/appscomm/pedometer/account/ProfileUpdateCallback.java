/*
 * Handles the result of AccountManager.updateProfile, logging it and refreshing the token on
 * success.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 * 更新用户个人信息网络回调
 */
class ProfileUpdateCallback extends NetCallback {
  ProfileUpdateCallback(AccountManager accountManager) {
    manager = accountManager;
  }

  final AccountManager manager;

  @Override
  public void onNetHttpResultCallBack(int code, String result) {
    LogUtil.error(AccountManager.TAG, "code=" + code + "/result=" + result);
    if (code == 0) {
      LogUtil.infoClass(AccountManager.TAG, "更新成功:准备刷新Token...");
      // login reads the first and last names from the token's context, so a new token is fetched
      // to carry the updated names.
      manager.refreshToken();
    } else {
      LogUtil.infoClass(AccountManager.TAG, "更新失败!");
    }
  }
}
