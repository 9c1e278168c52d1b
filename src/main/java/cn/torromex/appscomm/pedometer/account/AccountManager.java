/*
 * Runs the user-account operations against a remote REST service: registration, login, profile and
 * avatar transfer, password changes, token refresh and paired-device lookup. Each public method
 * checks connectivity, builds a JSON body, updates the dialog through showStatus and passes the
 * request to the shared HttpRequester together with a callback object. Those callback classes then
 * call back into this singleton to update dialogs, preferences and pages. Login state lives in
 * SharedPrefs under keys such as email, password, token and account_id, and both this class and
 * the callbacks read and write it.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.PropertiesStore;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号管理类
 */
public class AccountManager {

  /**
   * Status codes for showStatus; the callback classes pass these same values, so changing one
   * changes what every caller's dialog does.
   */
  static final int typeProgress = 0;
  static final int typeError = 1;
  static final int typeDismiss = 2;
  static final int typeToast = 3;
  /**
   * Logging tag shared with the callback classes in this package.
   */
  static final Class TAG = AccountManager.class;
  /**
   * One runnable instance is created in the constructor and reused by every uploadAvatar call, and
   * each call starts it on a fresh thread.
   */
  Runnable uploadTask;
  /**
   * Static so that callbacks such as AvatarPathCallback can issue follow-up requests without
   * holding a manager reference.
   */
  static HttpRequester networkClient = HttpRequester.getInstance();
  /**
   * Created eagerly at class load, so getInstance never returns null and needs no locking.
   */
  private static AccountManager instance = new AccountManager();

  public static AccountManager getInstance() {
    return instance;
  }

  private AccountManager() {
    uploadTask = new AvatarUploader(this);
  }


  /**
   * 展示进度条对话框
   */
  void showStatus(Context context, int status, String message) {
    // Defaults to a cancellable progress dialog; login and authenticate use the four-argument form
    // with false instead.
    showStatus(context, status, message, true);
  }

  /**
   * 展示进度条对话框
   */
  private void showStatus(Context context, int status, String message, boolean shouldCancellable) {
    // A null context turns every status into a silent no-op, and a status value outside the four
    // constants is ignored by the switch.
    if (context != null) {
      switch (status) {
        case typeProgress:
          DialogUtil.showProgress(context, message, shouldCancellable);
          break;
        case typeError:
          // The error case dismisses any progress dialog first, so callers can go straight from
          // typeProgress to typeError without a separate dismiss.
          DialogUtil.dismissProgress();
          DialogUtil.showDialogAsync(context, message);
          break;
        case typeDismiss:
          DialogUtil.dismissProgress();
          break;
        case typeToast:
          DialogUtil.showToast(context, message);
          break;
      }
    }
  }

