/*
 * Handles the personal-info reply after login. On code 0 it starts AccountManager's sync tasks. An
 * empty reply opens the profile editor. Otherwise it queries the paired device, converts the
 * profile JSON into the integer units kept in SharedPrefs, and starts the avatar download. A
 * non-zero code shows the generic failure status.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.PropertiesStore;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingMyProfileUI;

import org.json.JSONObject;

/**
 * 获取个人信息的回调函数
 */
class ProfileFetchCallback extends NetCallback {

    final AccountManager manager;
    final Context context;

    ProfileFetchCallback(AccountManager instance, Context context) {
        this.manager = instance;
        this.context = context;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String response) {
        if (code == 0) {
            manager.startSyncTasks();
            // 本地无数据
            if (TextUtils.isEmpty(response)) {
                // 跳转到Profile Editor界面
                manager.showStatus(context, AccountManager.typeDismiss, "");
                // Returning here skips the device query and avatar download; the sync tasks were
                // already started above.
                PageManager.getInstance().openPage(SettingMyProfileUI.class);
                return;
            }
            manager.queryPairedDevice(context);
            // 本地保存新数据并更新UI
            try {
                JSONObject result = new JSONObject(response);
                String name = result.getString("nickname");
                String gender = result.getString("gender");
                String countryCode = result.getString("country");
                String birth = result.getString("dateOfBirth");
                double height = result.getDouble("height");
                double weight = result.getDouble("weight");
                String heightUnit = result.getString("heightUnit");
                // dateOfBirth is split on "-": "1990-05-12" stores year 1990, month 5, day 12.
                String birthArr[] = birth.split("-");
                // 处理性别
                int genderValue = gender.equals("MALE") ? 0 : 1;
                // 处理Unit并转换重量
                int unit = heightUnit.equals("IMPERIAL") ? 0 : 1;
                // 身高
                int integerHeight = 0;
                // Any gender other than "MALE" becomes 1. Unit 0 is imperial and 1 is anything
                // else. Imperial height arrives in inches and is rebuilt as a feet.inches string:
                // 70 gives "5.10", which PropertiesStore converts to centimetres. Pounds are then
                // converted to kilograms.
                if (unit == 0) {
                    int inches = (int) height % 12;
                    int feet = (int) height / 12;
                    String feetInches=feet+"."+inches;
                    PropertiesStore propertyStore = PropertiesStore.getInstance();
                    float heightCm = propertyStore.feetInchesToCm(feetInches);
                    // Height is stored in tenths of a centimetre, so 175.3 cm becomes 1753; "7.10"
                    // is pinned to 2400.
                    integerHeight = (int)(heightCm * 10);
                    // 7.10 取固定值
                    if ("7.10".equals(feetInches)) {
                        integerHeight = 2400;
                    }
                    weight = propertyStore.poundsToKg((float)weight, true);
                } else {
                    // Metric height is already in centimetres and is scaled the same way, with
                    // anything finer than tenths dropped by the int cast.
                    integerHeight = (int) (height * 10);
                }
                // Weight is stored in tenths of a kilogram: 70.56 kg becomes 705.
                int integerWeight = (int) (weight * 10);
                LogUtil.info(AccountManager.TAG, "保存成功..>!!!");
                // 将后台获取的数据保存到缓存中
                SharedPrefs.put("name", name);
                SharedPrefs.put("gender", genderValue);
                // By this point name and gender are already written, so a malformed date leaves
                // them saved while the rest is skipped. Any exception is swallowed and also skips
                // downloadAvatar.
                SharedPrefs.put("birthday_year", Integer.parseInt(birthArr[0]));
                SharedPrefs.put("birthday_month", Integer.parseInt(birthArr[1]));
                SharedPrefs.put("birthday_day", Integer.parseInt(birthArr[2]));
                SharedPrefs.put("weight", integerWeight);
                SharedPrefs.put("height", integerHeight);
                SharedPrefs.put("unit", unit);
                SharedPrefs.put("country", countryCode);
                manager.downloadAvatar();
            } catch (Exception e) {
            }
        } else {
            manager.showStatus(context, AccountManager.typeError, context.getString(R.string.s_public_failed));
        }
    }
}
