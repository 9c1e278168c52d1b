/*
 * Runs the over-the-air upgrade screen and passes its outcome to SettingDFUResultUI. initData runs
 * on each resume and after the enable-Bluetooth prompt: it checks GPS and Bluetooth, clears queued
 * commands, registers this page with CommandSender and FirmwareUpgradeManager, and starts a
 * 30-second check. Progress arrives through the UpgradeListener callbacks. Bluetooth callbacks for
 * command type 14 mark the upgrade as running or, on the third failure, end it. upgradeResult
 * closes the link and shows the result page, and onPause cancels the pending check.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.UpgradeListener;
import cn.torromex.appscomm.pedometer.bluetooth.FirmwareUpgradeManager;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * DFU升级中页面
 */
public class SettingDFUUpdatingUI extends BaseUI implements UpgradeListener {

    /**
     * Class object passed to LogUtil as the log tag.
     */
    static final Class TAG = SettingDFUUpdatingUI.class;
    /**
     * Request code that onActivityResult uses to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1000;


    private ImageView iv_setting_dfu_updating_img;
    ProgressBar pb_setting_dfu_updating;


    /**
     * Becomes true when the device reports a maximum or accepts command 14; while it is true,
     * goBack does nothing.
     */
    private boolean isUpdating = false;

    /**
     * Counts failed type-14 callbacks; it is reset when one succeeds and on pause.
     */
    private int count = 0;


    public SettingDFUUpdatingUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_DFU_UPDATING;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_dfu_updating, null);
        iv_setting_dfu_updating_img = (ImageView) findViewById(R.id.iv_setting_dfu_updating_img);
        pb_setting_dfu_updating = (ProgressBar) findViewById(R.id.pb_setting_dfu_updating);
    }

    private void initData() {
        isUpdating = false;
        pb_setting_dfu_updating.setMax(100);
        // Progress starts at 0 on every entry, and 0 is the value the 30-second check treats as a
        // stalled upgrade.
        pb_setting_dfu_updating.setProgress(0);
        // If the GPS check fails, the page returns to settings and no upgrade is started.
        if (!AppConfig.checkGpsEnabled(true)) {
            PageManager.getInstance().openPage(SettingUI.class);
        } else {
            // Any earlier upgrade connection is closed before a new attempt starts.
            FirmwareUpgradeManager.getInstance().disconnect();
            LogUtil.infoClass(TAG, "开始空中升级");


            if (AppConfig.isBluetoothEnabled()) {
                // 清除所有的命令
                BluetoothUtil.getInstance().clearCommands();
                BluetoothUtil.getInstance().stopScan();
                // 发送任务...加入监听
                CommandSender.getInstance().setUpgradeData(this, FirmwareUpgradeManager.getInstance().getUpgradeModeData());
                CommandSender.getInstance().setUpgradeData(this, FirmwareUpgradeManager.getInstance().getUpgradeModeData());
                FirmwareUpgradeManager.getInstance().setListener(this);
                // 30秒后进度仍为0则视为升级失败
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer thread, so the UI work is posted to the UI
                        // thread of whichever page is active at that moment.
                        Activity context = (Activity) AppConfig.activeUI.getContext();
                        if (context != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.error(TAG, "执行定时器.../当前进度为" + pb_setting_dfu_updating.getProgress());
                                    // Only progress of exactly 0 counts as a stall; once any
                                    // progress has been reported, the upgrade goes on with no
                                    // further timeout.
                                    if (pb_setting_dfu_updating.getProgress() == 0) {
                                        LogUtil.error(TAG, "进度等于0");
                                        FirmwareUpgradeManager.getInstance().disconnect();
                                        BluetoothUtil.getInstance().stopScan();
                                        CommandSender.getInstance().reset();
                                        // The reference is dropped before upgradeResult, so a
                                        // later onPause finds no task to cancel.
                                        timerTask = null;
                                        upgradeResult(false);
                                    } else {
                                        LogUtil.error(TAG, "进度大于0");
                                    }
                                }
                            });
                        }

                    }
                };
                // Each entry schedules a new one-shot check for 30000 ms later.
                new Timer().schedule(timerTask, 30000);

            } else {
                // 打开系统蓝牙(用于和DFU通信的)
                ((Activity) context).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }

        }
    }

    TimerTask timerTask;

    @Override
    public void setListener() {
    }

    @Override
    public void goBack() {
        // While an upgrade is running, back is ignored; otherwise the upgrade link is closed
        // before settings opens.
        if (!isUpdating) {
            FirmwareUpgradeManager.getInstance().disconnect();
            // 返回
            PageManager.getInstance().openPage(SettingUI.class);
        }
    }

    @Override
    public void onResume() {
        initData();
    }

    @Override
    public void curUpgradeProgress(final int curProgress) {
        // The value is on the scale set by curUpgradeMax; for example, with a max of 200, progress
        // 100 fills half the bar.
        pb_setting_dfu_updating.setProgress(curProgress);
    }

    @Override
    public void curUpgradeMax(final int max) {
        isUpdating = true;
        pb_setting_dfu_updating.setMax(max);
    }

    @Override
    public void upgradeResult(final boolean success) {
        // Clears isUpdating, closes the link, and passes success under the dfuResult key that
        // SettingDFUResultUI reads in onResume.
        isUpdating = false;
        LogUtil.error(TAG, "升级结果处理");
        FirmwareUpgradeManager.getInstance().disconnect();
        Bundle bundle = new Bundle();
        bundle.putBoolean("dfuResult", success);
        PageManager.getInstance().showPage(SettingDFUResultUI.class, bundle);
    }

    @Override
    public void onPause() {
        // Each visit starts counting failures again from zero.
        count = 0;
        // Leaving the page (back, or the result page) drops the 30 s check; the next resume
        // schedules a new one.
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled enable-Bluetooth prompt aborts to settings; any other result, including
        // answers to other request codes, runs initData again.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            PageManager.getInstance().openPage(SettingUI.class);
        } else {
            initData();
        }
    }

    @Override
    public void onBluetoothSuccessCallBack(Object obj) {
        if (obj instanceof Command) {
            Command command = (Command) obj;
            // 14: 设备升级命令
            if (command.getCmdType() == 14) {
                // An accepted upgrade command resets the failure count, marks the upgrade as
                // running and drops the other queued commands.
                count = 0;
                isUpdating = true;
                BluetoothUtil.getInstance().clearCommands();
            }
        }
    }

    @Override
    public void onBluetoothFailedCallBack(Object obj) {
        if (obj instanceof Command) {
            Command command = (Command) obj;
            // 14: 设备升级命令
            if (command.getCmdType() == 14) {
                // The post-increment compares the old value, so the third failed type-14 callback
                // ends the upgrade: old values 0 and 1 pass, and 2 triggers. After that count is
                // past 2, so later failures do not call upgradeResult again.
                if (count++ == 2) {
                    upgradeResult(false);
                }
            }
        }
    }
}
