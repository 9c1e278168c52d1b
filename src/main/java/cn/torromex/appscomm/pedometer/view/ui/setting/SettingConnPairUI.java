/*
 * Runs the Bluetooth bind sequence with a watch whose mac and name arrive in the page bundle, then
 * stores the outcome and opens the result page. Tapping next starts a timeout tick that fires once
 * a second and sends a device-id query through CommandSender. Replies come back through
 * onBluetoothSuccessCallBack and onBluetoothFailedCallBack, which queue the remaining bind
 * commands and finally call showPairResult. Success, failure and timeout all end in
 * showPairResult, which stops the tick, writes or blanks the pairing preferences and hands the
 * result to SettingConnPairBluetoothResultUI.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.account.FirmwareManager;
import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

import java.io.File;
import java.util.Calendar;

/**
 * 连接绑定界面
 */
public class SettingConnPairUI extends BaseUI {

    private TextView tv_setting_conn_pair_next;
    private ImageView iv_setting_conn_pair_img;
    /**
     * Both come from the bundle in onResume; an empty mac makes the next button do nothing, and an
     * empty name makes showPairResult treat the result as a failure.
     */
    private String mac, deviceName;
    /**
     * Moment the bind command batch was queued, used only to log how long the whole bind took.
     */
    private long totalBindTime;

    static final Class TAG = SettingConnPairUI.class;

