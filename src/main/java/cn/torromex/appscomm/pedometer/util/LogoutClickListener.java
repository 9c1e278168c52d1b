/*
 * On the logout dialog's positive button, this turns off auto login and the firmware-update flag
 * and stops requests and command sending. It then clears the page stack and opens the login page.
 */
package cn.torromex.appscomm.pedometer.util;

import android.content.DialogInterface;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;

final class LogoutClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPrefs.put("auto_login", false);
        AppConfig.isUpdateFirmware = false;
        // get returns null for a missing password, and TextUtils.isEmpty treats that as empty, so
        // the email is blanked.
        if (TextUtils.isEmpty((String) SharedPrefs.get("password", 1))) {
            SharedPrefs.put("email", "");
        }

        HttpRequester.getInstance().cancelAll();
        CommandSender.getInstance().stop();
        PageManager.getInstance().clearPages();
        PageManager.getInstance().openPage(LoginUI.class);
    }
}
