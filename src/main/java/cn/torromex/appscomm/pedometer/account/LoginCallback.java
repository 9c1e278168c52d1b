/*
 * Handles the login reply. On code 0 it decodes the account fields from the token. An unvalidated
 * email stops at a verification prompt. For a validated account it wipes local data if a different
 * account logs in, saves credentials and names to SharedPrefs, and starts the personal-info
 * download through AccountManager. Failures are shown as an error status.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.db.DailySummary;
import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.db.SportCacheDao;
import cn.torromex.appscomm.pedometer.db.SportDao;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.io.File;

import org.json.JSONObject;

/**
 * 登录任务
 */
class LoginCallback extends NetCallback {

    final AccountManager manager;
    final Context context;
    final String email;
    final String password;

    LoginCallback(AccountManager instance, Context context, String email, String password) {
        this.manager = instance;
        this.context = context;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String response) {
        try {
            // Parsing happens before the code check, so a non-JSON error body, even with code 403,
            // ends in the catch and shows the generic failure text.
            JSONObject object = new JSONObject(response);
            if (code == 0)
            {
                String token = object.getString("token");
                LogUtil.info(AccountManager.TAG, "登录token获取");
                // With an empty token nothing is stored and no status is shown.
                if (!TextUtils.isEmpty(token)) // token有效
                {
                    // The token's second dot-separated segment is URL-safe Base64 decoded into
                    // JSON. Its "context" field is itself a JSON string holding email_validated
                    // and the names, and "sub" on the outer object is the account id. A token with
                    // fewer than two segments throws and shows the generic failure.
                    String payload = token.split("\\.")[1];
                    String body = new String(Base64.decode(payload, Base64.URL_SAFE));
                    JSONObject accountObj = new JSONObject(body);
                    JSONObject content = new JSONObject(accountObj.getString("context"));
                    boolean isEmailValidated = content.getBoolean("email_validated");
                    LogUtil.error(AccountManager.TAG, "email_validated=" + isEmailValidated);
                    // An unvalidated account keeps only the token. The active UI's handler gets
                    // message 15, and the method returns before account_id, credentials or
                    // auto_login are written.
                    if (!isEmailValidated) {
                        LogUtil.info(AccountManager.TAG, "请先验证邮箱!");
                        // 邮箱还未激活
                        manager.showStatus(context, AccountManager.typeDismiss, "");
                        //保存token
                        SharedPrefs.put("token", "Bearer " + token);
                        // 插入一条校验邮件激活信息
                        if (AppConfig.activeUI.getHandler() != null) {
                            LogUtil.info(AccountManager.TAG, "告诉当前UI有邮箱验证");
                            AppConfig.activeUI.getHandler().sendEmptyMessage(15);
                        }

                        return;
                    }

                    String firstName = content.getString("first_name");
                    String lastName = content.getString("last_name");
                    String accountId = accountObj.getString("sub");
                    // The new id is compared with the one saved by the previous login; an empty
                    // previous id, as on a first login, skips the wipe.
                    String preAccountId = (String) SharedPrefs.get("account_id", 1);
                    // 如果用户切换了账户，就该在成功登录之前将DB和缓存都清空
                    if (!TextUtils.isEmpty(preAccountId) && !preAccountId.equals(accountId)) {
                        LogUtil.info(AccountManager.TAG, "两次登录的账户不同");
                        SleepDB.getInstance().deleteAll();
                        SportDao.getInstance().deleteAll();
                        HeartRateDB.getInstance().deleteAll();
                        SportCacheDao.getInstance().deleteAll();
                        // 本地的日常活动累计数据也清空
                        new DailySummary(context).deleteAll();
                        // sp_is_already_experience is read before SharedPrefs.clear() and written
                        // back after initDefaults(), otherwise the clear would lose it. A missing
                        // or non-Boolean value falls back to false through the catch.
                        boolean isAlreadyExperience = false;
                        try {
                            isAlreadyExperience = (Boolean) SharedPrefs.get("sp_is_already_experience", 4);
                        } catch (Exception ignore) {
                        }
                        // When an app update is available the flag is forced to false and
                        // sp_last_experience_time restarts from now.
                        if(MiscUtils.isAppUpdateAvailable())
                            isAlreadyExperience = false;
                        LogUtil.error(AccountManager.TAG,"isAlreadyExperience="+isAlreadyExperience);
                        SharedPrefs.clear();
                        SharedPrefs.initDefaults();
                        SharedPrefs.put("sp_is_already_experience", isAlreadyExperience);
                        if(MiscUtils.isAppUpdateAvailable())
                            SharedPrefs.put("sp_last_experience_time", System.currentTimeMillis());//如果检测到新版本，就直接体验时间重新计时

                    }
                    //已经登录进来，删除固件
                    MiscUtils.clearFirmwareDir();
                    // The listing is used only for the log line.
                    File[] files = AppConfig.filesDir.listFiles();
                    LogUtil.info(AccountManager.TAG,"length: "+files.length);
                    // 保存token
                    SharedPrefs.put("token", "Bearer " + token);
                    // These keys are written after any clear() above, so the wipe never removes
                    // the new login's values.
                    SharedPrefs.put("email", email);
                    SharedPrefs.put("password", password);
                    // 获取account_id
                    SharedPrefs.put("account_id", accountId);
                    // 记录自动登录标识
                    SharedPrefs.put("auto_login", true);
                    SharedPrefs.put("third_party_login", false);
                    SharedPrefs.put("first_name", firstName);
                    SharedPrefs.put("last_name", lastName);
                    try {
                        // A failure reading the package version is ignored, and
                        // sp_last_software_version_code keeps its old value.
                        SharedPrefs.put("sp_last_software_version_code",
                                GlobalApp.getInstance().getPackageManager()
                                        .getPackageInfo(GlobalApp.getInstance().getPackageName(), 0).versionCode);
                    }catch (Exception e){}
                    // 登录成功设定用户标识收集数据
                    com.tencent.bugly.crashreport.CrashReport.putUserData(context, "UserInfo", "After Login : " + email);
                    // The crash-report library receives the email as both user id and user data.
                    com.tencent.bugly.crashreport.CrashReport.setUserId(email);
                    // 登录成功
                    LogUtil.info(AccountManager.TAG, "登录成功...");
                    // The profile download starts only after the token and account_id have been
                    // saved.
                    manager.downloadPersonalInfo(context);
                }
            } else {
                // A 403 maps to the wrong-credentials message; any other non-zero code gets the
                // generic failure text.
                String emsg = code == 403 ? context.getString(R.string.s_login_username_password_wrong) : context.getString(R.string.s_public_failed);
                manager.showStatus(context, AccountManager.typeError, emsg);
            }
        } catch (Exception e) {
            manager.showStatus(context, AccountManager.typeError, context.getString(R.string.s_public_failed));
        }
    }
}
