/*
 * Shows one day's activity summary (steps, distance, active minutes, calories, sleep and the
 * latest heart rate) and drives Bluetooth sync, goal celebrations and firmware or language updates
 * from it. init builds the views and the handler. Each onResume runs initData, which binds the
 * sync service, starts the auto-sync and token timers and the heart-rate poll; refreshView then
 * reads the databases for the day held in calendar. A finished sync reaches mHandler as message 0
 * or 1, and success redraws, queues reached goals and asks for the battery level. The battery
 * reply then either continues a tapped update through goUpdate or runs the language check.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.AccountManager;
import cn.torromex.appscomm.pedometer.account.FirmwareManager;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.account.SyncDateStore;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.command.query.LanguageQueryCommand;
import cn.torromex.appscomm.pedometer.contact.SportCacheData;
import cn.torromex.appscomm.pedometer.contact.SportRecord;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.device.SyncFinishListener;
import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.service.SynBluetoothDataNewService;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.detail.ActivitySleepDetailSleepDayUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.detail.ActivitySportDetailCaloriesDayUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.detail.ActivitySportDetailDistanceDayUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.detail.ActivitySportDetailHeartRateDayUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.detail.ActivitySportDetailSporttimeDayUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.detail.ActivitySportDetailStepDayUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityProgressBar;
import cn.torromex.appscomm.pedometer.view.ui.custom.CircleImageView;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingDFUUpdatingUI;
import cn.torromex.appscomm.pedometer.widget.BirthdayWheel;
import cn.torromex.appscomm.pedometer.widget.GoalAchieveWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Page registered as Page.ACTIVITY. It receives pull-to-refresh here, taps through onClick, and
 * command replies through onBluetoothSuccessCallBack and onBluetoothFailedCallBack after init
 * registers it with CommandSender.
 */
public class ActivityUI extends BaseUI implements SwipeRefreshLayout.OnRefreshListener {

    static final Class TAG = ActivityUI.class;

    /**
     * Last heart reading and its epoch-millisecond time. Being static, they are shared by every
     * instance: init loads them from preferences, the polling runnable replaces them with new
     * readings, and saveHeartRate writes them back on pause, on destroy and after each new
     * reading.
     */
    static int lastSynHeartData = 0;
    static long lastSynHeartTime = 0l;

    LinearLayout ll_activity_update;
    private ImageView iv_activity_website;
    private ImageView iv_activity_share;
    private CircleImageView civ_photo_text_img;
    private LinearLayout ll_photo_text_pre;
    private LinearLayout ll_photo_text_next;
    private TextView tv_photo_text_top;
    private TextView tv_photo_text_bottom;
    SwipeRefreshLayout srl_activity_sync;
    ListViewItem clv_activity_heart_rate;
    /**
     * Filled in init in the order step, distance, sporttime, calories, sleep, which is exactly
     * what the APB_ indexes below rely on; changing either order pairs bars with the wrong goals
     * and values.
     */
    private List<ActivityProgressBar> activityProgressBars;
    private BirthdayWheel dayWheel;
    private GoalAchieveWheel goalAchieveWheel;
    /**
     * Ten-second timeout for the battery query sent by the update tap; the battery reply or its
     * failure cancels it so it cannot close a later dialog.
     */
    private TimerTask dismissTask;

    /**
     * Positions in activityProgressBars, not view ids.
     */
    private final int APB_STEP = 0;
    private final int APB_DISTANCE = 1;
    private final int APB_SPORTTIME = 2;
    private final int APB_CALORIES = 3;
    private final int APB_SLEEP = 4;


    /**
     * Day currently shown, taken from GlobalApp in initData; the previous and next buttons and the
     * date wheel change it in place, and refreshView, setDayView and checkIsAchievementGoal all
     * read it.
     */
    Calendar calendar;
    /**
     * Reused for every detail page; onClick clears it and stores calendar before any page is
     * opened.
     */
    private Bundle bundle;

    /**
     * Set when a pull-to-refresh arrives before the service is bound, and cleared when initData
     * starts a new binding.
     */
    private boolean isSyncNow = false;
    /**
     * True while a sync started by pull-to-refresh runs; messages 0 and 1 read it to jump the view
     * to today or show a failure toast, then clear it.
     */
    boolean isHandSync = false;


    /**
     * Auto-sync timer. Null means not started, which initData checks before creating it and
     * onDestroy restores after cancelling it.
     */
    private Timer syncTimer;
    /**
     * Result of bindService, so onDestroy unbinds only when a binding was actually made.
     */
    private boolean isBindService = false;

    /**
     * Hourly token-refresh timer, created and cleared the same way as syncTimer.
     */
    private Timer checkTokenAndVersionTimer;

    /**
     * Marks the pending battery query as coming from the update tap; the type-8 reply then goes to
     * goUpdate instead of the language check.
     */
    boolean isOnclickUpdate = false;
    /**
     * Lets only one language-package check run at a time; it is reset by the download callback,
     * the three-minute checkLanguageTask, each hourly timer run and onDestroy.
     */
    boolean isCheckDownloadLanguage = false;
    private TimerTask checkLanguageTask;


    /**
     * Distance unit read in setGoalView; 0 selects miles and any other value kilometres, both for
     * the goal and for the label in refreshView.
     */
    private int currentUnit;


    /**
     * Queue of reached goal types waiting to be shown one after another by
     * showGoalAchievementView.
     */
    List<Integer> goalAchieveTypes = new ArrayList<>();

    /**
     * Allows a share tap; it is cleared for one second after each share.
     */
    boolean isShared = true;
    /**
     * True while an update tap is being handled, so further taps on the update bar do nothing.
     */
    boolean isUpdate = false;


