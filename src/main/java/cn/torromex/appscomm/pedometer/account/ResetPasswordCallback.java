/*
 * Handles the answer to a forgot-password request: on success it returns to the login page, and
 * otherwise it shows an error dialog.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;

/**
 * 忘记密码服务器返回结果回调
 */
class ResetPasswordCallback extends NetCallback {

  ResetPasswordCallback(AccountManager accountManager, Context ctx) {
    manager = accountManager;
    context = ctx;
  }

  final AccountManager manager;
  final Context context;
  @Override
  public void onNetHttpResultCallBack(int state, String result) {
    if (state == 0) {
      manager.showStatus(context, AccountManager.typeDismiss, "");
      manager.showStatus(context, AccountManager.typeToast, context.getString(R.string.s_public_successful));
      // Clearing the stored password makes the cached-token check in login fail for any non-empty
      // entered password, so the next login goes to the server.
      SharedPrefs.put("password", "");
      PageManager.getInstance().openPage(LoginUI.class);
    } else {
      String message = context.getString(R.string.s_public_failed);
      // A 404 state is shown as an account-does-not-exist message; every other non-zero state
      // shows the generic failure text.
      if(state == 404){
        message = context.getString(R.string.s_login_account_no_exit);
      }
      manager.showStatus(context, AccountManager.typeError,message);
    }
  }
}