    public SettingConnPairUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_CONNECT_PAIR;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_pair, null);
        iv_setting_conn_pair_img = (ImageView) findViewById(R.id.iv_setting_conn_pair_img);
        tv_setting_conn_pair_next = (TextView) findViewById(R.id.tv_setting_conn_pair_next);
    }

    private final int PAIR_TIMEOUT = 20000;
    Handler mHandle = new Handler();
    /**
     * Tick counter for the timeout; reset to 0 by the timeout branch and by showPairResult.
     */
    int count = 0;
    Runnable pairTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.infoClass(TAG, "绑定计时..." + count);
            // The post-increment compares the old value. Ticks run one second apart, starting one
            // second after the tap, so the 31st tick, seeing count 30, ends the wait at about 31
            // seconds.
            if (count++ == 30) {//绑定超时，显示连接失败
                // The flag on BluetoothLeServiceNew is kept false on every earlier tick and set
                // true only here.
                BluetoothLeServiceNew.isBindTimeout = true;
                count = 0;
                DialogUtil.dismissProgress();
                showPairResult(false);
                CommandSender.getInstance().reset();
                LogUtil.infoClass(TAG, "绑定超时到...");
            } else {
                BluetoothLeServiceNew.isBindTimeout = false;
                mHandle.postDelayed(pairTimeOutRunnable, 1000);
            }
        }
    };

    /**
     * Picks the pairing picture for the selected type; any other type keeps the layout's image.
     */
    private synchronized void initData() {
        switch (AppConfig.selectedDeviceType) {
            case "ZeWatch4":
                iv_setting_conn_pair_img.setImageResource(R.mipmap.setting_connect_pair_zewatch4_img);
                break;
            case "ZeWatch4 HR":
                iv_setting_conn_pair_img.setImageResource(R.mipmap.setting_connect_pair_zewatch4hr_img);
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
        tv_setting_conn_pair_next.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // Nothing happens unless the Bluetooth check passes.
        if (AppConfig.checkBluetoothEnabled(context, false)) {
            switch (v.getId()) {
                case R.id.tv_setting_conn_pair_next://下一步
                    if (!TextUtils.isEmpty(mac)) {
                        //开始发送配对命令到手环
                        DialogUtil.showProgress(context, context.getString(R.string.s_public_connect), false, false);
                        // The tick starts before any command is sent, so a watch that never
                        // answers still ends in a failure result.
                        mHandle.postDelayed(pairTimeOutRunnable, 1000);
                        // The firmware directory is emptied before binding; the listing afterwards
                        // only logs the entry count of AppConfig.filesDir.
                        MiscUtils.clearFirmwareDir();
                        File[] files = AppConfig.filesDir.listFiles();
                        LogUtil.error(TAG, "length2:" + files.length);
                        sendBindCommandToDevice();//发送绑定命令
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingConnFindDeviceUI.class);
    }

    @Override
    public void onResume() {
        Bundle bundle = this.bundle;
        // Without a bundle the previous mac and name stay, and initData runs either way.
        if (bundle != null) {
            mac = bundle.getString("mac");
            deviceName = bundle.getString("name");
        }
        initData();
    }

    /**
     * Every bind attempt ends here. A result counts as success only if the caller reports success
     * and the mac, the watch id, the selected type and the name are all non-empty. For example, a
     * -108 success with an empty DeviceStatus.watchId is stored and shown as a failure.
     */
    final void showPairResult(final boolean success) {

        //成功判断
        boolean isSuccess = (success) && !(TextUtils.isEmpty(mac) || TextUtils.isEmpty(DeviceStatus.watchId)
                || TextUtils.isEmpty(AppConfig.selectedDeviceType) || TextUtils.isEmpty(deviceName));

        // Stops the timeout tick so it cannot fire after the result page is shown.
        count = 0;
        mHandle.removeCallbacks(pairTimeOutRunnable);
        if (!isSuccess)
            CommandSender.getInstance().reset();

        // On failure the pairing keys are written as empty strings, which removes any earlier
        // pairing instead of keeping it.
        SharedPrefs.put("mac", isSuccess ? mac : "");
        SharedPrefs.put("watch_ID", isSuccess ? DeviceStatus.watchId : "");
        SharedPrefs.put("device_name", isSuccess ? deviceName : "");

        SharedPrefs.put("device_type", isSuccess ? AppConfig.selectedDeviceType : "");

        // The sync time, date and battery level are cleared on both outcomes.
        SharedPrefs.put("last_sync_time", "");
        SharedPrefs.put("last_sync_date", "");
        SharedPrefs.put("sp_last_sync_battery", 0);

        Bundle bundle = new Bundle();
        bundle.putBoolean("pairResult", isSuccess);

        // The watch id is cleared only after it was saved above; swapping the two steps would
        // store an empty id.
        DeviceStatus.watchId = "";
        DeviceStatus.firmwareVersion = "";
        // Stored reminders are deleted on both outcomes.
        reminderDB.deleteAll();

        //跳转到绑定结果页面
        PageManager.getInstance().showPage(SettingConnPairBluetoothResultUI.class, bundle);

        // These steps run after the result page has been opened; the result page meanwhile waits
        // up to ten seconds for AppConfig's upgrade state to change.
        if (isSuccess) {
            FirmwareManager.getInstance().submitPairing();
            SharedPrefs.put("sp_last_experience_time", System.currentTimeMillis());
            FirmwareManager.getInstance().checkLatestVersion();
        }
    }

    /**
     * 发送绑定命令
     */
    private void sendBindCommandToDevice() {
        //绑定的流程
        LogUtil.infoClass(TAG, "----------绑定流程----------");
        LogUtil.infoClass(TAG, "1、获取watchID");
        //开始绑定
        CommandSender.getInstance().reset();
        // Each attempt, including the restart after a failed type 2 reply, begins with a reset
        // sender and a device-id query.
        CommandSender.getInstance().queryDeviceId(this);
    }

    @SuppressWarnings("WrongConstant")
    @Override
    public void onBluetoothSuccessCallBack(Object result) {
        // Only Command results are handled; replies of any other type are ignored.
        if (result instanceof Command) {
            Command command = (Command) result;
            switch (command.getCmdType()) {
                case 2://获取固件版本
                    LogUtil.infoClass(TAG, "2、获取固件版本");
                    // Start point for the duration logged when type -108 arrives.
                    totalBindTime = System.currentTimeMillis();
                    //判断设置个人信息
                    int gender = (int) SharedPrefs.get("gender", 2),
                            age = Calendar.getInstance().get(Calendar.YEAR) - (int) SharedPrefs.get("birthday_year", 2),
                            height = (int) SharedPrefs.get("height", 2) / 10,
                            weight = (int) SharedPrefs.get("weight", 2),
                            unit = (int) SharedPrefs.get("unit", 2);

                    // Age is the current year minus the stored birth year. Height is the stored
                    // value divided by 10 with integer division, so 1755 becomes 175. The rest of
                    // the bind is queued as one batch that ends with bind end, and each reply
                    // returns through these callbacks.
                    CommandSender.getInstance().sendBindStart(this);
                    CommandSender.getInstance().setTime(this);
                    CommandSender.getInstance().queryFirmwareVersion(this);
                    CommandSender.getInstance().querySportData(this);
                    CommandSender.getInstance().setPersonalInfo(this, gender, age, height, weight);
                    CommandSender.getInstance().setUnit(this, unit);
                    CommandSender.getInstance().sendBindEnd(this);
                    break;
                case 3://发送绑定开始
                    LogUtil.infoClass(TAG, "3、发送绑定开始");
                    // Reads the type saved in preferences; showPairResult writes this attempt's
                    // type only at the end, so here the value comes from an earlier save.
                    AppConfig.deviceType = (String) SharedPrefs.get("device_type", 1);
                    // Keeps the watch's firmware version under "device_version", which the result
                    // page compares with the server version.
                    if (!TextUtils.isEmpty(DeviceStatus.firmwareVersion)) {
                        //保存设备版本号
                        SharedPrefs.put("device_version", DeviceStatus.firmwareVersion);
                    }
                    break;
                case -109://发送设置时间
                    LogUtil.infoClass(TAG, "4、发送设置时间");
                    break;
                case 4://发送绑定结束
                    LogUtil.infoClass(TAG, "5、发送绑定结束");
                    break;
                case 48://设置个人信息
                    LogUtil.infoClass(TAG, "a、设置个人信息完成");
                    break;
                case 80://获取目标
                    LogUtil.infoClass(TAG, "获取目标完成");
                    // Copies the goals the watch reported into preferences.
                    SharedPrefs.put("goal_step", DeviceStatus.goalStep);
                    SharedPrefs.put("goal_distance", DeviceStatus.goalDistance);
                    SharedPrefs.put("goal_calories", DeviceStatus.goalCalories);
                    SharedPrefs.put("goal_sporttime", DeviceStatus.goalSportTime);
                    SharedPrefs.put("goal_sleep", DeviceStatus.goalSleep);
                    break;
                case -108://全部绑定成功
                    LogUtil.infoClass(TAG, "√全部绑定成功,总共用时:" +
                            (System.currentTimeMillis() - totalBindTime));
                    // Type -108 ends the sequence successfully and hands over to showPairResult.
                    DialogUtil.dismissProgress();
                    showPairResult(true);
                    break;
                default:
                    break;
            }
        } else if (result instanceof byte[]) {
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBluetoothFailedCallBack(Object result) {
        // A failed type 2 reply restarts the bind from the device-id query each time it occurs.
        // Failures of the listed types end the attempt at once as a failure, and any other failure
        // is ignored and left to the timeout tick.
        if (result instanceof Command) {
            Command command = (Command) result;
            if (command.getCmdType() == 2) {
                sendBindCommandToDevice();//发送绑定命令
            } else {
                switch (command.getCmdType()) {
                    case 83:
                    case 85:
                    case 3://发送绑定失败
                    case 4://绑定完成命令失败
                    case -109://设置时间失败
                    case -108:
                        DialogUtil.dismissProgress();
                        showPairResult(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
