/*
 * Shows the help page: app version, watch serial number and firmware version, plus rows that open
 * user guides, common questions, terms and a support request form in the browser. On each resume,
 * initData fills the labels from SharedPrefs and, if a device is bound, queries its firmware
 * version. The reply arrives in onBluetoothSuccessCallBack, which caches the new version and
 * rewrites the firmware row. Clicks are routed by view ID in onClick.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;

/**
 * 设置->帮助
 */
public class SettingHelpUI
        extends BaseUI
{
    /**
     * 日志TAG
     */
    private static final Class TAG = SettingHelpUI.class;
    private ListViewItem clv_setting_help_download_guide;
    private ListViewItem clv_setting_help_questions;
    private ListViewItem clv_setting_help_term_service;
    private ListViewItem clv_setting_help_support;
    private TextView tv_setting_help_sn;
    private TextView tv_setting_help_version;
    private String watchID;
    private ListViewItem clv_setting_help_firmware_version;

    public SettingHelpUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_HELP;
    }

    /**
     * Must run before setListener and initData, which use the fields assigned here.
     */
    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_help, null);
        clv_setting_help_download_guide = (ListViewItem) findViewById(R.id.clv_setting_help_download_guide);
        clv_setting_help_questions = (ListViewItem) findViewById(R.id.clv_setting_help_questions);
        clv_setting_help_term_service = (ListViewItem) findViewById(R.id.clv_setting_help_term_service);
        clv_setting_help_support = (ListViewItem) findViewById(R.id.clv_setting_help_support);
        tv_setting_help_sn = (TextView) findViewById(R.id.tv_setting_help_sn);
        tv_setting_help_version = (TextView) findViewById(R.id.tv_setting_help_version);
        clv_setting_help_firmware_version = (ListViewItem) findViewById(R.id.clv_setting_help_firmware_version);
    }

    private void initData() {
        try {
            // The try/catch keeps a failure here from stopping the rest of the page from being
            // filled.
            tv_setting_help_version.setText("KS1.3.5");
        } catch (Exception e) {
            //ignore
        }
        // second argument is the stored value type (1: string)
        watchID = (String) SharedPrefs.get("watch_ID", 1);
        // A null or empty ID shows as an empty label rather than the text null.
        tv_setting_help_sn.setText(TextUtils.isEmpty(watchID) ? "" : "" + watchID);
        String version = (String) SharedPrefs.get("device_version", 1);
        String versionText = TextUtils.isEmpty(version) ? "" : "" + version;
        // A cached version containing K is cut to the text between its first character and the
        // first K, so "V1.2K3" shows as 1.2; any other version is shown whole.
        if (versionText.contains("K")) {
            version = versionText.substring(1, versionText.indexOf("K"));
        } else {
            version = versionText;
        }
        clv_setting_help_firmware_version.setTextLeftView(true, context.getString(R.string.s_setting_help_firmware_version) + " " + version);

        // Only a bound device is queried; otherwise the cached version stays on screen.
        if (AppConfig.isDeviceBound(false)) {
            CommandSender.getInstance().queryFirmwareVersion(this);
        }
        // Runs on every resume, setting the left text size of three of the four link rows.
        clv_setting_help_term_service.setTextLeftViewSize(16);
        clv_setting_help_support.setTextLeftViewSize(16);
        clv_setting_help_download_guide.setTextLeftViewSize(16);
    }

    @Override
    public void setListener() {
        clv_setting_help_download_guide.setOnClickListener(this);
        clv_setting_help_questions.setOnClickListener(this);
        clv_setting_help_term_service.setOnClickListener(this);
        clv_setting_help_support.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clv_setting_help_download_guide:
                LogUtil.infoClass(TAG, "下载用户指导");
                // A known model opens its guide; otherwise the user picks a guide from the
                // dialog.
                if ("ZeWatch4".equals(AppConfig.deviceType)) {
                    MiscUtils.openUrlInBrowser(context, "https://www.vendor.example//media/wysiwyg/swatches/zewatch4/zewatch4-userguide.pdf");
                    return;
                } else if ("ZeWatch4 HR".equals(AppConfig.deviceType)) {
                    MiscUtils.openUrlInBrowser(context, "https://www.vendor.example//media/wysiwyg/swatches/zewatch4hr/zewatch4hr-userguide.pdf");
                    return;
                }

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Dialog item 0 opens the first model's guide, and any other item opens the
                    // second.
                    builder.setItems(R.array.s_setting_help_download_type, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = which == 0 ? "https://www.vendor.example//media/wysiwyg/swatches/zewatch4/zewatch4-userguide.pdf" : "https://www.vendor.example//media/wysiwyg/swatches/zewatch4hr/zewatch4hr-userguide.pdf";
                            MiscUtils.openUrlInBrowser(context, url);
                        }

                    });

                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.clv_setting_help_questions:
                LogUtil.infoClass(TAG, "常见问题");
                MiscUtils.openUrlInBrowser(context, "https://support.vendor.example/hc/en-us");
                break;
            case R.id.clv_setting_help_term_service:
                LogUtil.infoClass(TAG, "服务");
                LogUtil.infoClass(TAG, ">>>language:" + AppConfig.language);
                MiscUtils.openUrlInBrowser(context, MiscUtils.getTermsOrPrivacyUrl(true));
                break;
            case R.id.clv_setting_help_support:
                String lang = AppConfig.language;
                LogUtil.infoClass(TAG, "帮助支持,国家名:" + lang);
                // The language is lower-cased before comparing, so "FR" and "fr" both choose the
                // French request form, while empty or any other language gets the English one.
                MiscUtils.openUrlInBrowser(context, (!TextUtils.isEmpty(lang) && "fr".equals(lang.toLowerCase())) ? "https://support.vendor.example/hc/fr/requests/new" : "https://support.vendor.example/hc/en-us/requests/new");
                break;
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

    @Override
    public void onBluetoothSuccessCallBack(Object obj) {
        // Only device-information replies of type 3 are handled; every other reply is ignored.
        if (obj instanceof Command) {
            Command cmd = (Command) obj;
            byte mainType = cmd.getCmdType();
            // 3: device information reply
            if (mainType == 3) {
                LogUtil.infoClass(TAG, "固件版本" + DeviceStatus.firmwareVersion + "...");
                // An empty firmware version leaves both the cached value and the row unchanged.
                if (!TextUtils.isEmpty(DeviceStatus.firmwareVersion)) {
                    String version = DeviceStatus.firmwareVersion;
                    // The full string is cached before it is shortened, so initData applies the
                    // same K trimming when it reads it back.
                    SharedPrefs.put("device_version", version);
                    if (DeviceStatus.firmwareVersion.contains("K")) {
                        version = version.substring(1, version.indexOf("K"));
                    }
                    clv_setting_help_firmware_version.setTextLeftView(true, context.getString(R.string.s_setting_help_firmware_version) + " " + version);
                }
            }
        }
    }
}
