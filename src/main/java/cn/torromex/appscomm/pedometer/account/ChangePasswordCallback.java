/*
 * Applies the server's answer to a password change made through AccountManager.changePassword,
 * updating the stored password, the dialogs and the current page.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;

/**
 * 修改账号密码服务器返回结果
 */
class ChangePasswordCallback extends NetCallback {
  ChangePasswordCallback(AccountManager accountManager, String newPassword, Context ctx) {
    manager = accountManager;
    password = newPassword;
    context = ctx;
  }

  final AccountManager manager;
  final String password;
  final Context context;

  @Override
  public void onNetHttpResultCallBack(int code, String result) {
    if (code == 0) {
      // Storing the new password keeps the cached-token check in login working, since that check
      // compares the entered password with this stored value.
      SharedPrefs.put("password", password);
      // The progress dialog is dismissed before the success toast, and then the profile settings
      // page opens; a failure code instead shows the error dialog, which also dismisses the
      // progress dialog.
      manager.showStatus(context, AccountManager.typeDismiss, "");
      manager.showStatus(context, AccountManager.typeToast, context.getString(R.string.s_public_successful));
      PageManager.getInstance().openPage(SettingMyProfileUI.class);
    } else {
      manager.showStatus(context, AccountManager.typeError, context.getString(R.string.s_public_failed));
    }
  }
}
