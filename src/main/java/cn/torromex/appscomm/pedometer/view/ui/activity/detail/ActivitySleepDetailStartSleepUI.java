/*
 * Drives a sleep-session page whose Bluetooth replies, told apart by command type, steer what
 * happens next. On resume it asks the device for its sleep mode. A type 81 reply then either
 * resumes the elapsed-time display from the stored start timestamp or sends the start-sleep
 * command. The awake button sends stop-sleep. A type -112 reply either starts the timer or, when
 * isStartSleepFlag is false, stops it and returns to the sleep-day page. SleepTimerRunnable,
 * posted on handler, shares isTimerRunnableRun, recLen and lastSleepTimeStamp with this class.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

public class ActivitySleepDetailStartSleepUI extends BaseUI {
	private static final Class TAG = ActivitySleepDetailStartSleepUI.class;
	private TextView tv_activity_detail_start_sleep_awake;
	private boolean isStartSleepFlag; // 是否发送过开始睡眠指令
	
	TextView tv_activity_detail_start_sleep_time;
	Handler handler = new Handler();
	// 睡眠时间更新
	boolean isTimerRunnableRun = false;
	/**
	 * Elapsed seconds since lastSleepTimeStamp, written by SleepTimerUpdateRunnable on each tick.
	 */
	long recLen = 0; // 计时
	/**
	 * Epoch milliseconds when sleep began, persisted under "sp_last_sleep_time_key" so the timer
	 * can resume after the page is shown again.
	 */
	long lastSleepTimeStamp = 0; // 上次启动睡眠时间
	Runnable timerRunnable = new SleepTimerRunnable(this);

	public ActivitySleepDetailStartSleepUI(Context context) {
		super(context);
	}
	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_START_SLEEP;
	}
	@Override
	public void init() {
		middle = (ViewGroup) View.inflate(context, R.layout.ui_activity_detail_start_sleep, null);
		tv_activity_detail_start_sleep_awake = (TextView) findViewById(R.id.tv_activity_detail_start_sleep_awake);
		tv_activity_detail_start_sleep_time = (TextView) findViewById(R.id.tv_activity_detail_start_sleep_time);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		LogUtil.infoClass(TAG, "开始睡眠");
		// The "0h0min" placeholder is written only while no timer runs, so an active display is
		// not reset on resume.
		if (!isTimerRunnableRun) {
			tv_activity_detail_start_sleep_time.setText("0" + context.getResources().getString(R.string.s_activity_detail_unit_h) + "0" + context.getResources().getString(R.string.s_activity_detail_unit_min) );
		}
		DialogUtil.showProgress(context, R.string.s_public_connect);
		// The reply arrives in onBluetoothSuccessCallBack as command type 81.
		CommandSender.getInstance().querySleepMode(this);
	}
	@Override
	public void setListener() {
		tv_activity_detail_start_sleep_awake.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_detail_start_sleep_awake : 
			DialogUtil.showProgress(context, R.string.s_public_connect);
			// Cleared so the -112 reply to this command is handled as the end of sleep.
			isStartSleepFlag = false;
			CommandSender.getInstance().stopSleep(this);
			break;
		}
	}
	@Override
	public void goBack() {
		PageManager.getInstance().showPage(ActivitySleepDetailSleepDayUI.class, bundle);
	}
	@Override
	public void onResume() {
		initData();
	}
	@Override
	public void onBluetoothSuccessCallBack(Object obj) {
		DialogUtil.dismissProgress();
		Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
		if (obj instanceof Command) {
			byte type = ((Command)obj).getCmdType();
			if (type == -112) { // 开始/结束睡眠指令的回应
				if (isStartSleepFlag) { // 刚启动睡眠
					// Stored before the timer starts so every tick measures from this moment.
					lastSleepTimeStamp = System.currentTimeMillis();// 系统时间戳
					SharedPrefs.put("sp_last_sleep_time_key", lastSleepTimeStamp);
					if (!isTimerRunnableRun) {
						// First tick after 1 s; SleepTimerRunnable then reposts itself every 2 s.
						handler.postDelayed(timerRunnable, 1000);
					}
				} else { // 睡眠完毕
					// Stops the repeating loop; resetting the flag lets a later start post the
					// timer again.
					handler.removeCallbacks(timerRunnable);
					isTimerRunnableRun = false;
					PageManager.getInstance().showPage(ActivitySleepDetailSleepDayUI.class, bundle);
				}
			} else if (type == 81) { // 查询状态指令的回应
				// State 1 resumes the timer; any other state starts a new session, so 1 is handled
				// as already sleeping.
				if (DeviceStatus.sleepState == 1) {
					try {
						// Any exception while reading or casting the stored value falls back to 0.
						lastSleepTimeStamp = (long) SharedPrefs.get("sp_last_sleep_time_key", 3);
					} catch (Exception e) {
						lastSleepTimeStamp = 0;
					}
					// With no usable stored start, timing begins now, so the display starts near 0
					// instead of the full epoch time.
					if (lastSleepTimeStamp <= 0) {
						lastSleepTimeStamp = System.currentTimeMillis();
					}
					if (!isTimerRunnableRun) {
						handler.postDelayed(timerRunnable, 1000);
					}
				} else {
					// Set before sending so the -112 reply takes the start branch.
					isStartSleepFlag = true;
					CommandSender.getInstance().startSleep(this);
				}
			}
		}
	}
	@Override
	public void onBluetoothFailedCallBack(Object obj) {
		// Failure only closes the progress dialog and toasts; the flag and timer are left as they
		// were.
		DialogUtil.dismissProgress();
		Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
	}
}
