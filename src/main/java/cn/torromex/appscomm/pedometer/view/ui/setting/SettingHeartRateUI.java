/*
 * Shows and edits the watch's heart-rate settings: automatic tracking with its measuring interval,
 * and a range alert with low and high bpm limits. On each resume, initData shows the values cached
 * in SharedPrefs, then queries the device; onBluetoothSuccessCallBack takes the replies,
 * normalizes them, caches them again and redraws through setView. Row clicks are routed by integer
 * tag in onClick, either flipping a switch or opening one of three OptionWheel pickers that change
 * the current fields locally. Nothing reaches the device until goSave sends the frequency and
 * range commands, whose replies come back through the same callback.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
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
 * 设置->心率
 */
public class SettingHeartRateUI
	extends BaseUI
{

	/**
	 * 日志TAG
	 */
	private static final Class TAG = SettingHeartRateUI.class;
	/**
	 * ListView space
	 */

	private ListViewItem clv_setting_heartRate_autoTrack;
	private ListViewItem clv_setting_heartRate_frequency;
	private ListViewItem clv_setting_heartRate_rangeAlert;
	private ListViewItem clv_setting_heartRate_lowLimit;
	private ListViewItem clv_setting_heartRate_hightLimit;

	/**
	 * 自动跟踪
	 */
	private boolean currentHRAutoTrack;
	/**
	 * 频率
	 */
	int currentHRFrequency;
	/**
	 * 范围报警
	 */
	private boolean currentHRRangeAlert;
	/**
	 * 最小值报警
	 */
	int currentHRMin;

	/**
	 * 最大值报警
	 */
	int currentHRMax;


	/**
	 * Tag values given to the rows in setListener and matched in onClick; each must stay distinct,
	 * or two rows would run the same branch.
	 */
	private final int HEARTRATE_AUTOTRACK = 1;
	/**
	 * 频率
	 */
	private final int HEARTRATE_FREQUENCY = 2;
	/**
	 * 范围报警
	 */
	private final int HEARTRATE_RANGEALERT = 3;
	/**
	 * 最小值报警
	 */
	private final int HEARTRATE_LOWLIMIT = 4;
	/**
	 * 最大值报警
	 */
	private final int HEARTRATE_HIGHTLIMIT = 5;

	/**
	 * The frequency wheel is built on its first open and then reused, while the min and max wheels
	 * are rebuilt on every open so they start at the current limit.
	 */
	private OptionWheel heartRateFrequencyWheel;
	OptionWheel heartRateMinWheel;
	OptionWheel heartRateMaxWheel;

	public SettingHeartRateUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.SETTING_HEART_RATE;
	}

	/**
	 * Must run before setListener and setView, which use the row fields assigned here.
	 */
	@Override
	public void init() {

		middle = (ViewGroup) View.inflate(context, R.layout
			.ui_setting_heart_rate, null);

		clv_setting_heartRate_autoTrack = (ListViewItem) findViewById(R.id
			.clv_setting_heartRate_autoTrack);
		clv_setting_heartRate_frequency = (ListViewItem) findViewById(R.id
			.clv_setting_heartRate_frequency);
		clv_setting_heartRate_rangeAlert = (ListViewItem) findViewById(R.id
			.clv_setting_heartRate_rangeAlert);
		clv_setting_heartRate_lowLimit = (ListViewItem) findViewById(R.id
			.clv_setting_heartRate_lowLimit);
		clv_setting_heartRate_hightLimit = (ListViewItem) findViewById(R.id
			.clv_setting_heartRate_hightLimit);
	}

	/**
	 * Draws the cached settings first, then asks the device for its stored frequency and range;
	 * the two replies arrive later in onBluetoothSuccessCallBack and overwrite these values.
	 */
	private void initData() {
		// second argument is the stored value type (4: boolean, 2: int)
		currentHRAutoTrack = (boolean) SharedPrefs.get("heartrate_auto_track",
			4);
		currentHRFrequency = (int) SharedPrefs.get("heartrate_frequency",
			2);
		currentHRRangeAlert = (boolean) SharedPrefs.get("heartrate_range_alert",
			4);
		currentHRMin = (int) SharedPrefs.get("heartrate_min",
			2);

		currentHRMax = (int) SharedPrefs.get("heartrate_max",
			2);
		setView();
		CommandSender.getInstance().queryHeartRateFrequency(this);
		CommandSender.getInstance().queryHeartRateRange(this);
	}


	@Override
	public void setListener() {
		// Switch rows and picker rows all send clicks to onClick, where the tag, not the view ID,
		// picks the branch.
		clv_setting_heartRate_autoTrack.setToggleButtonIdByTag(HEARTRATE_AUTOTRACK)
			.setOnClickListener(this);
		clv_setting_heartRate_frequency.setTag(HEARTRATE_FREQUENCY);
		clv_setting_heartRate_frequency.setOnClickListener(this);
		clv_setting_heartRate_rangeAlert.setToggleButtonIdByTag(HEARTRATE_RANGEALERT)
			.setOnClickListener(this);
		clv_setting_heartRate_lowLimit.setTag(HEARTRATE_LOWLIMIT);
		clv_setting_heartRate_hightLimit.setTag(HEARTRATE_HIGHTLIMIT);
		clv_setting_heartRate_lowLimit.setOnClickListener(this);
		clv_setting_heartRate_hightLimit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// A view without an Integer tag only produces a log line.
		if (tag != null && tag instanceof Integer) {
			switch ((int) tag) {
				case HEARTRATE_AUTOTRACK:
					LogUtil.infoClass(TAG, "心率:自动跟踪");
					// The switch has already flipped, so its checked state is copied into the
					// field and setView shows or hides the frequency row to match.
					currentHRAutoTrack = clv_setting_heartRate_autoTrack
						.getSwitchChecked();
					setView();
					break;
				case HEARTRATE_FREQUENCY:
					LogUtil.infoClass(TAG, "心率:频次");
					showHeartRateFrequencyWheel();
					break;
				case HEARTRATE_RANGEALERT:
					LogUtil.infoClass(TAG, "心率:报警范围");
					currentHRRangeAlert = clv_setting_heartRate_rangeAlert.getSwitchChecked();
					setView();
					break;
				case HEARTRATE_LOWLIMIT:
					LogUtil.infoClass(TAG, "心率:最小值报警");
					showHeartRateMinWheel();
					break;
				case HEARTRATE_HIGHTLIMIT:
					LogUtil.infoClass(TAG, "心率:最大值报警");
					showHeartRateMaxWheel();
					break;
				default:
			}
		} else {
			LogUtil.logClass(SettingNotificationsUI.class, "tag为null或tag不为整数...!!!", 0);
		}
	}

	@Override
	public void goBack() {
		PageManager.getInstance().openPage(SettingUI.class);
	}

	@Override
	public void goSave(TextView saveText, TextView editText) {
		// With no response from the watch, nothing is sent and only a toast is shown.
		if (!BluetoothUtil.getInstance().isResponseReceived()) {
			Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT)
				.show();
		} else {
			DialogUtil.showProgress(context, R.string.s_public_connect);
			// When auto-tracking is off, frequency 0 is sent, which the reply handler reads back
			// as tracking off; the progress dialog is closed by either Bluetooth callback.
			CommandSender.getInstance().setHeartRateFrequency(this,
				currentHRAutoTrack ? currentHRFrequency : 0);
			CommandSender.getInstance().setHeartRateRange(this,
				currentHRMax, currentHRMin,
				currentHRRangeAlert);
		}
	}

	@Override
	public void onResume() {
		initData();
	}

	/**
	 * Redraws every row from the current fields and is called after each change, so it is the one
	 * place where row visibility follows the two switches.
	 */
	final void setView() {
		clv_setting_heartRate_autoTrack.setSwitchViewAndChecked(true,
			currentHRAutoTrack);
		clv_setting_heartRate_frequency.setVisibility(
			currentHRAutoTrack ? View.VISIBLE : View.GONE);
		clv_setting_heartRate_rangeAlert.setSwitchViewAndChecked(true,
			currentHRRangeAlert);
		clv_setting_heartRate_lowLimit.setVisibility(currentHRRangeAlert ? View.VISIBLE : View
			.GONE);
		clv_setting_heartRate_hightLimit.setVisibility(
			!currentHRRangeAlert ? View.GONE : View.VISIBLE);
		clv_setting_heartRate_frequency.setTextRightView(true, currentHRFrequency + " min");
		// Raises the low limit to at least 30 bpm, which keeps the index currentHRMin - 30 in
		// showHeartRateMinWheel from going negative; a stored 20 shows as 30 bpm.
		if (currentHRMin <= 30) {
			currentHRMin = 30;
		}
		clv_setting_heartRate_lowLimit.setTextRightView(true, currentHRMin + " bpm");
		clv_setting_heartRate_hightLimit.setTextRightView(true, currentHRMax + " bpm");
	}

	private void showHeartRateFrequencyWheel() {
		// Stays 0, the first entry, if no name in syncIntervalNames equals the current frequency
		// written as a string.
		int index = 0;
		if (heartRateFrequencyWheel == null) {
			for (int i = 0; i < AppConfig.syncIntervalNames.length; i++) {
				LogUtil.infoClass(TAG, " " + AppConfig.syncIntervalNames[i] + " " + currentHRFrequency);
				if (AppConfig.syncIntervalNames[i].equals(currentHRFrequency + "")) {
					index = i;
					break;
				}
			}
			LogUtil.infoClass(TAG, "index : " + index);
			heartRateFrequencyWheel = new OptionWheel(context, AppConfig
				.syncIntervalNames, 8, index, new OptionWheel.WheelCallback() {
				@Override
				public void callBack(int id) {
					// The chosen name is parsed as minutes, so every entry of syncIntervalNames
					// must be a plain integer string.
					currentHRFrequency = Integer.parseInt(AppConfig.syncIntervalNames[id]);
					setView();
				}
			});
		}
		heartRateFrequencyWheel.showAtLocation(PageManager.getInstance().getContentLayout(),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void showHeartRateMinWheel() {
		if (heartRateMinWheel != null) {
			heartRateMinWheel.dismiss();
			heartRateMinWheel = null;
		}
		// Wheel entry i is taken as 30 + i bpm, so a low limit of 50 opens at index 20.
		int index = currentHRMin - 30;
		heartRateMinWheel = new OptionWheel(context, AppConfig
			.heartRateMinNames, 8, index, new OptionWheel.WheelCallback() {
			@Override
			public void callBack(int id) {
				// A low limit at or above the high limit is refused with a toast and the field is
				// left unchanged; with max 180, entry 150 (180 bpm) is rejected.
				if (heartRateMinWheel.getSelectedIndex() + 30 >= currentHRMax) {
					Toast.makeText(context,
						R.string.s_setting_heart_rate_min_over_max, Toast.LENGTH_SHORT).show();
				} else {
					currentHRMin = heartRateMinWheel.getSelectedIndex() + 30;
					setView();
				}
			}
		});
		heartRateMinWheel.showAtLocation(PageManager.getInstance().getContentLayout(),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void showHeartRateMaxWheel() {
		if (heartRateMaxWheel != null) {
			heartRateMaxWheel.dismiss();
			heartRateMaxWheel = null;
		}
		// Here entry i is taken as 31 + i bpm, so a high limit of 180 opens at index 149.
		int index = currentHRMax - 31;
		heartRateMaxWheel = new OptionWheel(context, AppConfig
			.heartRateMaxNames, 8, index, new OptionWheel.WheelCallback() {
			@Override
			public void callBack(int id) {
				// Mirrors the low-limit check: a high limit at or below the low limit is refused.
				if (heartRateMaxWheel.getSelectedIndex() + 31 <= currentHRMin) {
					Toast.makeText(context,
						R.string.s_setting_heart_rate_min_over_max, Toast.LENGTH_SHORT).show();
				} else {
					currentHRMax = heartRateMaxWheel.getSelectedIndex() + 31;
					setView();
				}
			}
		});
		heartRateMaxWheel.showAtLocation(PageManager.getInstance().getContentLayout(),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onBluetoothSuccessCallBack(Object obj) {
		// Closes the progress dialog for every reply, query replies included.
		DialogUtil.dismissProgress();
		if (obj instanceof Command) {
			Command cmd = (Command) obj;
			byte mainType = cmd.getCmdType();
			byte subType = cmd.getSubType();
			// 92: auto track / frequency, 93: range alert; sub type 112 answers a query, 113 a setting
			if (mainType == 92) {
				if (subType == 112) {
					// The device keeps on/off and interval in one number: 0 means tracking off,
					// and the shown interval then falls back to 5 min.
					int freScale = DeviceStatus.heartRateFrequency;
					currentHRAutoTrack = freScale == 0 ? false : true;
					currentHRFrequency = freScale == 0 ? 5 : freScale;
				} else if (subType == 113) {
					Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT)
						.show();
				}
				LogUtil.infoClass(TAG, "currentHRAutoTrack : " + (currentHRAutoTrack ? "true" :
					"false") + " currentHRFrequency : " + currentHRFrequency);
				// Caching the reply lets the next initData show these values before the device
				// answers.
				SharedPrefs.put("heartrate_auto_track", currentHRAutoTrack);
				SharedPrefs.put("heartrate_frequency", currentHRFrequency);
				setView();
			} else if (mainType == 93) {
				if (subType == 112) {
					currentHRMin = DeviceStatus.heartRateMin;
					currentHRMax = DeviceStatus.heartRateMax;
					currentHRRangeAlert = DeviceStatus.heartRateRangeAlert;
				} else if (subType == 113) {
					Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT)
						.show();
				}
				LogUtil.infoClass(TAG, "currentHRMin : " + currentHRMin + " currentHRMax : " +
					currentHRMax + " currentHRRangeAlert : " + (currentHRRangeAlert ? "true" :
					"false"));
				SharedPrefs.put("heartrate_range_alert", currentHRRangeAlert);
				// Normalizes an unset range: min 0 with max 220 becomes 50 to 180 bpm, while min 0
				// with any other max keeps that max and only the min becomes 50.
				if (currentHRMin == 0 && currentHRMax == 220) {
					currentHRMax = 180;
				}
				currentHRMin = currentHRMin == 0 ? 50 : currentHRMin;
				SharedPrefs.put("heartrate_min", currentHRMin);
				SharedPrefs.put("heartrate_max", currentHRMax);
				setView();
			}
		}
	}

	@Override
	public void onBluetoothFailedCallBack(Object obj) {
		// Only closes the progress and shows a toast; the current fields keep what the user chose.
		DialogUtil.dismissProgress();
		Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
	}
}
