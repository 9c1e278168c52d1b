/*
 * Shows five activity goals (steps, distance, calories, exercise time, sleep), lets the user pick
 * a new value from a scrolling wheel, and sends that value to the wristband. On each resume,
 * initData builds the option lists once, loads the saved goals from preferences, maps them to
 * wheel indices and displays them, then asks the device for its goals when Bluetooth is ready. A
 * wheel pick records the chosen type in curSubmitType and the value in a submit field, then sends
 * a set command. The Bluetooth callbacks copy device or submitted values into the config fields,
 * refresh indices and labels, and write all five goals back to preferences.
 */
package cn.torromex.appscomm.pedometer.view.ui.goal;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import cn.torromex.appscomm.pedometer.widget.OptionWheel;

/**
 * 目标页面
 */
public class GoalUI extends BaseUI {
	/**
	 * Passed to LogUtil as the log tag.
	 */
	private static final Class TAG = GoalUI.class;
	/** 5个类型 */
	private final int TYPE_STEP = 0;
	/**
	 * Type codes double as slots in wheels and currentGoalItemIndex, so they must stay within 0..4
	 * and match the slots setIndex fills.
	 */
	private final int TYPE_DISTANCE = 1;
	private final int TYPE_CALORIES = 2;
	private final int TYPE_SLEEP = 3;
	private final int TYPE_SPORTTIME = 4;
	/**
	 * Stays -1 until the first wheel pick; a set reply arriving then hits the default branch and
	 * commits nothing.
	 */
	int curSubmitType = -1;

	/** 目标item */
	private ListViewItem clv_goal_step, clv_goal_distance, clv_goal_calories, clv_goal_sporttime,
			clv_goal_sleep;

