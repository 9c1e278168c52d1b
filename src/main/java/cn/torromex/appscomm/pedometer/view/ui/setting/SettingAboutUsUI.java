/*
 * Screen that shows the installed app's version name, read afresh on each onResume; back returns
 * to SettingUI.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

/**
 * 设置－关于我们UI: shows the app's version.
 */
public class SettingAboutUsUI extends BaseUI {
    private final static Class TAG = SettingAboutUsUI.class;
    private TextView tv_setting_about_us_version;

    public SettingAboutUsUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_ABOUT_US;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_about_us, null);
        tv_setting_about_us_version = (TextView) findViewById(R.id.tv_setting_about_us_version);
    }

    private void initData() {
        // Stays empty when the package lookup throws; the error is only logged.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.error(TAG, "版本号获取失败:" + e);
        }
        // A null versionName is shown as empty text.
        tv_setting_about_us_version.setText(versionName == null ? "" : versionName);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }
}
