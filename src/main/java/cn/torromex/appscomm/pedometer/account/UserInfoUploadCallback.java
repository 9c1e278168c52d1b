/*
 * Holds a profile the user submitted. Once the server accepts it with code 0, it writes each value
 * to SharedPrefs, dismisses the progress status, shows a success toast and tells the caller
 * through onNetFinalResultCallBack(true). A non-zero code only shows the failure message: nothing
 * is stored locally and the caller's callback is not called.
 */
package cn.torromex.appscomm.pedometer.account;

import android.content.Context;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

class UserInfoUploadCallback extends NetCallback {

    final AccountManager manager;
    final int unit;
    final String firstName;
    final String lastName;
    final int gender;
    final int birthYear;
    final int birthMonth;
    final int birthDay;
    final int height;
    final int weight;
    final String country;
    final Context context;
    final NetCallback callback;

    /**
     * The profile is captured here, so what gets saved is exactly what was passed to this
     * constructor, and nothing is read back from the response.
     */
    UserInfoUploadCallback(AccountManager manager, int unit, String firstName, String lastName, int gender, int birthYear, int birthMonth, int birthDay, int height, int weight, String country, Context context, NetCallback callback) {
        this.manager = manager;
        this.unit = unit;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
        this.height = height;
        this.weight = weight;
        this.country = country;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String dataJsonStr) {
        if (code == 0) {
            LogUtil.info(AccountManager.TAG, "unit : " + unit);
            // The full name is the first and last name joined by one space, and it is stored
            // alongside each part.
            SharedPrefs.put("name", firstName + " " + lastName);
            SharedPrefs.put("first_name", firstName);
            SharedPrefs.put("last_name", lastName);
            SharedPrefs.put("gender", gender);
            SharedPrefs.put("birthday_year", birthYear);
            SharedPrefs.put("birthday_month", birthMonth);
            SharedPrefs.put("birthday_day", birthDay);
            SharedPrefs.put("height", height);
            SharedPrefs.put("weight", weight);
            SharedPrefs.put("unit", unit);
            SharedPrefs.put("country", country);

            manager.showStatus(context, AccountManager.typeDismiss, "");
            manager.showStatus(context, AccountManager.typeToast, context.getString(R.string.s_public_successful));
            // callback is used without a null check, so the success path needs a non-null
            // callback.
            callback.onNetFinalResultCallBack(true);
        } else {
            manager.showStatus(context, AccountManager.typeError, context.getString(R.string.s_public_failed));
        }
    }
}
