/*
 * Settings screen that shows the watch model, last sync time and battery level, offers a firmware
 * or language update entry, and opens the other setting pages when tapped. init must run first
 * because it looks up every view field; onResume then calls initData each time the page shows,
 * which refreshes the labels from SharedPrefs and AppConfig and may send a battery query. Battery
 * replies come back through onBluetoothSuccessCallBack, which stores the level and redraws it. An
 * update tap sets isClickUpdate and queries the battery, with a 10-second timer as a fallback. A
 * reply of at least 30 leads to goUpdate, whose confirmation opens the DFU page, downloading
 * firmware first if no local file exists.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.FirmwareManager;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.command.query.BatteryQueryCommand;
import cn.torromex.appscomm.pedometer.command.query.LanguageQueryCommand;
import cn.torromex.appscomm.pedometer.device.NetCallback;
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
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import cn.torromex.appscomm.pedometer.view.ui.reminder.ReminderUI;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：设置界面
 */

public class SettingUI extends BaseUI {
    /**
     * Class object passed to LogUtil as the log tag for every message this page writes.
     */
    final Class TAG = SettingUI.class;
    private ImageView iv_setting_battery_icon;//设备电量图标
    private TextView tv_setting_device_name, tv_setting_sync_time, tv_setting_battery_value;
    /**
     * Menu rows, each routed to a target page by its view id in onClick; the connect row's label
     * is also rewritten in initData.
     */
    private ListViewItem clv_setting_myProfile, clv_setting_heartRate, clv_setting_notifications, clv_setting_watchFaces, clv_setting_reminders
            , clv_setting_camera, clv_setting_advancedSettings, clv_setting_connect, clv_setting_reset, clv_setting_help, clv_setting_aboutUs
            , clv_setting_logOut;
    LinearLayout ll_setting_update;//版本升级
    private boolean isClickUpdate = false; //是否点击了升级,这个标志位用来进行获取设备电量以后是否需要弹出升级提示框,默认为false不需要弹框

