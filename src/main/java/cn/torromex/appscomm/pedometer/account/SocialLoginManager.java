/*
 * Runs a Facebook, Twitter or Google sign-in and forwards the resulting account to the server's
 * social login endpoint. Each login method stores the given context and starts that provider's
 * flow. On success, submitLogin checks the network, shows a progress dialog and posts the
 * provider, id, token, email and names; ThirdPartyLoginCallback receives the server reply. The
 * stored context is shared by all dialogs, so the most recent login call decides where they
 * appear.
 */
package cn.torromex.appscomm.pedometer.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import org.json.JSONObject;

/**
 * 第三方登录管理类 (Facebook/Twitter/Google): 取得第三方账号后交给服务器登录
 */
public class SocialLoginManager {

  static final Class TAG = SocialLoginManager.class;
  private static SocialLoginManager instance = new SocialLoginManager();
  /**
   * Set by each login method and used for every dialog. It must be an Activity, because the login
   * methods cast it.
   */
  Context context;
  /**
   * Stored only after the network check passes in submitLogin.
   */
  String email;
  /**
   * Kept so that disconnectGoogle can reach the client of the most recent Google login.
   */
  private GoogleSignInClient googleSignInClient;

  private SocialLoginManager() {
  }

  public static SocialLoginManager getInstance() {
    return instance;
  }

  /**
   * Facebook登录
   */
  public void loginWithFacebook(Context context) {
    this.context = context;
    // A context that is not an Activity fails this cast with ClassCastException before any login
    // starts.
    LoginManager.getInstance().logIn((Activity) context, new LoginManager.LoginCallback() {
      @Override
      public void onSuccess(String userId, String accessToken, String email, String firstName, String lastName) {
        submitLogin("facebook", userId, accessToken, email, firstName, lastName);
      }

      @Override
      public void onCancel() {
        LogUtil.info(TAG, "Facebook登录取消");
      }
    });
  }

  /**
   * Twitter登录
   */
  public void loginWithTwitter(Context context) {
    this.context = context;
    new TwitterAuthClient().authorize((Activity) context, new TwitterAuthClient.AuthCallback() {
      @Override
      public void onSuccess(String userId, String authToken, String email, String firstName, String lastName) {
        submitLogin("twitter", userId, authToken, email, firstName, lastName);
      }

      @Override
      public void onCancel() {
        LogUtil.info(TAG, "Twitter登录取消");
      }
    });
  }

  /**
   * Google登录
   */
  public void loginWithGoogle(Context context) {
    this.context = context;
    // Each Google login creates a new client and replaces the reference to the previous one.
    googleSignInClient = new GoogleSignInClient();
    googleSignInClient.signIn((Activity) context, new GoogleSignInClient.SignInCallback() {
      @Override
      public void onSuccess(String userId, String idToken, String email, String givenName, String familyName) {
        submitLogin("google", userId, idToken, email, givenName, familyName);
      }

      @Override
      public void onCancel() {
        LogUtil.info(TAG, "Google登录取消");
      }
    });
  }

  /**
   * 第三方登录页面的返回结果; 各平台的登录结果已经通过回调返回, 这里只做记录
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtil.info(TAG, "第三方登录页面返回 requestCode=" + requestCode + " resultCode=" + resultCode);
  }

  /**
   * 断开Google连接, 还没有返回的Google登录不再回调
   */
  public void disconnectGoogle() {
    if (googleSignInClient != null) {
      googleSignInClient.disconnect();
      // Set to null so that a second disconnect call does nothing.
      googleSignInClient = null;
    }
  }

  /**
   * 把第三方账号交给服务器登录
   */
  final void submitLogin(String provider, String userId, String token, String email, String firstName, String lastName) {
    LogUtil.info(TAG, provider + "登录成功, 准备登录服务器...");
    // When offline, only an error dialog is shown: no progress dialog appears and email is not
    // stored.
    if (!HttpRequester.getInstance().isNetworkAvailable()) {
      DialogUtil.showDialogAsync(context, context.getString(R.string.s_public_networkerror));
      return;
    }
    this.email = email;
    try {
      DialogUtil.showProgress(context, context.getString(R.string.s_public_connect), false);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("provider", provider);
      jsonObject.put("id", userId);
      jsonObject.put("token", token);
      jsonObject.put("email", email);
      jsonObject.put("first_name", firstName);
      jsonObject.put("last_name", lastName);
      // Flag 100 sends no stored token; ThirdPartyLoginCallback also receives the first and last
      // names.
      HttpRequester.getInstance().request("https://api.fitness-cloud.example/v1/account/social", jsonObject,
              "POST", 100, new ThirdPartyLoginCallback(this, firstName, lastName));
    } catch (Exception e) {
      // showLoginFailed dismisses the progress dialog, which may already be showing at this point.
      showLoginFailed();
    }
  }

  /**
   * 第三方登录失败
   */
  void showLoginFailed() {
    DialogUtil.dismissProgress();
    DialogUtil.showDialogAsync(context, context.getString(R.string.s_public_failed));
  }
}
