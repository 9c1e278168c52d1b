/*
 * Handles the registration reply. On code 0 it wipes every local data table and resets
 * SharedPrefs, keeping only the sp_is_already_experience flag. It then stores the credentials and
 * token and decodes the token. An unvalidated email leads to a verification prompt; otherwise the
 * account id is saved and the profile editor opens. Other codes show an error status.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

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
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;

import org.json.JSONObject;

/**
 * 用户注册的回调函数
 */
class RegisterCallback extends NetCallback {

    final AccountManager manager;
    final Context context;
    final String email;
    final String password;
    final String firstName;
    final String lastName;

    RegisterCallback(AccountManager instance, Context context, String email, String password, String firstName, String lastName) {
        this.manager = instance;
        this.context = context;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String response) {
        try {
            // The response is parsed before the code check, so a non-JSON body shows the generic
            // failure text whatever the code.
            JSONObject object = new JSONObject(response);
            if (code == 0) // 注册成功
            {
                // Unlike login, the wipe runs on every successful registration without comparing
                // account ids, and it runs before the token is checked.
                SleepDB.getInstance().deleteAll();
                SportDao.getInstance().deleteAll();
                HeartRateDB.getInstance().deleteAll();
                SportCacheDao.getInstance().deleteAll();
                // 本地的日常活动累计数据也清空
                new DailySummary(context).deleteAll();

                // The flag is read before clear() and restored after initDefaults(), and an
                // unreadable value stays false. An available app update forces the flag to false
                // and restarts sp_last_experience_time.
                boolean isAlreadyExperience = false;
                try {
                    isAlreadyExperience = (Boolean) SharedPrefs.get("sp_is_already_experience", 4);
                } catch (Exception ignore) {
                }
                if(MiscUtils.isAppUpdateAvailable())
                    isAlreadyExperience = false;
                LogUtil.error(AccountManager.TAG,"isAlreadyExperience="+isAlreadyExperience);
                SharedPrefs.clear();
                SharedPrefs.initDefaults();
                SharedPrefs.put("sp_is_already_experience", isAlreadyExperience);
                if(MiscUtils.isAppUpdateAvailable())
                    SharedPrefs.put("sp_last_experience_time", System.currentTimeMillis());//如果检测到新版本，就直接体验时间重新计时

                // Everything saved from here on comes after the reset, so it survives. An empty
                // token leaves the prefs reset without opening any page.
                String token = object.getString("token");
                    if (!TextUtils.isEmpty(token)) // token有效
                    {
                        // 保存token
                        SharedPrefs.put("email", email);
                        SharedPrefs.put("password", password);
                        SharedPrefs.put("token", "Bearer " + token);
                        // 获取account_id
                        try {
                            // The second dot-separated token segment, URL-safe Base64 decoded, is
                            // JSON whose "context" string holds email_validated and whose "sub" is
                            // the account id.
                            String payload = token.split("\\.")[1];
                            String body = new String(Base64.decode(payload, Base64.URL_SAFE));
                            JSONObject accountObj = new JSONObject(body);
                            JSONObject content = new JSONObject(accountObj.getString("context"));
                            boolean isEmailValidated = content.getBoolean("email_validated");
                            LogUtil.error(AccountManager.TAG,"email_validated="+isEmailValidated);
                            // An unvalidated account stores auto_login and the names given at
                            // registration, and the active UI's handler gets message 15. The
                            // method then returns without saving account_id or opening the profile
                            // editor.
                            if (!isEmailValidated) {
                                LogUtil.info(AccountManager.TAG, "请先验证邮箱!");
                                // 记录自动登录标识
                                SharedPrefs.put("auto_login", true);
                                // 将first_name和last_name保存到缓存中
                                SharedPrefs.put("first_name", firstName);
                                SharedPrefs.put("last_name", lastName);
                                // 邮箱还未激活
                                manager.showStatus(context, AccountManager.typeDismiss, "");
                                // 插入一条校验邮件激活信息
                                if (AppConfig.activeUI.getHandler() != null) {
                                    LogUtil.info(AccountManager.TAG, "告诉当前UI有邮箱验证");
                                    AppConfig.activeUI.getHandler().sendEmptyMessage(15);
                                }

                                return;
                            }
                            // This line is reached only for a validated email. A decode or JSON
                            // failure anywhere in this block is swallowed, so the flow still
                            // continues to the profile editor, just without account_id.
                            SharedPrefs.put("account_id", accountObj.getString("sub"));
                        } catch (Exception e) {
                        }
                        // 保存成功
                        LogUtil.info(AccountManager.TAG, "注册成功...");
                        // 跳转到Profile Editor界面
                        manager.showStatus(context, AccountManager.typeDismiss, "");
                        // The status is dismissed before the profile editor is opened.
                        PageManager.getInstance().openPage(SettingMyProfileUI.class);

                    }
            } else {
                // A 409 shows the account-exists message; any other code shows the raw response
                // text as the error.
                String emsg = code == 409 ? context.getString(R.string.s_register_account_exist) : response;
                manager.showStatus(context, AccountManager.typeError, emsg);
            }
        } catch (Exception e) {
            manager.showStatus(context, AccountManager.typeError, context.getString(R.string.s_public_failed));
        }
    }
}
