/*
 * Screen with one switch. init inflates and labels it, and setListener sends its clicks to
 * onClick. Each onResume sets the switch from the stored value. A click writes the new state
 * straight to SharedPrefs, with no server call; back returns to SettingUI.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;

/**
 * 设置－高级设置UI: the auto-sync switch, kept in "auto_sync", which the activity page's sync
 * timer reads every minute.
 */
public class SettingAdvancedSettingsUI extends BaseUI {
    private final static Class TAG = SettingAdvancedSettingsUI.class;
    /**
     * Tag of the switch view; onClick ignores any view whose tag is not this Integer.
     */
    private final int ADVANCED_AUTO_SYNC = 0;
    private ListViewItem clv_setting_advancedSettings_autoSync;

    public SettingAdvancedSettingsUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_ADVANCED_SETTINGS;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_advanced_settings, null);
        clv_setting_advancedSettings_autoSync = (ListViewItem) findViewById(R.id.clv_setting_advancedSettings_autoSync);
        clv_setting_advancedSettings_autoSync.setTextLeftView(true, R.string.s_setting_auto_sync);
    }

    private void initData() {
        // 4: read the value as a boolean
        clv_setting_advancedSettings_autoSync.setSwitchViewAndChecked(true, (boolean) SharedPrefs.get("auto_sync", 4));
    }

    @Override
    public void setListener() {
        clv_setting_advancedSettings_autoSync.setToggleButtonIdByTag(ADVANCED_AUTO_SYNC).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer && (Integer) tag == ADVANCED_AUTO_SYNC) {
            // The switch's own checked state is stored as it is, so the store follows the switch.
            boolean autoSync = clv_setting_advancedSettings_autoSync.getSwitchChecked();
            LogUtil.infoClass(TAG, "开关:自动同步 " + autoSync);
            SharedPrefs.put("auto_sync", autoSync);
        }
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
