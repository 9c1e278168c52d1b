/*
 * Final step of the avatar fetch started by AvatarPathCallback; whatever the response code, it
 * only logs the result text.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

class AvatarImageCallback extends NetCallback {
  final AvatarPathCallback pathCallback;

  AvatarImageCallback(AvatarPathCallback avatarPathCallback) {
    pathCallback = avatarPathCallback;
  }

  @Override
  public void onNetHttpResultCallBack(int code, String result) {
    LogUtil.infoClass(AccountManager.TAG, "下载头像成功...!!!" + result);
  }
}