    public SettingUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING;
    }

    @Override
    public void init() {
        // The layout has to be inflated into middle before any of the view lookups below, or they
        // have nothing to search.
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting, null);
        tv_setting_device_name = (TextView) findViewById(R.id.tv_setting_device_name);
        tv_setting_sync_time = (TextView) findViewById(R.id.tv_setting_sync_time);
        iv_setting_battery_icon = (ImageView) findViewById(R.id.iv_setting_battery_icon);
        tv_setting_battery_value = (TextView) findViewById(R.id.tv_setting_battery_value);
        ll_setting_update = (LinearLayout) findViewById(R.id.ll_setting_update);
        clv_setting_myProfile = (ListViewItem) findViewById(R.id.clv_setting_myProfile);
        clv_setting_heartRate = (ListViewItem) findViewById(R.id.clv_setting_heartRate);
        clv_setting_notifications = (ListViewItem) findViewById(R.id.clv_setting_notifications);
        clv_setting_watchFaces = (ListViewItem) findViewById(R.id.clv_setting_watchFaces);
        clv_setting_reminders = (ListViewItem) findViewById(R.id.clv_setting_reminders);
        clv_setting_camera = (ListViewItem) findViewById(R.id.clv_setting_camera);
        clv_setting_advancedSettings = (ListViewItem) findViewById(R.id.clv_setting_advancedSettings);
        clv_setting_connect = (ListViewItem) findViewById(R.id.clv_setting_connect);
        clv_setting_reset = (ListViewItem) findViewById(R.id.clv_setting_reset);
        clv_setting_help = (ListViewItem) findViewById(R.id.clv_setting_help);
        clv_setting_aboutUs = (ListViewItem) findViewById(R.id.clv_setting_aboutUs);
        clv_setting_logOut = (ListViewItem) findViewById(R.id.clv_setting_logOut);
        // The handler is set up after the views exist because its only message case touches
        // ll_setting_update.
        initHandle();
    }

    private void initHandle() {
        // The handler is only created when none exists yet, so calling init again keeps the same
        // instance.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 10:     //检查到有新固件
                            LogUtil.infoClass(TAG, "有新固件");
                            // Message 10 re-evaluates only the language and firmware flags, unlike
                            // initData, which also takes the stored updating flag into account.
                            ll_setting_update.setVisibility(AppConfig.isUpdateLanguage || AppConfig.isUpdateFirmware ? View.VISIBLE : View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * True while a firmware update is recorded as in progress in SharedPrefs. When set, the update
     * entry stays visible, and both the update tap and the download callback skip the Bluetooth
     * connection check.
     */
    boolean isUpdating;
    /**
     * Runs on every onResume and rebuilds the whole header and menu state from stored values, so
     * nothing shown here depends on earlier visits.
     */
    private void initData() {
        //设置设备型号
        if (AppConfig.isHeartRateDevice()) {
            tv_setting_device_name.setText(R.string.s_setting_device_name2);
        } else {
            tv_setting_device_name.setText(R.string.s_setting_device_name1);
        }
        //设置固件升级标签位置
        isUpdating = (boolean) SharedPrefs.get("sp_dfu_isupdating", 4);
        ll_setting_update.setVisibility((AppConfig.isUpdateLanguage || AppConfig.isUpdateFirmware || isUpdating) ? View.VISIBLE : View.GONE);
        // An empty AppConfig.deviceType hides the update entry even when one of the update flags
        // set it visible just above.
        if (TextUtils.isEmpty(AppConfig.deviceType)) {
            ll_setting_update.setVisibility(View.GONE);
        }
        //设备型号
        clv_setting_heartRate.setVisibility(AppConfig.isHeartRateDevice() ? View.VISIBLE : View.GONE);

        showLastSyncedTime();
        setBattery();
        //获取电量信息,当页面初始化的时候需要获取电量
        if (AppConfig.isDeviceBound(false) && BluetoothUtil.getInstance().isResponseReceived()) {
            byte[] deviceCmd = new BatteryQueryCommand(this, 1, 0).getPacket();
            if (!BluetoothUtil.getInstance().containsCommand(deviceCmd)) {
                CommandSender.getInstance().queryBattery(SettingUI.this);
            } else {
                LogUtil.infoClass(TAG, "命令缓存中已经有获取电量，此处不需要再次获取...!!!");
            }
        }
        // Clears any pending update intent from an earlier visit, so a late battery reply after
        // returning to this page does not pop the update dialog.
        isClickUpdate = false;
        // The connect row reads unbind when a device is bound and bind otherwise, matching the
        // page that onClick opens for it.
        clv_setting_connect.setTextLeftView(true, AppConfig.isDeviceBound(false) ? R.string.s_setting_connect_unbind : R.string.s_setting_connect_bind);
    }

    /**
     * 设置电池电量
     */
    private void setBattery() {
        //设置剩余电量
        int batteryPower = (int) SharedPrefs.get("sp_last_sync_battery", 2);
        // Negative stored values are clamped to 0. For example, -5 shows the lowest icon and 0%.
        batteryPower = (batteryPower < 0 ? 0 : batteryPower);
        LogUtil.infoClass(TAG, "batteryPower:" + batteryPower);
        //图标 (小于等于23%,24%-41%,42%-66%,67%-86%,87%-100%)
        Drawable drawable = context.getResources().getDrawable(R.mipmap.setting_battery_icon1);
        if (batteryPower <= 23) {
            drawable = context.getResources().getDrawable(R.mipmap.setting_battery_icon0);
        } else if (batteryPower <= 41) {
            drawable = context.getResources().getDrawable(R.mipmap.setting_battery_icon1);
        } else if (batteryPower <= 66) {
            drawable = context.getResources().getDrawable(R.mipmap.setting_battery_icon2);
        } else if (batteryPower <= 86) {
            drawable = context.getResources().getDrawable(R.mipmap.setting_battery_icon3);
        } else if (batteryPower <= 100) {
            drawable = context.getResources().getDrawable(R.mipmap.setting_battery_icon4);
        }
        // The icon is set as the view background, not its image source.
        iv_setting_battery_icon.setBackground(drawable);
        //百分比
        tv_setting_battery_value.setText(batteryPower + "%");
    }

    /**
     * 显示上次同步时间,每次显示设置页面,都需要调用一次
     */
    private void showLastSyncedTime() {
        //上次同步时间
        String lastSyncedTime = (String) SharedPrefs.get("last_sync_time", 1);
        String lastSyncedDate = (String) SharedPrefs.get("last_sync_date", 1);
        // If either stored time or date is empty, a fixed placeholder is shown and the date logic
        // below is skipped.
        if (TextUtils.isEmpty(lastSyncedTime) || TextUtils.isEmpty(lastSyncedDate)) {
            tv_setting_sync_time.setText("--/--/--/");
            return;
        }
        // The stored time holds '#'-separated variants. With two parts the first is used in
        // 24-hour mode and the second otherwise. With three parts, a third part of "0" appends the
        // AM string and anything else appends PM. For example, "14:05#2:05#1" on a 12-hour phone
        // gives "2:05" plus the PM string. Any other part count leaves the raw string, hashes
        // included.
        String s[] = lastSyncedTime.split("#");
        if (s.length == 2) {
            //表示只有两位时间,12/24小时制的,12小时制的需要显示上下午,这表示为上/下午
            if (DateFormat.is24HourFormat(context)) {
                lastSyncedTime = s[0];
            } else {
                lastSyncedTime = s[1];
            }
        } else if (s.length == 3) {
            //需要区别是否是12小时制,12小时制需要显示上下午
            if (DateFormat.is24HourFormat(context)) {
                lastSyncedTime = s[0];
            } else {
                LogUtil.error(TAG, "apm=" + s[2]);
                //0表示上午 1表示下午
                lastSyncedTime = (s[2].equals("0") ? s[1] + " " + context.getString(R.string.s_activity_am) : s[1] + " " + context.getString(R.string.s_activity_pm));
            }
        }

        //如果是在2天之内的显示 今天或者昨天,否则显示日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // Today and yesterday are formatted with the same type 9 so they can be compared with the
        // stored date string. The today or yesterday label only appears when the stored date uses
        // that exact format.
        String current = MiscUtils.formatTimestampByType(System.currentTimeMillis(), 9);
        String yesterday = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 9);
        //今天的显示 今天+时间,昨天的显示 昨天+时间
        if (lastSyncedDate.equals(current)) {
            //今天
            tv_setting_sync_time.setText(context.getString(R.string.s_setting_today) + " " + lastSyncedTime);
        } else if (lastSyncedDate.equals(yesterday)) {
            //昨天
            tv_setting_sync_time.setText(context.getString(R.string.s_setting_yesterday) + " " + lastSyncedTime);
        } else {
            //显示日期
            String d[] = lastSyncedDate.split("/");
            String dateStr = "";
            String month = "";
            String day = "";
            if (d.length == 3) {
                month = d[0];
                day = d[1];
                dateStr = d[2];
            }
            StringBuilder sb = new StringBuilder();
            // Only the language code picks the field order. For a stored A/B/C, "en" shows A/B/C,
            // "zh" shows C/A/B, and every other language shows B/A/C.
            if ("en".equals(AppConfig.language)) {
                //英文格式: mm/dd/yyyy
                sb.append(month);
                sb.append("/");
                sb.append(day);
                sb.append("/");
                sb.append(dateStr);
            } else if ("zh".equals(AppConfig.language)) {
                //中文格式: yyyy/mm/dd
                sb.append(dateStr);
                sb.append("/");
                sb.append(month);
                sb.append("/");
                sb.append(day);
            } else {
                //其它格式: dd/mm/yyyy
                sb.append(day);
                sb.append("/");
                sb.append(month);
                sb.append("/");
                sb.append(dateStr);
            }
            sb.append(" ");
            sb.append(lastSyncedTime);
            tv_setting_sync_time.setText(sb.toString());
        }
    }

    @Override
    public void setListener() {
        // Each row and the update entry share this page as listener, so all taps reach onClick and
        // are told apart by view id.
        ll_setting_update.setOnClickListener(this);
        clv_setting_myProfile.setOnClickListener(this);
        clv_setting_heartRate.setOnClickListener(this);
        clv_setting_notifications.setOnClickListener(this);
        clv_setting_watchFaces.setOnClickListener(this);
        clv_setting_reminders.setOnClickListener(this);
        clv_setting_camera.setOnClickListener(this);
        clv_setting_advancedSettings.setOnClickListener(this);
        clv_setting_connect.setOnClickListener(this);
        clv_setting_reset.setOnClickListener(this);
        clv_setting_help.setOnClickListener(this);
        clv_setting_aboutUs.setOnClickListener(this);
        clv_setting_logOut.setOnClickListener(this);
    }

    /**
     * 授权
     */
    private void requestPermission() {
        // A request is made only when both storage permissions are denied. If either one is
        // already granted, the profile page opens directly without asking.
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {
            // The context must be an Activity for this cast; request code 1 comes back in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            openMyProfile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("TAG","requestcode="+requestCode);
        // Only the first grant result is checked and the request code is not compared, so any
        // permission result with a granted first entry opens the profile page.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openMyProfile();
        } else {
            //没有权限
            Log.e("TAG","没有权限!");
        }
    }

    /**
     * 打开个人资料页面
     */
    private void openMyProfile() {
        PageManager.getInstance().openPage(SettingMyProfileUI.class);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_update:
                LogUtil.infoClass(TAG, "固件升级");
                LogUtil.infoClass(TAG, "蓝牙是否连接:" + BluetoothLeServiceNew.isConnected + " 服务是否开启:" + BluetoothLeServiceNew.isReady + " isUpdating=" + isUpdating);
                // The connection check is skipped while an update is recorded as in progress, so
                // the update flow can be resumed without a live link.
                if (!isUpdating) {
                    if (!BluetoothLeServiceNew.isConnected || !BluetoothLeServiceNew.isReady) {
                        LogUtil.error(TAG, "蓝牙未连接");
                        Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    LogUtil.error(TAG, "蓝牙已连接");
                }
                if (HttpRequester.getInstance().isNetworkAvailable()) {
                    if (AppConfig.checkBluetoothEnabled(context, true)) {
                        // When the link has answered, the battery is checked first and goUpdate
                        // waits for the reply. Otherwise the battery query is skipped and the
                        // update dialog is shown straight away.
                        if (CommandSender.getInstance().isResponseReceived()) {
                            DialogUtil.showProgress(context, getContext().getString(R.string.s_public_connect), false, false);
                            LogUtil.infoClass(TAG, "apk与设备已经连接了,查询电量");
                            // Setting this flag before sending the query tells
                            // onBluetoothSuccessCallBack that this reply should lead on to the
                            // update dialog.
                            isClickUpdate = true;
                            CommandSender.getInstance().queryBattery(SettingUI.this);
                            // If no battery reply cancels this task within 10000 ms, it only
                            // dismisses the progress dialog. isClickUpdate stays set, so a later
                            // reply can still open the update dialog.
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {//查询电量超过10秒未返回则做出处理
                                    DialogUtil.dismissProgress();
                                }
                            };
                            (new Timer()).schedule(timerTask, 10000);
                        } else {
                            LogUtil.infoClass(TAG, "apk与设备没有连接,可能设备还处于OTA升级状态,这时候不能查询电量,直接进行升级");
                            goUpdate();
                        }
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.s_public_networkerror), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clv_setting_myProfile:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "个人设置");
                    requestPermission();
                }
                break;
            case R.id.clv_setting_heartRate:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "心率");
                    PageManager.getInstance().openPage(SettingHeartRateUI.class);
                }
                break;
            case R.id.clv_setting_notifications:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "通知");
                    PageManager.getInstance().openPage(SettingNotificationsUI.class);
                }
                break;
            case R.id.clv_setting_watchFaces:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "手环界面");
                    PageManager.getInstance().openPage(SettingWatchFacesUI.class);
                }
                break;
            case R.id.clv_setting_reminders:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "提醒界面");
                    PageManager.getInstance().openPage(ReminderUI.class);
                }
                break;
            case R.id.clv_setting_camera:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "相机");
                    PageManager.getInstance().openPage(SettingCameraBackUI.class);
                }
                break;
            case R.id.clv_setting_advancedSettings:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "高级设置");
                    PageManager.getInstance().openPage(SettingAdvancedSettingsUI.class);
                }
                break;
            case R.id.clv_setting_connect:
                // Unlike the other Bluetooth-gated rows, this one passes false to
                // checkBluetoothEnabled.
                if (AppConfig.checkBluetoothEnabled(context, false)) {
                    LogUtil.infoClass(TAG, "解绑/绑定");
                    String macAddress = (String) SharedPrefs.get("watch_ID", 1);
                    // A stored watch_ID decides the target: with none, the device chooser opens;
                    // with one, the bind/unbind page opens.
                    if (TextUtils.isEmpty(macAddress)) {
                        PageManager.getInstance().openPage(SettingConnChooseDeviceUI.class);
                    } else {
                        PageManager.getInstance().openPage(SettingConnBindUnbindUI.class);
                    }
                }
                break;
            case R.id.clv_setting_reset:
                if (AppConfig.checkBluetoothEnabled(context, true)) {
                    LogUtil.infoClass(TAG, "重置");
                    PageManager.getInstance().openPage(SettingResetUI.class);
                }
                break;
            // Help, about and logout open without any Bluetooth check.
            case R.id.clv_setting_help:
                LogUtil.infoClass(TAG, "帮助");
                PageManager.getInstance().openPage(SettingHelpUI.class);
                break;
            case R.id.clv_setting_aboutUs:
                LogUtil.infoClass(TAG, "关于我们");
                PageManager.getInstance().openPage(SettingAboutUsUI.class);
                break;
            case R.id.clv_setting_logOut:
                LogUtil.infoClass(TAG, "退出账号");
                DialogUtil.showLogoutDialog(context);
                break;
            default:
                break;

        }
    }

    @Override
    public void goBack() {
        // Back on this page goes through the exit handling in DialogUtil instead of popping to an
        // earlier page.
        DialogUtil.exitOnBackPress(context);
    }

    @Override
    public void onResume() {
        // Refreshing on every resume keeps the battery, sync time and bind label current after
        // returning from sub-pages.
        initData();
    }

    /**
     * Shows the update confirmation and, on OK, starts the DFU flow. It is reached from a battery
     * reply of at least 30, or straight from the update tap when the link has not answered.
     */
    private void goUpdate() {
        LogUtil.infoClass(TAG, "服务器固件版本 : " + AppConfig.serverFirmwareVersion);
        DialogUtil.dismissProgress();
        LogUtil.error(TAG, "PublicData.is_update_language=" + AppConfig.isUpdateLanguage);
        // The firmware tip includes the server version when one is known and uses a generic tip
        // otherwise.
        String tip = TextUtils.isEmpty(AppConfig.serverFirmwareVersion) ? context.getString(R.string.s_setting_new_update_tip) : String.format(context.getString(R.string.s_setting_update_firmware_tip), AppConfig.serverFirmwareVersion);
        // A pending language update replaces the tip only for "zh", "ko" and "tw". Any other
        // language keeps the firmware tip.
        if (AppConfig.isUpdateLanguage) {
            switch (AppConfig.language) {
                case "zh":
                    tip = context.getString(R.string.s_setting_update_language_cn);
                    break;
                case "ko":
                    tip = context.getString(R.string.s_setting_update_language_ko);
                    break;
                case "tw":
                    tip = context.getString(R.string.s_setting_update_language_tw);
                    break;
            }
        }
        DialogUtil.showOkCancelDialog(context, tip, new DialogUtil.OkCallback() {
            @Override
            public void onClickOK() {
                // With a local firmware file, the language query is queued with the current
                // language index and the updating flag is stored before the DFU page opens, so the
                // next initData keeps the update entry visible.
                if (MiscUtils.hasLocalFirmwareFile()) {
                    LogUtil.error(TAG, "本地存在文件!");
                    BluetoothUtil.getInstance().insertCommand(new LanguageQueryCommand(SettingUI.this, 1
                            , MiscUtils.getLanguageIndex()));
                    SharedPrefs.put("sp_dfu_isupdating", true);
                    PageManager.getInstance().openPage(SettingDFUUpdatingUI.class);
                } else {
                    DialogUtil.showProgress(context, getContext().getString(R.string.s_public_connect), false, false);
                    // Without a local file, the firmware is downloaded first and the progress
                    // dialog stays up until the callback fires.
                    FirmwareManager.getInstance().downloadGlobalFirmware(new NetCallback() {
                        @Override
                        public void onNetFinalResultCallBack(boolean success) {
                            DialogUtil.dismissProgress();
                            if (success) {
                                LogUtil.infoClass(TAG, "蓝牙是否连接:" + BluetoothLeServiceNew.isConnected
                                        + " 服务是否开启:" + BluetoothLeServiceNew.isReady + " isUpdating=" + isUpdating);
                                // After a successful download, an update not yet in progress needs
                                // a connected and ready service. Otherwise the callback returns
                                // quietly, and neither the updating flag nor the DFU page is set.
                                if (!isUpdating) {
                                    if (BluetoothLeServiceNew.isConnected && BluetoothLeServiceNew.isReady) {
                                        LogUtil.error(TAG, "蓝牙已连接");
                                    } else {
                                        LogUtil.error(TAG, "蓝牙未连接");
                                        return;
                                    }
                                }
                                //跳转到升级界面
                                SharedPrefs.put("sp_dfu_isupdating", true);
                                PageManager.getInstance().openPage(SettingDFUUpdatingUI.class);
                            } else {
                                Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fallback task from the last update tap; both Bluetooth callbacks cancel it when a command of
     * type 8 completes.
     */
    private TimerTask timerTask;

    @Override
    public void onBluetoothSuccessCallBack(Object obj) {
        // Only Command results of type 8 are handled, and this branch treats them as the battery
        // reply by reading DeviceStatus.batteryLevel.
        if (obj instanceof Command && ((Command) obj).getCmdType() == 8) {
            LogUtil.infoClass(TAG, "获取电量成功:" + DeviceStatus.batteryLevel);
            // The level is stored before setBattery, because setBattery reads it back from
            // SharedPrefs instead of DeviceStatus.
            SharedPrefs.put("sp_last_sync_battery", DeviceStatus.batteryLevel);
            setBattery();
            if (timerTask != null) timerTask.cancel();
            DialogUtil.dismissProgress();
            // The flag is cleared before branching so one reply triggers at most one dialog. For
            // example, a level of 29 only shows the low-power toast, while 30 goes on to goUpdate.
            if (isClickUpdate) {
                isClickUpdate = false;
                if (DeviceStatus.batteryLevel < 30) {
                    Toast.makeText(context, R.string.s_public_low_power, Toast.LENGTH_LONG).show();
                } else {
                    goUpdate();
                }
            }
        }
    }

    @Override
    public void onBluetoothFailedCallBack(Object obj) {
        // Any failed Command dismisses the progress dialog, but only type 8 cancels the timer.
        // isClickUpdate is left set in both cases.
        if (obj instanceof Command) {
            if (((Command) obj).getCmdType() == 8) {
                if (timerTask != null) timerTask.cancel();
            }
            DialogUtil.dismissProgress();
        }
    }
}
