/*
 * Shows the outcome of a watch pairing attempt, which arrives as the "pairResult" flag in the page
 * bundle, and on success starts a firmware update check. onResume reads the flag and calls
 * showResultView. That method sets the artwork, the failure text and the button label, and
 * forwards missed calls. It then either runs checkFirmwareVersionToUpdate at once or schedules the
 * waitForCheckFirmware poll. The poll rereads the upgrade state once a second through
 * getBindUpdateType until the state leaves 0 and 3 or ten runs pass. The same flag decides where
 * the button and back navigation lead.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.service.MessagePushNewService;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;

/**
 * 绑定结果页面
 */
public class SettingConnPairBluetoothResultUI extends BaseUI {

    private ImageView iv_setting_conn_pair_result_icon;
    private ImageView iv_setting_conn_pair_result_img;
    private ImageView iv_setting_conn_pair_result_text;
    private TextView tv_setting_conn_pair_result_faild_text;
    private TextView tv_setting_conn_pair_result_next;
    static final Class TAG = SettingConnPairBluetoothResultUI.class;
    /**
     * Last result read from the bundle; onClick and goBack route on it, so it must be set by
     * onResume before either can send the user to the right page.
     */
    private boolean isSuccessResult = false;
    /**
     * Upgrade state copied from AppConfig for the selected device type; it stays 0 until
     * showResultView or getBindUpdateType assigns it, and only the value 2 makes
     * checkFirmwareVersionToUpdate show the forced update dialog.
     */
    private int bindUpdateType = 0;

    public SettingConnPairBluetoothResultUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_CONNECT_PAIR_RESULT;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_pair_result, null);
        iv_setting_conn_pair_result_img = (ImageView) findViewById(R.id.iv_setting_conn_pair_result_img);
        iv_setting_conn_pair_result_icon = (ImageView) findViewById(R.id.iv_setting_conn_pair_result_icon);
        iv_setting_conn_pair_result_text = (ImageView) findViewById(R.id.iv_setting_conn_pair_result_text);
        tv_setting_conn_pair_result_faild_text = (TextView) findViewById(R.id.tv_setting_conn_pair_result_faild_text);
        tv_setting_conn_pair_result_next = (TextView) findViewById(R.id.tv_setting_conn_pair_result_next);

    }

    @Override
    public void setListener() {
        tv_setting_conn_pair_result_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_conn_pair_result_next:
                // Success continues with the setup tips, while failure returns to device search
                // for another attempt.
                if (isSuccessResult) {
                    PageManager.getInstance().openPage(SettingConnStep2Tip.class);
                } else {
                    PageManager.getInstance().openPage(SettingConnFindDeviceUI.class);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        // Resets the poll counter so a poll started by this showing counts its ten runs from zero.
        timeCount = 0;
        Bundle bundle = this.bundle;
        // Without a bundle the page keeps its previous views and result, and the progress dialog
        // is left as it is.
        if (bundle != null) {
            isSuccessResult = bundle.getBoolean("pairResult");
            showResultView(isSuccessResult);
            DialogUtil.dismissProgress();
        }
    }

    /**
     * Builds the failure text as tip1, " ZeWatch", a superscript model suffix and tip2, then picks
     * success or failure artwork. Only "ZeWatch4" and "ZeWatch4 HR" set the image and suffix; any
     * other type leaves the image unchanged and appends no suffix.
     */
    private synchronized void showResultView(boolean isSuccessResult) {
        // setText replaces the whole text, so repeated calls do not pile up the suffix and tip2
        // appended below.
        tv_setting_conn_pair_result_faild_text.setText(context.getString(R.string.s_setting_conn_pair_faild_text_tip1) + " ZeWatch");
        Spanned spanned = null;
        switch (AppConfig.selectedDeviceType) {
            case "ZeWatch4":
                bindUpdateType = AppConfig.zeWatch4UpgradeState;
                spanned = MiscUtils.superscriptHtml("4");
                iv_setting_conn_pair_result_img.setImageResource(isSuccessResult ? R.mipmap.setting_connect_pair_result_zewatch4_success : R.mipmap.setting_connect_pair_result_zewatch4_faild);
                break;
            case "ZeWatch4 HR":
                bindUpdateType = AppConfig.zeWatch4HrUpgradeState;
                spanned = MiscUtils.superscriptHtml("4HR");
                iv_setting_conn_pair_result_img.setImageResource(isSuccessResult ? R.mipmap.setting_connect_pair_result_zewatch4hr_success : R.mipmap.setting_connect_pair_result_zewatch4hr_faild);
                break;
        }
        if (spanned != null) {
            tv_setting_conn_pair_result_faild_text.append(spanned);
        }
        tv_setting_conn_pair_result_faild_text.append(" " + context.getString(R.string.s_setting_conn_pair_faild_text_tip2));
        iv_setting_conn_pair_result_icon.setBackgroundResource(isSuccessResult ? R.mipmap.setting_connect_pair_result_success_icon : R.mipmap.setting_connect_pair_result_faild_icon);
        iv_setting_conn_pair_result_text.setBackgroundResource(isSuccessResult ? R.mipmap.setting_connect_pair_result_success_text : R.mipmap.setting_connect_pair_result_faild_text);
        // The failure explanation is hidden on success, and the button reads start now or try
        // again to match the routing in onClick.
        tv_setting_conn_pair_result_faild_text.setVisibility(isSuccessResult ? View.GONE : View.VISIBLE);
        tv_setting_conn_pair_result_next.setText(isSuccessResult ? R.string.s_public_start_now : R.string.s_public_try_again);
        LogUtil.infoClass(TAG, "bindUpdateType : " + bindUpdateType);
        if (isSuccessResult) {
            // Missed calls are forwarded only after a successful pairing and only when at least
            // one exists.
            if (MessagePushNewService.countMissedCalls(getContext()) > 0) {//有通知，获取通知
                new MessagePushNewService().sendMissedCalls(getContext());
            }
            // Any state other than 0 or 3 is checked at once; for 0 or 3 the delayed poll takes
            // over and waits for AppConfig to report a different state.
            if (bindUpdateType != 0 && bindUpdateType != 3) {
                checkFirmwareVersionToUpdate();
            } else {
                // The handler is created lazily and reused both by the poll and by the
                // removeCallbacks in checkFirmwareVersionToUpdate.
                if (mHandler == null) mHandler = new Handler();
                mHandler.postDelayed(waitForCheckFirmware, 1000);
            }
        }
    }

    /**
     * Counts poll runs; reset in onResume and whenever the poll ends by either branch.
     */
    int timeCount = 0;
    private final int TIMEOUT = 10;

    /**
     * Each run happens one second after it was posted and reposts itself while the state stays 0
     * or 3: timeCount goes 1, 2 and so on, and at the run where it reaches 10 the poll stops about
     * ten seconds after the first post, dismissing the progress dialog without any version check.
     */
    Runnable waitForCheckFirmware = new Runnable() {
        @Override
        public void run() {
            // The state is read afresh from AppConfig on every run, so a change made elsewhere
            // during the wait ends the poll at the next run.
            if (getBindUpdateType() == 0 || getBindUpdateType() == 3) {
                if (++timeCount < TIMEOUT) {
                    mHandler.postDelayed(waitForCheckFirmware, 1000);
                } else {
                    DialogUtil.dismissProgress();
                    timeCount = 0;
                }
            } else {
                DialogUtil.dismissProgress();
                checkFirmwareVersionToUpdate();
                timeCount = 0;
            }
        }
    };

    /**
     * Compares the stored device version with AppConfig.serverFirmwareVersion as plain strings. If the stored
     * value holds "N" and "K", only the Nordic part between them is compared (the server's version
     * has no letter); otherwise the whole value is.
     */
    final void checkFirmwareVersionToUpdate() {
        // SettingConnPairUI saves this key when its bind-start reply carries a firmware version.
        String deviceVersion = (String) SharedPrefs.get("device_version", 1);
        LogUtil.infoClass(TAG, "服务器版本:" + AppConfig.serverFirmwareVersion + " 本地版本:" + deviceVersion);
        if (deviceVersion.contains("N") && deviceVersion.contains("K"))
            deviceVersion = deviceVersion.substring(deviceVersion.indexOf("N") + 1, deviceVersion.indexOf("K"));
        // compareTo is lexicographic, so "1.10" sorts below "1.9"; an update is offered only when
        // the first string sorts strictly higher.
        if (!TextUtils.isEmpty(AppConfig.serverFirmwareVersion) && !TextUtils.isEmpty(deviceVersion) && AppConfig.serverFirmwareVersion.compareTo(deviceVersion) > 0) {
            // The flag is set for any newer server version, whatever the state; only state 2 also
            // raises a dialog here.
            AppConfig.isUpdateFirmware = true;
            // Stops any pending poll so the check cannot run twice; without a handler none was posted.
            if (mHandler != null) mHandler.removeCallbacks(waitForCheckFirmware);
            if (bindUpdateType == 2)//强制升级
                DialogUtil.showForceUpdateDialog(AppConfig.activeUI.getContext(), new DialogUtil.OkCallback() {
                    @Override
                    public void onClickOK() {
                        LogUtil.infoClass(TAG, "强制升级框,点击ok进行升级");
                        PageManager.getInstance().openPage(SettingDFUUpdatingUI.class);
                    }
                });
        }
    }

    /**
     * Rereads the upgrade state for the selected type into bindUpdateType and returns it. Unlike
     * showResultView it also covers "ZeCircle2", and any other type returns the previous value
     * unchanged.
     */
    final int getBindUpdateType() {
        switch (AppConfig.selectedDeviceType) {
            case "ZeWatch4":
                bindUpdateType = AppConfig.zeWatch4UpgradeState;
                break;
            case "ZeWatch4 HR":
                bindUpdateType = AppConfig.zeWatch4HrUpgradeState;//升级状态
                break;
            case "ZeCircle2":
                bindUpdateType = AppConfig.zeCircle2UpgradeState;
                break;
        }
        return bindUpdateType;
    }

    @Override
    public void goBack() {
        // On failure back matches the button, but on success it skips the remaining tips and opens
        // ActivityUI.
        if (isSuccessResult) {
            PageManager.getInstance().openPage(ActivityUI.class);
        } else {
            PageManager.getInstance().openPage(SettingConnFindDeviceUI.class);
        }
    }

}
