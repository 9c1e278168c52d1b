/*
 * Completes a third-party login once the server returns a token. It reads the account id from the
 * token payload and wipes local databases and preferences when that id differs from the stored
 * one. It then stores the new session and either opens profile setup for a new account or
 * downloads the existing profile. SocialLoginManager supplies the context and email and is told of
 * failures.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;
import android.util.Base64;

import cn.torromex.appscomm.pedometer.db.DailySummary;
import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.db.SportCacheDao;
import cn.torromex.appscomm.pedometer.db.SportDao;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;

import org.json.JSONObject;

/**
 * 第三方登录网络请求回调类
 */
class ThirdPartyLoginCallback extends NetCallback {

  ThirdPartyLoginCallback(SocialLoginManager socialLoginManager, String firstName, String lastName) {
    this.socialLoginManager = socialLoginManager;
    this.firstName = firstName;
    this.lastName = lastName;
  }

  final SocialLoginManager socialLoginManager;
  final String firstName;
  final String lastName;

  @Override
  public void onNetHttpResultCallBack(int resultState, String result) {
    // A non-zero state skips all of this and goes straight to showLoginFailed.
    if (resultState == 0) {
      LogUtil.info(SocialLoginManager.TAG, "第三方登录成功");
      try {
        JSONObject jsonObject = new JSONObject(result);
        String token = jsonObject.getString("token");
        boolean isNew = jsonObject.getBoolean("isNew");
        // The token is treated as a JWT: its second dot-separated segment is base64url-decoded,
        // and the "sub" claim is used as the account id.
        String tokenContext = new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE));
        String accountId = new JSONObject(tokenContext).getString("sub");
        String oldId = (String) SharedPrefs.get("account_id", 1);
        // A missing stored id counts as a different account, so the first login on a fresh install
        // also runs the wipe.
        if (TextUtils.isEmpty(oldId) || !oldId.equals(accountId)) {
          // 上次存的账户不一致
          LogUtil.info(SocialLoginManager.TAG, "两次登录的账户不同");
          // All stored sleep, sport, heart-rate, cache and daily-summary records are deleted, so
          // the previous account's data is not kept.
          SleepDB.getInstance().deleteAll();
          SportDao.getInstance().deleteAll();
          HeartRateDB.getInstance().deleteAll();
          SportCacheDao.getInstance().deleteAll();
          new DailySummary(socialLoginManager.context).deleteAll();
          boolean isAlreadyExperience = false;
          try {
            // The experience flag is read before SharedPrefs.clear erases it; a missing or
            // unreadable value falls back to false through the catch.
            isAlreadyExperience = (Boolean) SharedPrefs.get("sp_is_already_experience", 4);
          } catch (Exception e) {
          }
          LogUtil.error(SocialLoginManager.TAG, "isAlreadyExperience=" + isAlreadyExperience);
          SharedPrefs.clear();
          // Defaults are restored after the clear, and then the saved flag is written back over
          // its default.
          SharedPrefs.initDefaults();
          SharedPrefs.put("sp_is_already_experience", isAlreadyExperience);
        }
        // The token is stored with a "Bearer " prefix; the payload decoding in login still finds
        // the payload at segment 1.
        SharedPrefs.put("token", "Bearer " + token);
        SharedPrefs.put("account_id", accountId);
        // auto_login is set to false here, unlike the cached-token path in AccountManager.login,
        // which sets it to true.
        SharedPrefs.put("auto_login", false);
        SharedPrefs.put("third_party_login", true);
        // Empty names from the provider leave any stored names untouched.
        if (!TextUtils.isEmpty(firstName)) {
          SharedPrefs.put("first_name", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
          SharedPrefs.put("last_name", lastName);
        }
        SharedPrefs.put("email", socialLoginManager.email);
        LogUtil.info(SocialLoginManager.TAG, "thirdEmail:" + socialLoginManager.email + "");

        // isNew comes from the server response: a new account goes to profile setup, and an
        // existing one fetches its profile through AccountManager.
        if (isNew) {
          DialogUtil.dismissProgress();
          PageManager.getInstance().openPage(SettingMyProfileUI.class);
        } else {
          AccountManager.getInstance().downloadPersonalInfo(socialLoginManager.context);
        }
      } catch (Exception e) {
        // Any parse or storage failure only dismisses the progress dialog, and the exception is
        // printed.
        DialogUtil.dismissProgress();
        e.printStackTrace();
      }
    } else {
      socialLoginManager.showLoginFailed();
      LogUtil.info(SocialLoginManager.TAG, "第三方登录失败!!!");
    }
  }
}
