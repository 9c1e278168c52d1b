/*
 * Shows the outcome of a firmware or language upgrade that the updating page passes in. onResume
 * reads dfuResult from the bundle and updates the upgrade flags in AppConfig and SharedPrefs.
 * showResultView then picks the images and button text, stores the server version on success, may
 * clear the local firmware files, and shuts down CommandSender. Next rebinds Bluetooth, closes the
 * upgrade link and opens settings; back only opens settings.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.FirmwareUpgradeManager;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

/**
 * DFU升级结果页面
 */
public class SettingDFUResultUI extends BaseUI {

    /**
     * Set only from the bundle in onResume, and stays false until a bundle arrives.
     */
    private boolean dfuResult;
    private ImageView iv_setting_dfu_result_img, iv_setting_dfu_result_icon, iv_setting_dfu_result_text;
    private TextView tv_setting_dfu_result_next;

    public SettingDFUResultUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_DFU_RESULT;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_dfu_result, null);
        iv_setting_dfu_result_img = (ImageView) findViewById(R.id.iv_setting_dfu_result_img);
        iv_setting_dfu_result_icon = (ImageView) findViewById(R.id.iv_setting_dfu_result_icon);
        iv_setting_dfu_result_text = (ImageView) findViewById(R.id.iv_setting_dfu_result_text);
        tv_setting_dfu_result_next = (TextView) findViewById(R.id.tv_setting_dfu_result_next);
    }

    private void showResultView() {
        // Both branches pick the same pair of images, so the picture depends only on dfuResult.
        switch (AppConfig.deviceType) {
            case "ZeCircle2":
                iv_setting_dfu_result_img.setImageResource(
                        dfuResult ? R.mipmap.setting_dfu_result_success_zewatch4 :
                                R.mipmap.setting_dfu_result_faild_zewatch4
                );
                break;
            default:
                iv_setting_dfu_result_img.setImageResource(
                        dfuResult ? R.mipmap.setting_dfu_result_success_zewatch4: R.mipmap.setting_dfu_result_faild_zewatch4
                );
                break;
        }
        // 显示对应结果的图片
        iv_setting_dfu_result_text.setBackgroundResource(
                dfuResult ? R.mipmap.setting_dfu_result_success_text : R.mipmap.setting_dfu_result_faild_text
        );

        // 下一步按钮实际代表的功能
        tv_setting_dfu_result_next.setText(
                dfuResult ? R.string.s_public_start_now : R.string.s_public_try_again
        );


        //同步版本号
        if (dfuResult) {
            // The stored device version is overwritten only when a server version is known;
            // otherwise the old value stays.
            if (!TextUtils.isEmpty(AppConfig.serverFirmwareVersion)) {
                LogUtil.infoClass(SettingDFUResultUI.class, "升级成功,把版本号修改为服务器的版本号...!!!");
                SharedPrefs.put("device_version", AppConfig.serverFirmwareVersion);
            }

            //清除本地bin
            if (!AppConfig.isUpdateLanguage && !AppConfig.isUpdateFirmware) {
                MiscUtils.clearFirmwareDir();
            }
        }

        // This runs on both outcomes: it stops the sender, empties its queue and drops its
        // callback, so the updating page stops receiving its callbacks.
        CommandSender.getInstance().stop();
        CommandSender.getInstance().clearCommands();
        CommandSender.getInstance().setCallback(null);
    }

    @Override
    public void setListener() {
        tv_setting_dfu_result_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_dfu_result_next:
                // 点击下一步按钮
                BluetoothUtil.getInstance().bind();
                FirmwareUpgradeManager.getInstance().disconnect();
                PageManager.getInstance().openPage(SettingUI.class);
                break;
        }
    }

    @Override
    public void goBack() {
        // 返回
        PageManager.getInstance().openPage(SettingUI.class);
    }

    @Override
    public void onResume() {
        // Without a bundle, dfuResult and the flags stay as they were and the view is not
        // refreshed.
        if (bundle != null) {
            dfuResult = bundle.getBoolean("dfuResult");
                // The language flag is checked first, so when both flags are set only the language
                // upgrade is updated. On failure the flag is kept true, so the upgrade is still
                // marked as pending.
                if (AppConfig.isUpdateLanguage) {
                    if (dfuResult){
                        AppConfig.isUpdateLanguage = false;
                        SharedPrefs.put("sp_dfu_isupdating", false);
                    }else {
                        AppConfig.isUpdateLanguage = true;
                    }
                } else if (AppConfig.isUpdateFirmware) {
                    // Success clears the stored updating flag, resets dfuProgress to 0 and clears
                    // isUpdateFirmware; failure keeps isUpdateFirmware true.
                    if (dfuResult){
                        SharedPrefs.put("sp_dfu_isupdating", false);
                        AppConfig.dfuProgress = 0;
                        AppConfig.isUpdateFirmware = false;
                    }else {
                        AppConfig.isUpdateFirmware = true;
                    }
                }
            showResultView();
        }
    }
}