  /**
   * 更新个人信息
   */
  public void updateProfile(String firstName, String lastName) {
    // When offline, and also when building the JSON fails below, the method returns with no dialog
    // or callback, so the caller gets no feedback.
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      try {
        // The email comes from the stored session rather than from a parameter, so this only makes
        // sense after a login has stored it.
        String email = (String) SharedPrefs.get("email", 1);
        //json data
        JSONObject parameter = new JSONObject();
        parameter.put("locale", GlobalApp.getInstance().getResources().getConfiguration().locale.getCountry());
        parameter.put("tz", "UTC");
        parameter.put("email", email);
        parameter.put("first_name", firstName);
        parameter.put("last_name", lastName);
        parameter.put("role", "USER");
        // On success ProfileUpdateCallback requests a token refresh.
        networkClient.request("https://api.fitness-cloud.example/v1/jwt/detail/self",
                parameter, "PUT", 101, new ProfileUpdateCallback(this));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 注册新账号
   */
  public void register(final Context context, final String accountId, final String userPassword,
                       final String userFirstName, final String userLastName) {
    try {
      LogUtil.warn(TAG, "注册");
      // The progress dialog stays up until RegisterCallback or the catch below replaces it.
      showStatus(context, typeProgress, context.getString(R.string.s_public_connect));
      //json data
      JSONObject jsonObject = new JSONObject();
      JSONObject accountDetailObj = new JSONObject();
      accountDetailObj.put("email", accountId);
      accountDetailObj.put("locale", GlobalApp.getInstance().getResources().getConfiguration().locale.getCountry());
      accountDetailObj.put("tz", "UTC");
      accountDetailObj.put("first_name", userFirstName);
      accountDetailObj.put("last_name", userLastName);
      accountDetailObj.put("role", "user");
      jsonObject.put("active", true);
      jsonObject.put("password", userPassword);
      jsonObject.put("account_detail", accountDetailObj);

      networkClient.request("https://api.fitness-cloud.example/v1/account/jwt", jsonObject,
              "POST", 100, new RegisterCallback(this, context, accountId, userPassword, userFirstName, userLastName));

    } catch (Exception e) {
      // Any failure while building or sending the request turns the progress dialog into an error
      // dialog.
      showStatus(context, typeError, context.getString(R.string.s_public_failed));
    }
  }

  /** 登录账号, 缓存的 token 仍有效时直接获取个人信息 */
  public void login(final Context context, final String newEmail, final String newPassword) {
    // Tries to reuse the cached token without a network round-trip; every path that cannot reuse
    // it ends in authenticate.
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      LogUtil.warn(TAG, "登录");
      showStatus(context, typeProgress, context.getString(R.string.s_public_connect), false);
      //获取已有账号与新账号
      String oldEmail = (String) SharedPrefs.get("email", 1);
      String oldPassword = (String) SharedPrefs.get("password", 1);
      // These stored values are compared with the entered ones below; ChangePasswordCallback and
      // ResetPasswordCallback keep "password" in step with the server.
      String cacheToken = (String) SharedPrefs.get("token", 1);
      boolean shouldReLogin = true;
      if (!TextUtils.isEmpty(cacheToken)) {
        try {
          // The token is handled as a JWT: the second dot-separated segment is the
          // base64url-encoded JSON payload. A "Bearer " prefix, which ThirdPartyLoginCallback adds
          // when storing, only alters the first segment, so the payload stays at index 1.
          String[] split = cacheToken.split("\\.");
          String tokenContent = new String(Base64.decode(split[1], Base64.URL_SAFE));
          JSONObject jsonObject = new JSONObject(tokenContent);
          // exp is in seconds since the epoch, so the current milliseconds are divided by 1000;
          // for example, an exp 10000 seconds ahead of now gives leftTime 10000.
          long leftTime = jsonObject.getLong("exp") - System.currentTimeMillis() / 1000L;
          LogUtil.infoClass(TAG, "距离token过期还剩下" + leftTime + "秒");
          LogUtil.infoClass(TAG
              , "旧的用户信息(" + oldEmail + ") 输入的用户信息(" + newEmail + ")");

          // Reuse needs more than an hour of validity and an exact match of both email and
          // password. For example, a leftTime of exactly 3600, or a password changed since the
          // token was stored, falls through to authenticate.
          if (leftTime > 3600 && newEmail.equals(oldEmail) && newPassword.equals(oldPassword)) {
            JSONObject tokenContext = new JSONObject(jsonObject.getString("context"));
            boolean emailValid = tokenContext.getBoolean("email_validated");
            String firstName = tokenContext.getString("first_name");
            String lastName = tokenContext.getString("last_name");
            LogUtil.error(TAG, "email_validated=" + emailValid);
            // A token issued before the email was validated may be stale, so a fresh login is
            // forced; the return skips the final block so that authenticate runs only once.
            if (!emailValid) {
              LogUtil.infoClass(TAG, "重新登录, 服务器有可能已经被验证!");
              showStatus(context, typeDismiss, "");
              authenticate(context, newEmail, newPassword);
              return;
            }
            // From here the cached session is adopted: the firmware directory is cleared, the
            // login flags and names are set, and the crash reporter is tagged with the email.
            MiscUtils.clearFirmwareDir();
            File[] contents = AppConfig.filesDir.listFiles();
            LogUtil.infoClass(TAG, "length: " + contents.length);
            SharedPrefs.put("auto_login", true);
            SharedPrefs.put("third_party_login", false);
            SharedPrefs.put("first_name", firstName);
            SharedPrefs.put("last_name", lastName);
            com.tencent.bugly.crashreport.CrashReport.putUserData(context, "UserInfo", "After Login : " + newEmail);
            com.tencent.bugly.crashreport.CrashReport.setUserId(newEmail);
            if (MiscUtils.isAppUpdateAvailable()) {
              // 升级程序
              SharedPrefs.put("sp_is_already_experience", false);
              SharedPrefs.put("sp_last_experience_time", System.currentTimeMillis());
            }
            try {
              // A failure to read the package version is ignored, and the stored version code then
              // keeps its previous value.
              int versionCode = GlobalApp.getInstance().getPackageManager().getPackageInfo(GlobalApp.getInstance().getPackageName(), 0).versionCode;
              SharedPrefs.put("sp_last_software_version_code", versionCode);
            } catch (Exception e) {
            }
            LogUtil.infoClass(TAG, "token有效,直接获取个人信息等操作...");
            shouldReLogin = false;
            // Token reuse skips the auth request entirely and goes straight to fetching the
            // personal profile.
            downloadPersonalInfo(context);
          }
        } catch (Exception e) {
          // Any exception raised before shouldReLogin is cleared, whether while decoding the token
          // or in the steps above, leaves it true, so login falls back to authenticate.
          e.printStackTrace();
        }
      }
      if (shouldReLogin) {
        // The dialog is dismissed first because authenticate shows its own non-cancellable
        // progress dialog.
        DialogUtil.dismissProgress();
        authenticate(context, newEmail, newPassword);
      }

    } else {
      showStatus(context, typeError, context.getString(R.string.s_public_networkerror));
    }
  }

  /**
   * 重新登录
   */
  public void authenticate(final Context context, String email, String password) {
    // Sends the credentials for a new token; LoginCallback receives the response along with the
    // email and password passed in here.
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      try {
        LogUtil.warn(TAG, "登录");
        showStatus(context, typeProgress, context.getString(R.string.s_public_connect), false);

        //json data
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", email);
        jsonObject.put("password", password);
        networkClient.request("https://api.fitness-cloud.example/v1/account/auth", jsonObject,
                "POST", 100, new LoginCallback(this, context, email, password));
      } catch (Exception exception) {
      }
    } else {
      showStatus(context, typeError, context.getString(R.string.s_public_networkerror));
    }
  }