    public ActivityUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.ACTIVITY;
    }

    @Override
    public void init() {

        // Inflates the page layout into middle before any view lookup below.
        middle = (ViewGroup) View.inflate(context, R.layout.ui_activity, null);

        iv_activity_website = (ImageView) findViewById(R.id.iv_activity_website);
        iv_activity_share = (ImageView) findViewById(R.id.iv_activity_share);
        ll_activity_update = (LinearLayout) findViewById(R.id.ll_activity_update);
        civ_photo_text_img = ((CircleImageView) findViewById(R.id.civ_photo_text_img));
        ll_photo_text_pre = ((LinearLayout) findViewById(R.id.ll_photo_text_pre));
        ll_photo_text_next = ((LinearLayout) findViewById(R.id.ll_photo_text_next));
        tv_photo_text_top = ((TextView) findViewById(R.id.tv_photo_text_top));
        tv_photo_text_bottom = ((TextView) findViewById(R.id.tv_photo_text_bottom));
        srl_activity_sync = ((SwipeRefreshLayout) findViewById(R.id.srl_activity_sync));

        // All four refresh-spinner colours are the same grey.
        srl_activity_sync.setColorSchemeResources(android.R.color.darker_gray,
                android.R.color.darker_gray, android.R.color.darker_gray,
                android.R.color.darker_gray);

        clv_activity_heart_rate = (ListViewItem) findViewById(R.id.clv_activity_heart_rate);


        activityProgressBars = new ArrayList<>();


        activityProgressBars.add(((ActivityProgressBar) findViewById(R.id.apb_activity_step)));
        activityProgressBars.add(((ActivityProgressBar) findViewById(R.id.apb_activity_distance)));
        activityProgressBars.add(((ActivityProgressBar) findViewById(R.id.apb_activity_sporttime)));
        activityProgressBars.add(((ActivityProgressBar) findViewById(R.id.apb_activity_calories)));
        activityProgressBars.add(((ActivityProgressBar) findViewById(R.id.apb_activity_sleep)));

        // The type argument selects how the preference is read. These keys are reset to zero when
        // absent, so the casts here and in initData never unbox null. The stored reading is taken
        // into the static fields, which saveHeartRate writes back.
        Object tempHrData = SharedPrefs.get("sp_last_sync_heartrate", 2);
        Object tempHrTime = SharedPrefs.get("sp_last_sync_heartrate_time", 3);


        if (tempHrData == null || tempHrTime == null) {
            SharedPrefs.put("sp_last_sync_heartrate", 0);
            SharedPrefs.put("sp_last_sync_heartrate_time", 0l);
        }
        lastSynHeartData = (int) SharedPrefs.get("sp_last_sync_heartrate", 2);
        lastSynHeartTime = (long) SharedPrefs.get("sp_last_sync_heartrate_time", 3);

        // Registers this page for command replies and queues an initial data request on
        // connection.
        CommandSender.getInstance().registerStateCallback(this);
        CommandSender.getInstance().requestData(this, -1);
        CommandSender.getInstance().registerStateCallback(this);

        // The handler must exist before initData runs, because initData posts the heart-rate
        // runnable on it.
        initHandle();

        requestPermissions();
    }

    /**
     * On Android 6.0 and above, asks at once for storage, camera, SMS, contacts, phone state, call
     * log and location permissions with request code 1; older versions grant them at install.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入权限
                    Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_COARSE_LOCATION,  //android 6.0以上位置权限
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            ActivityCompat.requestPermissions((Activity)context, PERMISSIONS_CONTACT, 1);
        }
    }

    /**
     * Creates the handler only once; the no-argument Handler binds to the looper of the thread
     * calling init. Message 10 shows or hides the update bar, 9 redraws, 0 follows a successful
     * sync and 1 a failed one.
     */
    private void initHandle() {
        if (mHandler == null) {
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 10:
                            LogUtil.infoClass(TAG, "有新固件");
                            ll_activity_update.setVisibility(AppConfig.isUpdateLanguage||AppConfig.isUpdateFirmware?View.VISIBLE:View.GONE);
                            break;
                        case 9:
                            LogUtil.infoClass(TAG, "下载步数/距离/卡路里/睡眠成功!");
                            refreshView();
                            break;

                        // After a successful sync a hand sync first jumps the view to today; then
                        // the day is redrawn, reached goals are queued, pending data is uploaded
                        // and the battery is queried. isOnclickUpdate is cleared before that
                        // query, so its reply runs the language check rather than goUpdate.
                        case 0:
                            LogUtil.infoClass(TAG, "同步蓝牙数据成功,准备上传到服务器");
                            if (isHandSync) {
                                GlobalApp.getInstance().setDate(Calendar.getInstance());
                                setDayView();
                                isHandSync = false;
                            }

                            refreshView();

                            checkIsAchievementGoal();

                            SyncDateStore.getInstance().uploadPendingData();
                            isOnclickUpdate = false;

                            CommandSender.getInstance().queryBattery(ActivityUI.this);
                            break;

                        // Only a hand sync shows the failure toast; an automatic failure is just
                        // logged.
                        case 1:
                            LogUtil.infoClass(TAG, "同步蓝牙数据失败");
                            if (isHandSync) {
                                Toast.makeText(context, context.getString(R.string.s_public_sync_faild), Toast.LENGTH_LONG).show();
                            }
                            isHandSync = false;
                            break;

                        default:
                            break;
                    }
                }

            };
        }
    }

    /**
     * This runs on every resume. Timers and the service binding are created only when absent, so
     * they are never duplicated while this page lives. onDestroy clears them and the heart-rate
     * polling.
     */
    private void initData() {
        LogUtil.infoClass(TAG, "initData-------------");

        // The bundle is created once and reused for every resume.
        if (bundle == null) {
            bundle = new Bundle();
        }

        calendar = GlobalApp.getInstance().getCalendar();

        AppConfig.checkBluetoothEnabled(context, false);

        // The update bar is shown when either a language or a firmware update is pending.
        ll_activity_update.setVisibility(AppConfig.isUpdateLanguage||AppConfig.isUpdateFirmware?View.VISIBLE:View.GONE);
        // 设置心率
        boolean isHeartRate = AppConfig.isHeartRateDevice();
        if (isHeartRate) {
            // This starts the one-second heart-rate polling loop. A pending run is removed first,
            // so each resume keeps a single chain although the runnable reposts itself.
            mHandler.removeCallbacks(checkRealTimeHeartRate);
            mHandler.postDelayed(checkRealTimeHeartRate, 1000L);
            // A zero value or zero time means nothing has been stored yet, since init writes zeros
            // when the keys are absent; only a positive pair is shown with its weekday and time.
            int mHeart = (int) SharedPrefs.get("sp_last_sync_heartrate", 2);
            long sp_last_sync_heartrate_time = (long) SharedPrefs.get("sp_last_sync_heartrate_time", 3);
            LogUtil.infoClass(TAG, "initData-------------4444 " + mHeart + "时间" + sp_last_sync_heartrate_time);
            if (mHeart > 0 && sp_last_sync_heartrate_time > 0) {
                clv_activity_heart_rate.setTextRightView(true, mHeart + " BPM");
                clv_activity_heart_rate.setTextBottomView(true, MiscUtils.formatWeekday(sp_last_sync_heartrate_time) + " " + MiscUtils.formatTimestampByType(sp_last_sync_heartrate_time, 4));
            } else {
                clv_activity_heart_rate.setTextBottomView(false, "");
            }
        }

        clv_activity_heart_rate.setVisibility(isHeartRate?View.VISIBLE:View.GONE);

        srl_activity_sync.setRefreshing(false);

        // The day navigation controls are made visible on every resume.
        ll_photo_text_pre.setVisibility(View.VISIBLE);
        ll_photo_text_next.setVisibility(View.VISIBLE);
        tv_photo_text_top.setVisibility(View.VISIBLE);
        tv_photo_text_bottom.setVisibility(View.VISIBLE);

        LogUtil.infoClass(TAG, "initData-------------5555555 ");
        // The profile photo is the account id plus .jpg under AppConfig.storageRoot; when the file
        // is absent or decoding returns null the image view keeps its current picture.
        String picname = SharedPrefs.get("account_id", 1) + ".jpg";
        LogUtil.infoClass(TAG, "照片名 : " + picname);
        File picfile = new File(AppConfig.storageRoot, picname);

        if (picfile.exists()) {
            Bitmap bitmap = MiscUtils.decodeSampledRotatedBitmap(picfile.getAbsolutePath());

            if (bitmap != null)
                civ_photo_text_img.setImageBitmap(bitmap);
        }

        setGoalView();

        // Binds only when no service reference is held; onServiceConnected fills it and onDestroy
        // clears it, so one binding exists for the page's life.
        if (synBluetoothDataNewService == null) {
            isSyncNow = false;

            Intent gattServiceIntent = new Intent(this.context, SynBluetoothDataNewService.class);
            isBindService = this.context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Fires at once and then every 60 seconds on the Timer's own thread, not the main thread.
        if (syncTimer == null) {
            syncTimer = new Timer();
            syncTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean autoSync = (boolean) SharedPrefs.get("auto_sync", 4);
                    LogUtil.infoClass(TAG, "自动同步时间到...自动同步标志(" + autoSync + ") 现在是否处于同步状态(" + AppConfig.isConnected + ")");
                    // Auto-sync starts only when the auto_sync preference is on,
                    // AppConfig.isConnected is false, BluetoothUtil reports its last response
                    // received, the service is bound and a watch ID is stored.
                    if (autoSync && !AppConfig.isConnected&&BluetoothUtil.getInstance().isResponseReceived()) {
                        if (synBluetoothDataNewService != null && !TextUtils.isEmpty((String) SharedPrefs.get("watch_ID", 1))) {
                            synBluetoothDataNewService.startSync();
                        }
                    }

                    System.gc();
                }
            }, 0, 60 * 1000);
        }

        // The first run is immediate, then every 3,600,000 ms, which is one hour.
        if (checkTokenAndVersionTimer == null) {
            checkTokenAndVersionTimer = new Timer();
            checkTokenAndVersionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each hourly run also lets a new language download check start.
                    isCheckDownloadLanguage = false;
                    CommandSender.getInstance().unregisterCallback(ActivityUI.this);
                    AccountManager.getInstance().refreshToken();
                }
            }, 0, 60 * 60 * 1000);
            // 1小时轮询一次
        }

        // The headline is drawn last, after calendar has been taken from GlobalApp above.
        setDayView();
    }

    @Override
    public void setListener() {
        // Every tappable view routes to onClick, and the swipe layout routes to onRefresh.
        iv_activity_website.setOnClickListener(this);
        iv_activity_share.setOnClickListener(this);
        ll_activity_update.setOnClickListener(this);
        ll_photo_text_pre.setOnClickListener(this);
        ll_photo_text_next.setOnClickListener(this);
        tv_photo_text_top.setOnClickListener(this);
        tv_photo_text_bottom.setOnClickListener(this);
        srl_activity_sync.setOnRefreshListener(this);

        clv_activity_heart_rate.setOnClickListener(this);
        for (ActivityProgressBar item : activityProgressBars) {
            item.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap first resets bundle to hold only calendar, so whichever detail page opens
        // shows the day on screen.
        bundle.clear();
        bundle.putSerializable("calendar", calendar);

        switch (v.getId()) {
            case R.id.ll_photo_text_pre:
                LogUtil.infoClass(TAG, "上一天");
                // Moving back has no lower limit; the new day is redrawn and its values reloaded.
                calendar.add(Calendar.DAY_OF_YEAR, -1);//日
                setDayView();
                refreshView();
                break;
            case R.id.tv_photo_text_top:
            case R.id.tv_photo_text_bottom:
                // show date wheel
                AppConfig.language = AppConfig.getLocaleLanguage();
                showDateWheel();
                break;
            case R.id.ll_photo_text_next:
                LogUtil.infoClass(TAG, "下一天");
                // The month is passed one-based and the day plus one, so the check asks whether
                // the following day is today or earlier; when today is shown, the move is refused
                // with the no-more-data toast.
                if (MiscUtils.isDateOnOrBeforeToday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) + 1)) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);//日
                    setDayView();
                    refreshView();
                } else {
                    Toast.makeText(context, context.getString(R.string.s_activity_no_more_data), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_activity_website:
                // A French locale opens the French site; every other language opens the default
                // one.
                switch (AppConfig.language) {
                    case "fr":
                        MiscUtils.openUrlInBrowser(context, "https://www.brand-site.example/fr/fr/");
                        break;

                    default:
                        MiscUtils.openUrlInBrowser(context, "https://www.brand-site.example/eu/en/");
                        break;
                }

                break;
            case R.id.iv_activity_share:
                // Share gate: a second tap within one second is ignored, and the reset runs on a
                // separate Timer thread.
                if (isShared) {
                    isShared = false;
                    MiscUtils.shareWatchImage(context);
                    // 一秒内不重复分享
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isShared = true;
                        }
                    }, 1000);
                }

                break;
            case R.id.ll_activity_update:
                // Without network the tap only shows a toast and isUpdate stays false.
                if (!HttpRequester.getInstance().isNetworkAvailable()) {
                    Toast.makeText(context, R.string.s_public_networkerror, Toast.LENGTH_SHORT).show();
                    break;
                }

                // isUpdate blocks repeated taps. It is reset by the battery reply or its failure, by
                // the 10-second timeout, or right away when the update starts directly or Bluetooth
                // is disconnected.
                if (!isUpdate) {
                    isUpdate = true;
                    // The battery is queried only when the service reports connected and ready and
                    // the last command got its reply; with no reply, goUpdate runs straight away
                    // without the battery check.
                    if (BluetoothLeServiceNew.isConnected && BluetoothLeServiceNew.isReady) {
                        LogUtil.error(TAG, "蓝牙已连接");
                        if (!AppConfig.checkBluetoothEnabled(context, true))
                            break;
                        if (CommandSender.getInstance().isResponseReceived()) {
                            DialogUtil.showProgress(context, getContext().getString(R.string.s_public_connect), false, false);
                            LogUtil.infoClass(TAG, "apk与设备已经连接了,查询电量");
                            isOnclickUpdate = true;
                            CommandSender.getInstance().queryBattery(this);
                            // If no battery reply arrives within 10 seconds, this task clears
                            // isUpdate and closes the progress dialog on its Timer thread.
                            dismissTask = new TimerTask() {
                                @Override
                                public void run() {
                                    isUpdate = false;
                                    DialogUtil.dismissProgress();
                                }
                            };
                            new Timer().schedule(dismissTask, 10 * 1000);
                        } else {
                            LogUtil.infoClass(TAG, "apk与设备没有连接,可能设备还处于OTA升级状态,这时候不能查询电量,直接进行升级");
                            isUpdate = false;
                            goUpdate();
                        }
                    } else {
                        LogUtil.error(TAG, "蓝牙未连接");
                        Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                        isUpdate = false;
                        break;
                    }
                }

                break;
            case R.id.clv_activity_heart_rate:
                // Each detail page receives the bundle holding the shown day.
                PageManager.getInstance().showPage(ActivitySportDetailHeartRateDayUI.class,
                        bundle);
                LogUtil.infoClass(TAG, "心率");
                break;


            case R.id.apb_activity_step:
                PageManager.getInstance().showPage(ActivitySportDetailStepDayUI.class,
                        bundle);
                LogUtil.infoClass(TAG, "步数");
                break;
            case R.id.apb_activity_distance:
                PageManager.getInstance().showPage(ActivitySportDetailDistanceDayUI.class,
                        bundle);
                LogUtil.infoClass(TAG, "距离");
                break;
            case R.id.apb_activity_sporttime:
                PageManager.getInstance().showPage(ActivitySportDetailSporttimeDayUI.class,
                        bundle);
                LogUtil.infoClass(TAG, "运动时长");
                break;
            case R.id.apb_activity_calories:
                PageManager.getInstance().showPage(ActivitySportDetailCaloriesDayUI.class,
                        bundle);
                LogUtil.infoClass(TAG, "卡路里");
                break;
            case R.id.apb_activity_sleep:
                LogUtil.infoClass(TAG, "睡眠");
                PageManager.getInstance().showPage(ActivitySleepDetailSleepDayUI.class,
                        bundle);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Persists the heart reading before the page leaves the screen.
        saveHeartRate();
        super.onPause();
    }

    /**
     * Writes both static fields so init and initData can show the reading again after the page is
     * recreated.
     */
    final void saveHeartRate() {
        LogUtil.infoClass(TAG, "保存的心率值" + lastSynHeartData);
        SharedPrefs.put("sp_last_sync_heartrate", lastSynHeartData);
        SharedPrefs.put("sp_last_sync_heartrate_time", lastSynHeartTime);
    }

    @Override
    public void goBack() {
        // Back on this page goes through DialogUtil.exitOnBackPress instead of page navigation.
        DialogUtil.exitOnBackPress(context);

    }

    @Override
    public void onStart() {
        LogUtil.infoClass(TAG, "onStart...");

        // Resets the app's global date to now, then redraws the headline and values from calendar.
        GlobalApp.getInstance().setDate(Calendar.getInstance());

        setDayView();
        refreshView();
    }

    @Override
    public void onResume() {
        // Order matters: initData refreshes calendar, the unit and the goals before refreshView
        // reads them.
        CommandSender.getInstance().reset();
        initData();
        refreshView();
    }

    @Override
    public void onDestroy() {
        // Undoes initData: unbinds, nulls the service and both timers so a later initData
        // recreates them, stops the heart-rate chain and saves the reading.
        if (mServiceConnection != null && isBindService) {
            isBindService = false;
            context.unbindService(mServiceConnection);
        }

        synBluetoothDataNewService = null;

        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }

        if (checkTokenAndVersionTimer != null) {
            checkTokenAndVersionTimer.cancel();
            checkTokenAndVersionTimer = null;
        }

        isCheckDownloadLanguage = false;

        mHandler.removeCallbacks(checkRealTimeHeartRate);
        saveHeartRate();

        LogUtil.infoClass(TAG, "主界面销毁");
    }

    /**
     * Set in onServiceConnected and cleared in onDestroy; while null, onRefresh and the auto-sync
     * timer cannot start a sync.
     */
    SynBluetoothDataNewService synBluetoothDataNewService;

    @Override
    public void onRefresh() {
        // With the service bound and Bluetooth enabled a hand sync starts, and its syncFinish
        // stops the spinner; with Bluetooth off the spinner stops at once.
        if (synBluetoothDataNewService != null) {
            if (AppConfig.checkBluetoothEnabled(context, true)) {
                isHandSync = true;
                synBluetoothDataNewService.startSync();
            } else {
                srl_activity_sync.setRefreshing(false);
            }
        } else {
            isSyncNow = true;
        }
    }

    /**
     * Connection for the sync-service binding made in initData.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // The cast relies on the service returning SynBluetoothDataNewService.LocalBinder from
            // its bind.
            synBluetoothDataNewService = ((SynBluetoothDataNewService.LocalBinder) service)
                    .getService();
            // syncFinish runs on the main thread (the service's handler calls it); the result goes
            // to mHandler as message 0 on success or message 1 on failure.
            synBluetoothDataNewService.setListener(new SyncFinishListener() {

                @Override
                public void syncFinish(boolean success) {
                    srl_activity_sync.setRefreshing(false);
                    mHandler.sendEmptyMessage(success ? 0 : 1);
                }

            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the spinner is stopped; synBluetoothDataNewService keeps its reference.
            srl_activity_sync.setRefreshing(false);
        }

    };

    final void setDayView() {
        // Draws the headline: today gets the today label and date style 0, any other day its
        // weekday name and date style 1. Year, month and day are each compared with a fresh
        // Calendar.
        LogUtil.infoClass(TAG, "year : " + calendar.get(Calendar.YEAR) + " month : " + calendar.get(Calendar.MONTH) + " day : " + calendar.get(Calendar.DAY_OF_MONTH));

        if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            tv_photo_text_top.setText(context.getString(R.string.s_activity_today));
            MiscUtils.setLocalizedDate(tv_photo_text_bottom, calendar.getTime(), 0);
        } else {
            tv_photo_text_top.setText(MiscUtils.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            MiscUtils.setLocalizedDate(tv_photo_text_bottom, calendar.getTime(), 1);
        }
    }

    private void setGoalView() {
        // Reads the unit and the five goals from preferences and sets each bar's maximum and
        // label. Distance goals are stored in the chosen unit: in kilometres a goal of 5 becomes a
        // maximum of 5000, in miles milesToMeters converts it. Sleep goals are hours, so 8 becomes
        // 480 to match the minutes refreshView supplies.
        currentUnit = (int) SharedPrefs.get("unit", 2);
        int goal_step = (int) SharedPrefs.get("goal_step", 2);
        int goal_distance = (int) SharedPrefs.get("goal_distance", 2);
        int goal_calories = (int) SharedPrefs.get("goal_calories", 2);
        int goal_sporttime = (int) SharedPrefs.get("goal_sporttime", 2);
        int goal_sleep = (int) SharedPrefs.get("goal_sleep", 2);

        activityProgressBars.get(APB_STEP).setSportGoal(goal_step, "");
        activityProgressBars.get(APB_DISTANCE).setSportGoalMax(currentUnit == 0 ? MiscUtils.milesToMeters(goal_distance) : goal_distance * 1000);
        activityProgressBars.get(APB_DISTANCE).setSportGoalShow(goal_distance + " " + (currentUnit == 0 ? context.getString(R.string.s_activity_unit_mile) : context.getString(R.string.s_activity_unit_km)));
        activityProgressBars.get(APB_SPORTTIME).setSportGoal(goal_sporttime, context.getString(R.string.s_activity_unit_min));
        activityProgressBars.get(APB_CALORIES).setSportGoal(goal_calories, context.getString(R.string.s_activity_unit_kcal));
        activityProgressBars.get(APB_SLEEP).setSportGoalMax(goal_sleep * 60);
        activityProgressBars.get(APB_SLEEP).setSportGoalShow(goal_sleep + " " + context.getString(R.string.s_activity_unit_hour));
    }

    final void refreshView() {
        String dayTimestamp;
        // Totals for the shown day add the cache entry to the stored record, both looked up by the
        // type-2 day string; a null calendar falls back to the current time.
        if (calendar == null) {
            dayTimestamp = MiscUtils.formatTimestampByType(System.currentTimeMillis(), 2);
        } else {
            dayTimestamp = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
        }

        SportCacheData sportCacheData = sportCacheDB.getCacheData(dayTimestamp);
        SportRecord sportData = sportDB.getSportData(dayTimestamp, 2);
        // A missing record is replaced by a blank one so the sums below can run; its string fields
        // must parse as integers or parseInt throws.
        if (sportData == null) {
            sportData = new SportRecord();
            sportData.setValue(null, 1);
        }
        LogUtil.infoClass(TAG, "sportCacheData.step:" + sportCacheData.steps + "/sportData.step:" + sportData.steps);

        // setering step
        int currentStep = sportCacheData.steps + Integer.parseInt(sportData.steps);

        LogUtil.infoClass(TAG, "currentStep:" + currentStep);

        activityProgressBars.get(APB_STEP).setSportValue(currentStep, currentStep + "");


        // setering calori
        int calories = (sportCacheData.calories + Integer.parseInt(sportData.calories)) / 1000;
        activityProgressBars.get(APB_CALORIES).setSportValue(calories, calories + " " + context.getString(R.string.s_activity_unit_kcal));
        // setering distance
        int distance = sportCacheData.distance + Integer.parseInt(sportData.distance);
        String distanceText = currentUnit == 0 ?
                MiscUtils.metersToMiles(distance) + " " + context.getString(R.string.s_activity_unit_mile) :
                MiscUtils.metersToKilometersRounded(distance) + " " + context.getString(R.string.s_activity_unit_km);
        activityProgressBars.get(APB_DISTANCE).setSportValue(distance, distanceText + "");
        // setering sportTime
        int duration = sportCacheData.duration + Integer.parseInt(sportData.duration);
        activityProgressBars.get(APB_SPORTTIME).setSportValue(duration, duration + " " + context.getString(R.string.s_activity_unit_min));

        // setering sleep
        int currentSleep = sleepDB.getSleepMinutes(dayTimestamp);
        getSleepShow(currentSleep);
        String hourStr = (currentSleep / 60) + context.getString(R.string.s_activity_detail_unit_h)
                + (currentSleep % 60) + context.getString(R.string.s_activity_detail_unit_min);
        activityProgressBars.get(APB_SLEEP).setSportValue(currentSleep, hourStr);
    }

    private String getSleepShow(int currentSleep) {
        // Formats minutes as hours with one decimal by dividing the leftover minutes by 6: 450
        // gives 7.5, and 455 also gives 7.5 since 35 / 6 = 5.
        return currentSleep / 60 + "." + ((currentSleep % 60) / 6) + getContext().getString(R.string.s_activity_unit_hour);
    }

    final void showGoalAchievementView() {
        // Shows reached goals one at a time: any open wheel is dismissed, the head of
        // goalAchieveTypes is removed and shown, and the wheel's onFinish calls back here while
        // types remain.
        if (goalAchieveWheel != null) {
            goalAchieveWheel.dismiss();
            goalAchieveWheel = null;
        }

        if (goalAchieveTypes.size() > 0) {
            int type = goalAchieveTypes.remove(0);
            goalAchieveWheel = new GoalAchieveWheel(context, type, new GoalAchieveWheel.GoalAchieveListener() {
                @Override
                public void onFinish() {
                    if (goalAchieveTypes.size() > 0) {
                        showGoalAchievementView();
                    }
                }
            });

            goalAchieveWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    final void checkIsAchievementGoal() {
        // Runs only when the shown day is today. Each bar reporting its goal reached is queued
        // once per day, with the day stored so checkAchievementGoalFlag blocks repeats; queue
        // order is step, calories, distance, sport time, sleep.
        if (MiscUtils.isToday(calendar.getTime())) {
            if (activityProgressBars.get(APB_STEP).checkIsAchievementGoal()) {
                if (checkAchievementGoalFlag(0)) {
                    goalAchieveTypes.add(0);
                    SharedPrefs.put("goal_achievement_step", MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2));
                }
            }

            if (activityProgressBars.get(APB_CALORIES).checkIsAchievementGoal()) {
                if (checkAchievementGoalFlag(2)) {
                    goalAchieveTypes.add(2);
                    SharedPrefs.put("goal_achievement_calories", MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2));
                }
            }

            if (activityProgressBars.get(APB_DISTANCE).checkIsAchievementGoal()) {
                if (checkAchievementGoalFlag(1)) {
                    goalAchieveTypes.add(1);
                    SharedPrefs.put("goal_achievement_distance", MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2));
                }
            }

            if (activityProgressBars.get(APB_SPORTTIME).checkIsAchievementGoal()) {
                if (checkAchievementGoalFlag(4)) {
                    goalAchieveTypes.add(4);
                    SharedPrefs.put("goal_achievement_sporttime", MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2));
                }
            }

            if (activityProgressBars.get(APB_SLEEP).checkIsAchievementGoal()) {
                if (checkAchievementGoalFlag(3)) {
                    goalAchieveTypes.add(3);
                    SharedPrefs.put("goal_achievement_sleep", MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2));
                }
            }

            if (goalAchieveTypes.size() > 0) {
                showGoalAchievementView();
            }
        }
    }

    // 目标类型: 0步数 1距离 2卡路里 3睡眠 4运动时长
    private boolean checkAchievementGoalFlag(int type) {
        // Returns true when the stored day string for the type is empty or differs from today's; a
        // flag holding yesterday's string allows a new celebration, one holding today's does not.
        // An unknown type leaves flag empty and returns true.
        String flag = "";

        switch (type) {
            case 0:
                flag = (String) SharedPrefs.get("goal_achievement_step", 1);
                break;
            case 1:
                flag = (String) SharedPrefs.get("goal_achievement_distance", 1);
                break;
            case 2:
                flag = (String) SharedPrefs.get("goal_achievement_calories", 1);
                break;
            case 3:
                flag = (String) SharedPrefs.get("goal_achievement_sleep", 1);
                break;
            case 4:
                flag = (String) SharedPrefs.get("goal_achievement_sporttime", 1);
                break;
            default:
                break;
        }

        return TextUtils.isEmpty(flag) || flag.compareTo(MiscUtils.formatTimestampByType(System.currentTimeMillis(), 2)) != 0 ? true : false;
    }

    private boolean checkIsUpdateLanguage() {
        // Brings the device language in line with the phone. Both return paths give false, so only
        // the side effects count: commands sent, flags set, message 10 or toasts.
        final String curLanguageStr = (String) SharedPrefs.get("device_cur_language", 1);
        final String device_ota_language = (String) SharedPrefs.get("device_ota_language", 1);
        final String new_ota_language_version = (String) SharedPrefs.get("device_ota_language_version", 1);
        LogUtil.error(TAG, "手机语言:" + AppConfig.language);
        // Nothing to do when either the device's current or its OTA language index is missing.
        if (TextUtils.isEmpty(curLanguageStr) || TextUtils.isEmpty(device_ota_language)) {//没有语言
            AppConfig.isUpdateLanguage = false;
        } else {
            // The stored indexes are strings; parseInt throws if one is not a number.
            if (AppConfig.language.equals(MiscUtils.getLanguageCodeByIndex(Integer.parseInt(curLanguageStr)))) {
                LogUtil.infoClass(TAG, "手机语言跟设备的当前语言相同");
                AppConfig.isUpdateLanguage = false;
            } else {//设备的当前语言与手机当前的语言不一样
                LogUtil.infoClass(TAG, "手机语言跟设备的当前语言不相同");
                // 设备语言跟OTA语言比较,如果不同则去升级
                if (AppConfig.isCjkLocale()) {
                    LogUtil.infoClass(TAG, "当前手机语言是OTA语言");
                    if (AppConfig.language.equals(MiscUtils.getLanguageCodeByIndex(Integer.parseInt(device_ota_language)))) {
                        LogUtil.infoClass(TAG, "手机语言和设备的OTA语言相同, 准备将手机的当前语言设到设备当前语言");
                        BluetoothUtil.getInstance().insertCommand(new LanguageQueryCommand(ActivityUI.this, 1, MiscUtils.getLanguageIndex()));//将apk的语言设置到设备中
                    } else {
                        LogUtil.infoClass(TAG, "手机语言和设备的OTA语言不相同, 准备升级...");
                        // Below 30 percent battery the update is refused with a toast.
                        if (DeviceStatus.batteryLevel < 30) {
                            DialogUtil.dismissProgress();
                            Toast.makeText(context, context.getString(R.string.s_public_low_power), Toast.LENGTH_SHORT).show();
                        } else {
                            if (!HttpRequester.getInstance().isNetworkAvailable()) {
                                Toast.makeText(context, R.string.s_public_networkerror, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            LogUtil.infoClass(TAG, "isCheckDownloadLanguage=" + isCheckDownloadLanguage);

                            // A download starts only with Bluetooth enabled and no check already
                            // running.
                            if (AppConfig.checkBluetoothEnabled(context, true) && !isCheckDownloadLanguage) {
                                boolean default_isDownload = MiscUtils.installFirmwareIfPresent();
                                // True means the package is already on disk, so only the flag and
                                // message 10 are needed to show the update bar.
                                if (default_isDownload) {
                                    LogUtil.error(TAG, "本地存在文件!");
                                    AppConfig.isUpdateLanguage = true;
                                    if (AppConfig.activeUI.getHandler() != null) {
                                        AppConfig.activeUI.getHandler().sendEmptyMessage(10);
                                    }
                                } else {
                                    isCheckDownloadLanguage = true;

                                    // Any earlier guard task is cancelled before a new one is
                                    // made.
                                    if (checkLanguageTask != null) {
                                        checkLanguageTask.cancel();
                                        checkLanguageTask = null;
                                    }

                                    checkLanguageTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            isCheckDownloadLanguage = false;
                                        }
                                    };

                                    // After three minutes the guard is lifted even if the download
                                    // callback never fires.
                                    new Timer().schedule(checkLanguageTask, 3 * 60 * 1000);
                                    FirmwareManager.getInstance().downloadGlobalFirmware(new NetCallback() {
                                        @Override
                                        public void onNetFinalResultCallBack(boolean isSuccess) {
                                            isCheckDownloadLanguage = false;
                                            if (isSuccess) {
                                                AppConfig.isUpdateLanguage = true;
                                                if (AppConfig.activeUI.getHandler() != null) {
                                                    AppConfig.activeUI.getHandler().sendEmptyMessage(10);
                                                }
                                            } else {
                                                LogUtil.error(TAG, "下载语言包失败");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    // 更新基础语言
                    LogUtil.infoClass(TAG, "当前手机语言不是OTA语言, 准备将手机的当前语言设到设备当前语言");
                    // Non-CJK locales need no OTA package; the phone's language index is sent
                    // directly.
                    BluetoothUtil.getInstance().insertCommand(new LanguageQueryCommand(ActivityUI.this, 1, MiscUtils.getLanguageIndex()));//将apk的语言设置到设备中
                }
            }
        }

        return false;
    }

    private void showDateWheel() {
        if (dayWheel != null) {
            dayWheel.dismiss();
            dayWheel = null;
        }
        // Wheel values are offsets: year minus 1900, zero-based month and day. The callback undoes
        // them, checks the date with a one-based month and sets calendar with the zero-based one;
        // a wheel year 120 becomes 2020, and month index 2 is checked as 3.
        int year = calendar.get(Calendar.YEAR) - 1900;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;

        dayWheel = new BirthdayWheel(context, year, month, day, 8, new BirthdayWheel.BirthdayCallback() {
            @Override
            public void callBack(int year, int month, int day) {
                LogUtil.infoClass(TAG, "year : " + year + " month : " + month + " day : " + day);
                final int showDay = day + 1;
                final int showMonth = month + 1;
                final int showYear = year + 1900;
                if (MiscUtils.isDateOnOrBeforeToday(showYear, showMonth, showDay)) {
                    calendar.set(showYear, month, showDay);
                    setDayView();
                    refreshView();
                } else {
                    Toast.makeText(context, context.getString(R.string.s_activity_no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dayWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void goUpdate() {
        // Asks before updating. The title names the server firmware version, or, when a language
        // update is pending and the locale is zh, tw or ko, that language's own text.
        String title = String.format(context.getString(R.string.s_setting_update_firmware_tip), AppConfig.serverFirmwareVersion);
        LogUtil.error(TAG, "PublicData.is_update_language=" + AppConfig.isUpdateLanguage);
        if (AppConfig.isUpdateLanguage) {
            switch (AppConfig.language) {
                case "zh":
                    title = context.getString(R.string.s_setting_update_language_cn);
                    break;
                case "tw":
                    title = context.getString(R.string.s_setting_update_language_tw);
                    break;
                case "ko":
                    title = context.getString(R.string.s_setting_update_language_ko);
                    break;
            }
        }

        DialogUtil.showOkCancelDialog(context, title, new DialogUtil.OkCallback() {
            @Override
            public void onClickOK() {
                // 本地已有文件则直接升级,否则先下载
                boolean isUpdateBase = MiscUtils.installFirmwareIfPresent();
                if (isUpdateBase) {
                    LogUtil.error(TAG, "本地存在文件!");
                    // With the file on disk, the phone language is queued to the device and
                    // sp_dfu_isupdating set before the DFU page opens.
                    BluetoothUtil.getInstance().insertCommand(new LanguageQueryCommand(ActivityUI.this, 1, MiscUtils.getLanguageIndex()));//将apk的语言设置到设备中
                    SharedPrefs.put("sp_dfu_isupdating", true);
                    PageManager.getInstance().openPage(SettingDFUUpdatingUI.class);
                } else {
                    DialogUtil.showProgress(context, getContext().getString(R.string.s_public_connect), false, false);
                    // The download runs behind a progress dialog; the DFU page opens only on
                    // success, otherwise a failure toast appears.
                    FirmwareManager.getInstance().downloadGlobalFirmware(new NetCallback() {
                        @Override
                        public void onNetFinalResultCallBack(boolean isSuccess) {
                            DialogUtil.dismissProgress();
                            if (isSuccess) {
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

    @Override
    public void onBluetoothSuccessCallBack(Object respones) {
        // Handles replies by command type. After any Command reply the goals and values are
        // redrawn, except when a tapped update stops on low battery and returns early.
        if (!(respones instanceof Command)) {
            return;
        }
        byte type = ((Command)respones).getCmdType();
        // Type 3 stores the device firmware version and asks FirmwareManager for the latest one.
        if (type == 3) {
            LogUtil.infoClass(TAG, "首次连接服务，获取固件版本" + DeviceStatus.firmwareVersion + "...");
            SharedPrefs.put("device_version", DeviceStatus.firmwareVersion);
            FirmwareManager.getInstance().checkLatestVersion();
        } else if (type == 80) {
            LogUtil.infoClass(TAG, "首次连接服务，获取手环目标值...");
            SharedPrefs.put("goal_step", DeviceStatus.goalStep);
            SharedPrefs.put("goal_distance", DeviceStatus.goalDistance);
            SharedPrefs.put("goal_calories", DeviceStatus.goalCalories);
            SharedPrefs.put("goal_sporttime", DeviceStatus.goalSportTime);
            SharedPrefs.put("goal_sleep", DeviceStatus.goalSleep);
        } else if (type == 12) {
            LogUtil.infoClass(TAG, "首次连接服务，设置单位成功...");
        } else if (type == -111) {
            LogUtil.infoClass(TAG, "首次连接服务，获取提醒条数:" + DeviceStatus.reminderCount + "条...");
            if (DeviceStatus.reminderCount > 0) {
                CommandSender.getInstance().queryReminders(this, DeviceStatus.reminderCount);
            } else {
                reminderDB.deleteAll();
            }
        } else if (type == -110) {
            LogUtil.infoClass(TAG, "首次连接服务，获取提醒成功,共" + DeviceStatus.reminderList.size() + "...");
            reminderDB.deleteAll();
            reminderDB.insertAll(DeviceStatus.reminderList);
            DeviceStatus.reminderList.clear();
        } else if (type == 8){
            LogUtil.infoClass(TAG, "获取电量成功,如果电量大于30,则进行升级...");

            if (dismissTask != null)
                dismissTask.cancel();
            DialogUtil.dismissProgress();

            if (isOnclickUpdate) {
                isUpdate = false;
                isOnclickUpdate = false;
                if (DeviceStatus.batteryLevel < 30) {
                    Toast.makeText(context, R.string.s_public_low_power, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    goUpdate();
                }
            } else {
                LogUtil.infoClass(TAG, "当前电量是" + DeviceStatus.batteryLevel);
                checkIsUpdateLanguage();
            }
        }
        setGoalView();
        refreshView();
    }

    @Override
    public void onBluetoothFailedCallBack(Object respones) {
        // Only a failed type-8 query matters here: it releases the update tap as the timeout
        // would.
        if (!(respones instanceof Command)) {
            return;
        }
        byte type = ((Command)respones).getCmdType();
        if (type == 8){
            if (dismissTask != null)
                dismissTask.cancel();
            DialogUtil.dismissProgress();
            isUpdate = false;
            isOnclickUpdate = false;
        }
    }

    /**
     * 检测心率上传的时间
     */
    Runnable checkRealTimeHeartRate = new Runnable() {
        public void run() {
            // If the row is gone nothing reposts, so the chain stops.
            if (clv_activity_heart_rate != null) {
                // A reading is taken only when nonzero and flagged new; clearing needsRefresh
                // handles each reading once, and it is saved at once, not only on pause.
                if (AppConfig.lastHeartRate != 0 && AppConfig.needsRefresh) {//不为0更新
                    LogUtil.infoClass(TAG, "心率值" + AppConfig.lastHeartRate);
                    AppConfig.needsRefresh = false;
                    lastSynHeartData = AppConfig.lastHeartRate;
                    lastSynHeartTime = System.currentTimeMillis();

                    saveHeartRate();

                    clv_activity_heart_rate.setTextRightView(true, lastSynHeartData + " BPM");
                    clv_activity_heart_rate.setTextBottomView(true, MiscUtils.formatWeekday(lastSynHeartTime) + " " + MiscUtils.formatTimestampByType(lastSynHeartTime, 4));
                }
                // The runnable reposts itself every second until onDestroy removes it.
                mHandler.postDelayed(checkRealTimeHeartRate, 1000L);// 一秒判断一次
            }
        }
    };

}