	public GoalUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.GOAL;
	}

	@Override
	public void init() {
		middle = (ViewGroup) View.inflate(context, R.layout.ui_goal, null);
		clv_goal_step = (ListViewItem) findViewById(R.id.clv_goal_step);
		clv_goal_distance = (ListViewItem) findViewById(R.id.clv_goal_distance);
		clv_goal_calories = (ListViewItem) findViewById(R.id.clv_goal_calories);
		clv_goal_sporttime = (ListViewItem) findViewById(R.id.clv_goal_sporttime);
		clv_goal_sleep = (ListViewItem) findViewById(R.id.clv_goal_sleep);
	}

	/** 当前选中的索引 */
	private int[] currentGoalItemIndex;
	/** 步数可选项 */
	private String[] stepGoals;
	/** 距离可选项 */
	private String[] distanceGoals;
	/** 卡路里可选项 */
	private String[] caloriesGoals;
	/** 睡眠可选项 */
	private String[] sleepGoals;
	/** 运动时长可选项 */
	private String[] sporttimeGoals;
	/**
	 * One wheel per type, kept so a wheel still showing can be dismissed before it is reopened.
	 */
	private OptionWheel[] wheels;
	/** 显示项的数目 */
	private final int SHOW_ITEM_COUNT = 8;

	/**
	 * Runs on every resume: option lists and arrays are built only once, but the goal values are
	 * reloaded each time.
	 */
	private void initData() {
		LogUtil.infoClass(TAG, "stepGoals : " + (stepGoals != null));
		if (wheels == null) {
			wheels = new OptionWheel[5];
		}
		if (currentGoalItemIndex == null) {
			currentGoalItemIndex = new int[5];
		}

		// Entry i is 1000 + i*100, so 991 entries cover 1000 to 100000; for example, index 70
		// holds "8000".
		if (stepGoals == null) {
			// 1000--100000
			stepGoals = new String[991];
			for (int i = 0; i < stepGoals.length; i++) {
				stepGoals[i] = "" + (1000 + i * 100);
			}
		}
		if (distanceGoals == null) {
			// 1 -- 500
			distanceGoals = new String[500];
			for (int i = 0; i < distanceGoals.length; i++) {
				distanceGoals[i] = "" + (1 + i);
			}
		}
		// Entry i is (i+1)*50, so 100 entries run from 50 to 5000.
		if (caloriesGoals == null) {
			// 50 -- 5000
			caloriesGoals = new String[100];
			for (int i = 0; i < caloriesGoals.length; i++) {
				caloriesGoals[i] = "" + ((i + 1) * 50);
			}
		}
		// Entry i is (i+1)*15, so 10 entries run from 15 to 150.
		if (sporttimeGoals == null) {
			// 15 -- 150
			sporttimeGoals = new String[10];
			for (int i = 0; i < sporttimeGoals.length; i++) {
				sporttimeGoals[i] = "" + ((i + 1) * 15);
			}
		}
		if (sleepGoals == null) {
			// 1 -- 24
			sleepGoals = new String[24];
			for (int i = 0; i < sleepGoals.length; i++) {
				sleepGoals[i] = "" + (1 + i);
			}
		}

		// The 2 is the type code (an int). SharedPrefs.initDefaults writes every goal at start and
		// after each clear of the preferences, so each key holds a value here.
		configStepGoal = (Integer) SharedPrefs.get("goal_step", 2);
		configDistanceGoal = (Integer) SharedPrefs.get("goal_distance", 2);
		configCaloriesGoal = (Integer) SharedPrefs.get("goal_calories", 2);
		configSporttimeGoal = (Integer) SharedPrefs.get("goal_sporttime", 2);
		configSleepGoal = (Integer) SharedPrefs.get("goal_sleep", 2);

		// setIndex must follow the config loads above, because it derives the wheel positions from
		// those values.
		setIndex();
		showGoalTextView();
		// 发送指令， 获取设备目标
		LogUtil.infoClass(TAG, "准备获取设备目标值");
		// The query's reply arrives through onBluetoothSuccessCallBack, which replaces the stored
		// goals with the device's values.
		if (AppConfig.checkBluetoothEnabled(context, false) && BluetoothUtil.getInstance().isResponseReceived()) {
			CommandSender.getInstance().querySportData(this);
		}
	}

	/**
	 * 监听器
	 */
	@Override
	public void setListener() {
		clv_goal_step.setOnClickListener(this);
		clv_goal_distance.setOnClickListener(this);
		clv_goal_calories.setOnClickListener(this);
		clv_goal_sporttime.setOnClickListener(this);
		clv_goal_sleep.setOnClickListener(this);
	}

	/**
	 * Connection state is checked first and a toast shown if it fails; only then is the
	 * Bluetooth-enabled check run.
	 */
	@Override
	public void onClick(View v) {
		// 判断手环是否连接
		if (!BluetoothLeServiceNew.isConnected || !BluetoothLeServiceNew.isReady) {
			LogUtil.error(TAG, "蓝牙未连接");
			Toast.makeText(context, R.string.s_public_ble_disconnected,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppConfig.checkBluetoothEnabled(context, true)) {
			return;
		}

		switch (v.getId()) {
		case R.id.clv_goal_step:
			LogUtil.infoClass(TAG, "目标:设置步数");
			showWheel(stepGoals, TYPE_STEP, currentGoalItemIndex[0]);
			break;
		case R.id.clv_goal_distance:
			LogUtil.infoClass(TAG, "目标:设置距离");
			showWheel(distanceGoals, TYPE_DISTANCE, currentGoalItemIndex[1]);
			break;
		case R.id.clv_goal_calories:
			LogUtil.infoClass(TAG, "目标:设置卡路里");
			showWheel(caloriesGoals, TYPE_CALORIES, currentGoalItemIndex[2]);
			break;
		case R.id.clv_goal_sporttime:
			LogUtil.infoClass(TAG, "目标:设置运动时长");
			// Exercise time uses slot 4 and sleep uses slot 3, matching TYPE_SPORTTIME and
			// TYPE_SLEEP rather than the order of the items.
			showWheel(sporttimeGoals, TYPE_SPORTTIME, currentGoalItemIndex[4]);
			break;
		case R.id.clv_goal_sleep:
			LogUtil.infoClass(TAG, "目标:设置睡眠");
			showWheel(sleepGoals, TYPE_SLEEP, currentGoalItemIndex[3]);
			break;

		default:
			break;
		}
	}

	@Override
	public void goBack() {
		DialogUtil.exitOnBackPress(context);
	}

	@Override
	public void onResume() {
		// Reloading on each resume means goals changed elsewhere and saved to preferences show up
		// here.
		initData();
	}

	/** 当前向设备取到的目标值，并保存到手机本地 */
	private int configStepGoal, configDistanceGoal, configCaloriesGoal, configSporttimeGoal, configSleepGoal;

	/** 根据5个目标值计算滚轮的选中索引 */
	private void setIndex() {
		// Inverts each option formula, e.g. step 8000 gives (8000-1000)/100 = 70, calories 300
		// gives 300/50-1 = 5, exercise time 60 gives 60/15-1 = 3.
		currentGoalItemIndex[0] = (configStepGoal - 1000) / 100;
		currentGoalItemIndex[1] = configDistanceGoal - 1;
		currentGoalItemIndex[2] = configCaloriesGoal / 50 - 1;
		currentGoalItemIndex[4] = configSporttimeGoal / 15 - 1;
		currentGoalItemIndex[3] = configSleepGoal - 1;
	}

	/** 显示ui上的目标值 */
	private void showGoalTextView() {

		// A unit of 0 labels distance in miles, any other value in kilometres; the number itself
		// is not converted.
		int unit = (Integer) SharedPrefs.get("unit", 2);
		clv_goal_step.setTextRightView(true, configStepGoal + "");
		clv_goal_distance.setTextRightView(true, configDistanceGoal + " "
				+ (unit == 0 ? context.getString(R.string.s_activity_unit_mile) : context.getString(R.string.s_activity_unit_km)));
		clv_goal_calories.setTextRightView(true, configCaloriesGoal + " " + context.getString(R.string.s_activity_unit_kcal));
		clv_goal_sporttime.setTextRightView(true, configSporttimeGoal + " " + context.getString(R.string.s_activity_unit_min));
		clv_goal_sleep.setTextRightView(true, configSleepGoal + " " + context.getString(R.string.s_activity_unit_hour));
	}

	/** 根据当前界面item所选的目标，向设备设置目标 */
	private void showWheel(final String[] goals, final int type, int selectedIndex) {
		// 如果wheel不为空, 滚轮处于显示状态
		if (wheels[type] != null) {
			// Closing the previous wheel of the same type keeps two wheels from stacking for one
			// goal.
			wheels[type].dismiss();
			wheels[type] = null;
		}
		wheels[type] = new OptionWheel(context, goals, SHOW_ITEM_COUNT, selectedIndex,
				new OptionWheel.WheelCallback() {
					@Override
					public void callBack(int index) {
						// Only an index inside the option list is parsed and sent; any other index
						// shows a failure toast.
						if (index < goals.length && index >= 0) {
							DialogUtil.showProgress(context, R.string.s_public_connect);
							// Set before sending so the success callback knows which submit field
							// to commit.
							curSubmitType = type;
							switch (type) {
							case TYPE_STEP:
								submitStepGoal = Integer.parseInt(goals[index]);
								CommandSender.getInstance().setStepGoal(GoalUI.this, submitStepGoal);
								break;
							case TYPE_DISTANCE:
								submitDistanceGoal = Integer.parseInt(goals[index]);
								CommandSender.getInstance().setDistanceGoal(GoalUI.this, submitDistanceGoal);
								break;
							case TYPE_CALORIES:
								submitCaloriesGoal = Integer.parseInt(goals[index]);
								CommandSender.getInstance().setCaloriesGoal(GoalUI.this, submitCaloriesGoal);
								break;
							case TYPE_SPORTTIME:
								submitSporttimeGoal = Integer.parseInt(goals[index]);
								CommandSender.getInstance().setSportTimeGoal(GoalUI.this, submitSporttimeGoal);
								break;
							case TYPE_SLEEP:
								submitSleepGoal = Integer.parseInt(goals[index]);
								CommandSender.getInstance().setSleepGoal(GoalUI.this, submitSleepGoal);
								break;
							default:
								break;
							}
						} else {
							// 无效设置，显示失败
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// context is cast to Activity here, so this page must be
									// created with an Activity context.
									Toast.makeText(context, R.string.s_public_failed,
											Toast.LENGTH_SHORT).show();

								}
							});
						}
					}
				});
		// Anchored to the page manager's content layout at the bottom centre of the screen.
		wheels[type].showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Writes all five goals every time, including those that did not change.
	 */
	private void saveConfig() {
		SharedPrefs.put("goal_step", configStepGoal);
		SharedPrefs.put("goal_distance", configDistanceGoal);
		SharedPrefs.put("goal_calories", configCaloriesGoal);
		SharedPrefs.put("goal_sporttime", configSporttimeGoal);
		SharedPrefs.put("goal_sleep", configSleepGoal);
	}

	int submitStepGoal;
	int submitDistanceGoal;
	int submitCaloriesGoal;
	int submitSleepGoal;
	int submitSporttimeGoal;

	@Override
	public void onBluetoothSuccessCallBack(Object object) {
		// The progress dialog is dismissed for any reply, even one that is not a Command.
		DialogUtil.dismissProgress();
		if (object instanceof Command) {
			final Command command = (Command) object;
			byte subType = command.getSubType();
			// 112 is handled as the reply to the goal query and copies all five device goals; 113
			// is handled as the reply to a set and commits only the submitted goal.
			if (subType == 112) {
				// 请求设备目标
				configStepGoal = DeviceStatus.goalStep;
				configDistanceGoal = DeviceStatus.goalDistance;
				configCaloriesGoal = DeviceStatus.goalCalories;
				configSporttimeGoal = DeviceStatus.goalSportTime;
				configSleepGoal = DeviceStatus.goalSleep;
			} else if (subType == 113) {
				// 设置设备目标
				switch (curSubmitType) {
				case TYPE_STEP:
					configStepGoal = submitStepGoal;
					// 设置成功，清空达成记录
					SharedPrefs.put("goal_achievement_step", "");
					break;
				case TYPE_DISTANCE:
					configDistanceGoal = submitDistanceGoal;
					// 设置成功，清空达成记录
					SharedPrefs.put("goal_achievement_distance", "");
					break;
				case TYPE_CALORIES:
					configCaloriesGoal = submitCaloriesGoal;
					// 设置成功，清空达成记录
					SharedPrefs.put("goal_achievement_calories", "");
					break;
				case TYPE_SLEEP:
					configSleepGoal = submitSleepGoal;
					// 设置成功，清空达成记录
					SharedPrefs.put("goal_achievement_sleep", "");
					break;
				case TYPE_SPORTTIME:
					configSporttimeGoal = submitSporttimeGoal;
					// 设置成功，清空达成记录
					SharedPrefs.put("goal_achievement_sporttime", "");
					break;
				default:
					break;
				}
				// Shown for any 113 reply, even when curSubmitType matched no case.
				Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
			}
			LogUtil.infoClass(TAG, "目标 step : " + configStepGoal + " dis : " + configDistanceGoal + " cal : "
					+ configCaloriesGoal + " sporttime : " + configSporttimeGoal + " sleep : " + configSleepGoal);
			// Runs for both subtypes and for any other Command subtype, re-saving the current
			// values.
			setIndex();
			showGoalTextView();
			saveConfig();
		}
	}

	@Override
	public void onBluetoothFailedCallBack(Object object) {
		// On failure the config values are left unchanged, so the labels and wheels go back to the
		// last committed goals.
		DialogUtil.dismissProgress();
		setIndex();
		showGoalTextView();
		saveConfig();
		Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
	}
}