  /**
   * 开启同步相关线程
   */
  final void startSyncTasks() {
    // Offline, no task is started.
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      Calendar calendar = Calendar.getInstance();
      // Builds today's local date as yyyy-MM-dd. Calendar months are zero-based, hence the +1; for
      // example, MONTH 2 with day 7 gives the suffix "-03-07".
      String currentDate = calendar.get(Calendar.YEAR) + "-" +
          MiscUtils.padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" +
          MiscUtils.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
      // The three tasks run concurrently on their own threads with no ordering between them, all
      // keyed to the same date string.
      new Thread(new ResetDataTask(this, currentDate)).start();
      new Thread(new ResetSyncTask(this, currentDate)).start();
      new Thread(new ResetCacheTask(this, currentDate)).start();
    }
  }

  /**
   * 下载用户个人信息
   */
  public void downloadPersonalInfo(Context context) {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      LogUtil.warn(TAG, "下载个人信息");
      // No request body is sent; ProfileFetchCallback handles the response using the caller's
      // context. Offline, this does nothing.
      networkClient.request("https://api.fitness-cloud.example/v1/data/personal", null,
              "GET", 101, new ProfileFetchCallback(this, context));
    }
  }

  /**
   * 查询已经绑定的设备
   */
  final void queryPairedDevice(Context context) {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      LogUtil.warn(TAG, "查询绑定的设备 : " + "https://api.fitness-cloud.example/v1/pairing/paired");
      // Unlike downloadPersonalInfo, this call reports an offline state with an error dialog.
      HttpRequester.getInstance().request("https://api.fitness-cloud.example/v1/pairing/paired", null,
              "GET", 101, new DeviceBindCallback(this, context));
    } else {
      showStatus(context, typeError, context.getString(R.string.s_public_networkerror));
    }
  }

  /**
   * 上传用户个人信息
   *
   * @param context       上下文
   * @param callBack      回调
   * @param firstName     名
   * @param lastName      姓
   * @param gender        性别 0-男 1-女
   * @param year          年
   * @param month         月
   * @param day           日
   * @param paramHeight   身高整数位
   * @param paramHeightD  身高小数位
   * @param paramWeight   体重整数位
   * @param paramWeightD  体重小数位
   * @param unit   单位 0-imperial 1-metrics
   */
  public void uploadPersonalInfo(final Context context, final String firstName, final String lastName,
                                 final int gender, final int year, final int month, final int day,
                                 final int paramWeight, final int paramWeightD,
                                 final int paramHeight, final int paramHeightD, final int unit,
                                 String country, final NetCallback callBack) {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      try {
        showStatus(context, typeProgress, context.getString(R.string.s_public_syncing));
        // The tenths values are integers in cm and kg times ten and go only to
        // UserInfoUploadCallback; the request body instead carries the values in the user's own
        // unit.
        float weight;
        int heightTenths;
        int weightTenths;
        if (unit == 0) {
          // For imperial input, height goes through a feet.inches string to centimetres and weight
          // goes from pounds to kilograms, each then scaled by ten and truncated.
          float heightCm = PropertiesStore.getInstance().feetInchesToCm(paramHeight + "." + paramHeightD);
          heightTenths = (int) (10 * heightCm);
          weight = paramWeight + paramWeightD / 10.0f;
          weight = PropertiesStore.getInstance().poundsToKg(weight, true);
          weightTenths = (int) (10 * weight);
        } else {
          // For metric input, the fractional argument is taken as a single tenths digit, so 170
          // and 5 give 1705, and 65 and 3 give 653; a fractional value above 9 would spill into
          // the integer part.
          heightTenths = paramHeight * 10 + paramHeightD;
          weightTenths = paramWeight * 10 + paramWeightD;
        }
        LogUtil.infoClass(TAG, "tempHeight=" + heightTenths + "/tempWeight=" + weightTenths);
        String metrics = unit == 0 ? "IMPERIAL" : "METRIC";
        String heightStr;
        if (unit == 0) {
          // The imperial height string is total inches, for example 5 feet 9 gives "69"; metric
          // keeps the form "170.5".
          heightStr = "" + (paramHeight * 12 + paramHeightD);
        } else {
          heightStr = paramHeight + "." + paramHeightD;
        }
        //json data
        String weightStr = paramWeight + "." + paramWeightD;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gender", "" + (gender == 0 ? "MALE" : "FEMALE"));
        jsonObject.put("city", "");
        jsonObject.put("country", country);
        jsonObject.put("aboutMe", "");
        jsonObject.put("nickname", "");
        // Month and day are not zero-padded, so 1990, 3, 7 gives "1990-3-7".
        jsonObject.put("dateOfBirth", "" + year + "-" + month + "-" + day);
        jsonObject.put("height", heightStr);
        jsonObject.put("heightUnit", metrics);
        jsonObject.put("weight", weightStr);
        jsonObject.put("weightUnit", metrics);
        jsonObject.put("state", "");
        JSONObject jsonObjectRoot = new JSONObject();
        jsonObjectRoot.put("data", jsonObject);
        // The root object, with its data member, is handed to SyncDateStore's buildDeviceInfoJson
        // before sending.
        SyncDateStore.getInstance().buildDeviceInfoJson(jsonObjectRoot, false);

        LogUtil.warn(TAG, "上传个人信息");
        // UserInfoUploadCallback receives the names, the date and the converted tenths, plus the
        // caller's NetCallback.
        networkClient.request("https://api.fitness-cloud.example/v1/data/personal", jsonObjectRoot, "POST", 101
            , new UserInfoUploadCallback(this, unit, firstName, lastName,
              gender, year, month, day, heightTenths, weightTenths, country, context, callBack));

      } catch (Exception e) {
      }
    } else {
      showStatus(context, typeError, context.getString(R.string.s_public_networkerror));
    }
  }


  /**
   * 修改账号密码
   */
  public void changePassword(final Context context, String oldPsw, final String newPsw) {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      try {
        LogUtil.warn(TAG, "修改密码");
        showStatus(context, typeProgress, context.getString(R.string.s_public_syncing));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("old_password", oldPsw);
        jsonObject.put("new_password", newPsw);
        String url = "https://api.fitness-cloud.example/v1/account/accountid/password";
        String accountId = (String) SharedPrefs.get("account_id", 1);
        // The literal "accountid" in the URL template is a placeholder, replaced by the stored
        // account id.
        url = url.replace("accountid", accountId);
        // The new password is passed to ChangePasswordCallback, which stores it only after the
        // server accepts the change.
        networkClient.request(url, jsonObject, "PUT", 100, new ChangePasswordCallback(this, newPsw, context));
      } catch (Exception e) {
      }
    } else {
      showStatus(context, typeError, context.getString(R.string.s_public_networkerror));
    }
  }

  /**
   * 忘记密码
   */
  public void resetPassword(final Context context, String email) {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      LogUtil.warn(TAG, "忘记密码");
      showStatus(context, typeProgress, context.getString(R.string.s_public_syncing));

      // No body is sent; the email is appended as the last path segment.
      String url = "https://api.fitness-cloud.example/v1/account/password/reset/" + email;
      networkClient.request(url, null, "GET", 100, new ResetPasswordCallback(this, context));
    } else {
      showStatus(context, typeError, context.getString(R.string.s_public_networkerror));
    }
  }

  /**
   * 下载用户头像
   */
  public void downloadAvatar() {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      // This request only fetches the avatar's path; AvatarPathCallback then requests the image
      // itself.
      networkClient.request("https://api.fitness-cloud.example/v1/data/personal/avatar", null, "GET", 101, new AvatarPathCallback(this));
    }
  }

  /**
   * 上传用户头像
   */
  public void uploadAvatar() {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      // Every call starts the same AvatarUploader instance on a new thread, so overlapping calls
      // run it concurrently.
      new Thread(uploadTask).start();
    }
  }

  /**
   * 刷新令牌
   */
  public void refreshToken() {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      // Called by ProfileUpdateCallback after a successful profile update; TokenFetchCallback
      // handles the new token.
      HttpRequester.getInstance().request("https://api.fitness-cloud.example/v1/jwt/refresh", null, "GET", 101, new TokenFetchCallback(this));
    }
  }

  /**
   * 重新发送确认邮件
   */
  public void resendValidateEmail(Context context, NetCallback netCallback) {
    if (HttpRequester.getInstance().isNetworkAvailable()) {
      HttpRequester.getInstance().request("https://api.fitness-cloud.example/v1/jwt/validate/resend", null, "GET", 101, new EmailVerifyCallback(this, netCallback, context));
    } else {
      // Offline, the caller is told of the failure at once through
      // onNetFinalResultCallBack(false), and no request is made.
      netCallback.onNetFinalResultCallBack(false);
    }
  }
}
