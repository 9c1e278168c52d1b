/*
 * Pulls sport, sleep and heart-rate records from the watch over Bluetooth into the local
 * databases, then erases them on the device. Each start runs startSync, which resets per-sync
 * state, arms a 60-second timeout on the handler and queues the first command. Commands built with
 * this service as callback report back through the two BluetoothCallback methods, which branch on
 * the command type byte. Sport and sleep are saved on a background task before the device erase is
 * queued, while heart rate is erased first and saved afterwards. Per-type syncing and deleting
 * flags track progress, and the two check methods post message 2 or 3 to the handler once none
 * remain.
 */
package cn.torromex.appscomm.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;

import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.command.QueryHeartRateCountCommand;
import cn.torromex.appscomm.pedometer.command.LegacySyncStartCommand;
import cn.torromex.appscomm.pedometer.command.RequestHeartRateCountCommand;
import cn.torromex.appscomm.pedometer.command.RequestStepCountCommand;
import cn.torromex.appscomm.pedometer.command.RequestSleepCountCommand;
import cn.torromex.appscomm.pedometer.command.DeleteHeartRateDataCommand;
import cn.torromex.appscomm.pedometer.command.DeleteSleepDataCommand;
import cn.torromex.appscomm.pedometer.command.DeleteSportDataCommand;
import cn.torromex.appscomm.pedometer.command.query.BatteryQueryCommand;
import cn.torromex.appscomm.pedometer.command.query.LanguageQueryCommand;
import cn.torromex.appscomm.pedometer.command.query.SetTimeCommand;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.contact.SportCacheData;
import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.db.SportCacheDao;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.device.SyncFinishListener;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 同步设备数据(运动、睡眠、心率)到本地数据库的服务
 */
public class SynBluetoothDataNewService extends Service implements BluetoothCallback {
	// 日志打印的TAG
	static final Class logTag = SynBluetoothDataNewService.class;

	/** 数据库 */
	private SportCacheDao sportDao;
	private SleepDB sleepDao;
	private HeartRateDB heartRateDao;

	/**
	 * Holds the IDs returned by saveAll for the sport rows stored in this sync. If the device then
	 * refuses to erase its copy, the failure callback deletes exactly these rows. startSync resets
	 * it to null.
	 */
	private List<Long> sportIds;
	/**
	 * Holds the IDs of the sleep rows saved this sync, used the same way as sportIds when the
	 * device's sleep erase fails.
	 */
	private List<Long> sleepIds;
	private List<Long> heartRateIds;

	/**
	 * Reused by every type-82 result: it is cleared, filled in send order and handed to
	 * BluetoothUtil as one batch.
	 */
	private LinkedList<Command> commandQueue = new LinkedList<Command>();
	SyncFinishListener listener;

	long syncStartTime = 0;
	/**
	 * A syncing flag is true from the type-82 result until that type is both saved and erased on
	 * the device. It stays true if the erase fails, which is what routes checkSyncFinished into
	 * checkDeleteFinished.
	 */
	private boolean sportSyncing = false;
	private boolean sleepSyncing = false;
	private boolean heartRateSyncing = false;

	// 等待删除结果
	private boolean sportDeleting = false;
	/**
	 * The deleting flags are raised together with the syncing flags and cleared on either outcome
	 * of the device erase. All three false means every erase has answered.
	 */
	private boolean sleepDeleting = false;
	private boolean heartRateDeleting = false;

	/**
	 * Package-visible. syncFinished is set true here only by the two check methods, and
	 * syncRunning only by startSync.
	 */
	boolean syncFinished = false;
	boolean syncRunning = false;

	/**
	 * Sums over the sport records of type-84 results. startSync zeroes them, so several type-84
	 * results in one sync keep adding to the same totals. Here they are only logged.
	 */
	private int totalSteps;
	private int totalDistance;
	private int totalCalories;
	private int totalActiveTime;

	public void setListener(SyncFinishListener listener) {

		this.listener = listener;
	}

	public SynBluetoothDataNewService() {
	}

	// ****************************Timeout********************************
	Handler handler = new SyncHandler(this);
	/**
	 * startSync posts this with a 60,000 ms delay, and onDestroy removes any pending post so it
	 * cannot run after the service is gone.
	 */
	Runnable timeoutTask = new SyncTimeoutTask(this);

	@Override
	public void onCreate() {
		// The receiver is registered here and unregistered in onDestroy. ACTION_TIME_TICK arrives
		// once a minute and only reaches receivers registered at runtime, not ones declared in the
		// manifest.
		registerTimeTickReceiver();

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtil.infoClass(logTag, "同步服务销毁...");
		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
		}
		listener = null;
		// Marks the device link as down app-wide when the service ends, the reverse of startSync
		// setting it true.
		AppConfig.isConnected = false;

		if (timeTickReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the failure is caught and only printed.
			try {
				unregisterReceiver(timeTickReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		public SynBluetoothDataNewService getService() {
			return SynBluetoothDataNewService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Callers in the same process cast the binder to LocalBinder and call getService to reach
		// this instance directly. Each bind gets a new binder.
		return new LocalBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start request begins a fresh sync, even when the service is already running.
		startSync();
		return super.onStartCommand(intent, flags, startId);
	}

	// ************************** 广播接收通知
	private void registerTimeTickReceiver() {
		// 时间改动
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(timeTickReceiver, filter);
	}

	/**
	 * 监听时间的改动
	 */
	private final BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

	// 发广播  
	private void sendAction(String action) {
		Intent intent = new Intent(action);
		this.sendBroadcast(intent);
	}

	public void startSync() {
		AppConfig.isConnected = true;
		// The DAO singletons are fetched before any save task can run, because the save tasks read
		// these fields.
		sportDao = SportCacheDao.getInstance();
		sleepDao = SleepDB.getInstance();
		heartRateDao = HeartRateDB.getInstance();
		// 开始计时
		handler.postDelayed(timeoutTask, 60000L);

		syncStartTime = System.currentTimeMillis();
		syncRunning = true;

		LogUtil.infoClass(logTag, "准备同步...");

		// All flags and IDs are cleared, so state left over from an earlier, unfinished sync
		// cannot end or roll back this one.
		sportSyncing = false;
		sleepSyncing = false;
		heartRateSyncing = false;
		sportDeleting = false;
		sleepDeleting = false;
		heartRateDeleting = false;

		sportIds = null;
		sleepIds = null;
		heartRateIds = null;

		syncFinished = false;

		totalSteps = 0;
		totalDistance = 0;
		totalCalories = 0;
		totalActiveTime = 0;

		Command syncCommand;

		// 手表支持心率
		if (AppConfig.isHeartRateDevice()) {
			syncCommand = new QueryHeartRateCountCommand(this, 1, 0);
		} else {
			syncCommand = new LegacySyncStartCommand(this, 1, 0);
		}

		// Skips queuing when BluetoothUtil already holds a command with the same packet, so
		// repeated starts don't stack duplicate sync requests. The timeout is still armed and the
		// state still reset.
		if (!BluetoothUtil.getInstance().containsCommand(syncCommand.getPacket())) {
			BluetoothUtil.getInstance().enqueueCommand(syncCommand);
		} else {
			LogUtil.infoClass(logTag, "命令缓存中已经有同步命令了，此处不再进行同步操作");
		}
	}

	/**
	 * 检查同步是否完成
	 */
	private void checkSyncFinished() {
		// Only completes once every type that had data has been saved and deleted; if every count
		// is zero, the set-time result (type 4) is what calls this. A type whose delete failed
		// stays syncing, so the delete check then ends the sync once every delete has answered.
		if (sportSyncing || sleepSyncing || heartRateSyncing) {
			checkDeleteFinished();
			return;
		} else {
			// 运动、睡眠、心率同步成功，并且各自删除成功后才正式完成同步
			LogUtil.warn(logTag, "同步:完成,并且保存数据到数据库并删除完成...");

			syncFinished = true;
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * 检查删除是否完成
	 */
	private void checkDeleteFinished() {
		// Reached through the failure path, and from checkSyncFinished while a type is still
		// syncing; message 3 reports a sync whose data was read but could not be removed from the
		// device.
		if (sportDeleting || sleepDeleting || heartRateDeleting) {
			return;
		} else {
			LogUtil.error(logTag, "同步:完成,但删除数据失败...");

			syncFinished = true;
			handler.sendEmptyMessage(3);
		}

	}

	// ****************************Bluetooth************************************
	@Override
	public void onBluetoothSuccessCallBack(Object result) {
		if (result instanceof Command) {
			Command cmd = (Command) result;
			// Branches on the type byte of the finished command; types not listed here are
			// ignored.
			byte type = cmd.getCmdType();
			if (type == 89) {
				BluetoothUtil.getInstance().enqueueCommand(
						new LegacySyncStartCommand(this, 1, 0));
			} else if (type == 82) {
				LogUtil.warn(logTag, "同步:获取总数完成 运动("
						+ DeviceStatus.sportCount + ") 睡眠("
						+ DeviceStatus.sleepCount + ") 心率("
						+ DeviceStatus.heartRateCount + ")");

				// Cleared first so commands from an earlier type-82 result are not sent again.
				commandQueue.clear(); // 清空队列
				commandQueue.addLast(new BatteryQueryCommand(this, 1, 0));

				// 添加语言查询
				commandQueue.addLast(new LanguageQueryCommand(this, 1, 0));

				// 时间值
				Calendar now = Calendar.getInstance();
				int year = now.get(Calendar.YEAR);
				// 系统中默认月份从0到11，这里月份从1到12
				int month = now.get(Calendar.MONTH) + 1;
				int day = now.get(Calendar.DAY_OF_MONTH);
				int hour = now.get(Calendar.HOUR_OF_DAY);
				int min = now.get(Calendar.MINUTE);
				int sec = now.get(Calendar.SECOND);

				// Passes 0 when the phone uses 24-hour time and 1 otherwise.
				int hourFormat = (DateFormat.is24HourFormat(this) ? 0 : 1);
				commandQueue.addLast(new SetTimeCommand(this, 8, year, month, day, hour,
						min, sec, hourFormat));

				// Flags are raised before the batch is queued, so neither check method can treat
				// this type as done before its data arrives. Queue order is battery, language and
				// time, then heart rate, sport and sleep, each only when its count is above zero.
				// With all counts at zero, the set-time result alone ends the sync.
				if (DeviceStatus.heartRateCount > 0) {
					heartRateSyncing = true;
					heartRateDeleting = true;
					// 请求HR数据
					commandQueue.addLast(new RequestHeartRateCountCommand(
							this, 2, 0,
							DeviceStatus.heartRateCount));

				}
				if (DeviceStatus.sportCount > 0) {
					sportSyncing = true;
					sportDeleting = true;
					// 请求运动数据
					commandQueue.addLast(new RequestStepCountCommand(this,
							2, 0,
							DeviceStatus.sportCount));

				}
				if (DeviceStatus.sleepCount > 0) {
					sleepSyncing = true;
					sleepDeleting = true;
					// 请求睡眠数据
					commandQueue.addLast(new RequestSleepCountCommand(this,
							2, 0,
							DeviceStatus.sleepCount));
				}
				// 开始执行同步命令列表
				BluetoothUtil.getInstance().enqueueCommands(commandQueue);

			} else if (type == 84) {
				// 步数数据请求成功，开始保存
				if (DeviceStatus.sportDataList != null && DeviceStatus.sportDataList.size() > 0) {
					// times collects the record timestamps only for the log line below.
					String times = "";
					for (SportCacheData data : DeviceStatus.sportDataList) {

						totalSteps += data.steps;
						totalDistance += data.distance;
						totalCalories += data.calories;
						totalActiveTime += data.duration;

						times += data.timestamp + " ";
					}

					LogUtil.warn(logTag, "同步:获取运动数据完成(步数:"
							+ totalSteps + " 距离:" + totalDistance
							+ " 卡路里:" + totalCalories + " 活动时长:"
							+ totalActiveTime + " 时间戳:" + times
							+ "),准备保存到数据库");
					// 开始保存数据
					new SportSaveTask().execute(DeviceStatus.sportDataList);
				}

			} else if (type == 83) {
				LogUtil.warn(logTag, "同步:删除运动数据完成");
				// The sport erase succeeded, so the count and the shared data cache are reset and
				// sport counts as fully done.
				DeviceStatus.sportCount = 0;
				if (DeviceStatus.dataCache != null) {
					DeviceStatus.dataCache.clear();
				}
				sportSyncing = false;
				sportDeleting = false;
				checkSyncFinished();
			} else if (type == 86) {
				LogUtil.warn(logTag, "同步:获取睡眠数据完成,准备保存到数据库");

				// 睡眠数据请求成功，开始保存
				if (DeviceStatus.sleepDataList != null && DeviceStatus.sleepDataList.size() > 0) {
					// Sleep data is saved off the main thread; the erase command is queued only
					// after that save finishes.
					new SleepSaveTask().execute(DeviceStatus.sleepDataList);
				}
			} else if (type == 85) {
				LogUtil.warn(logTag, "同步:删除睡眠数据完成");
				DeviceStatus.sleepCount = 0;
				if (DeviceStatus.dataCache != null) {
					DeviceStatus.dataCache.clear();
				}
				sleepSyncing = false;
				sleepDeleting = false;
				checkSyncFinished();
			} else if (type == 91) {
				LogUtil.warn(logTag, "同步:获取心率数据完成,准备发送删除心率数据命令");
				// 删除同步过来的心率数据
				if (DeviceStatus.heartRateDataList != null
						&& DeviceStatus.heartRateDataList.size() > 0) {
					// Heart rate is erased on the device before it is saved. The save runs in the
					// type-90 branch, and a failed erase discards the data instead, so no saved
					// heart-rate rows ever need rolling back.
					BluetoothUtil.getInstance().enqueueCommand(
							new DeleteHeartRateDataCommand(this, 1, 0));
				}

			} else if (type == 90) {
				LogUtil.warn(logTag, "同步:删除心率数据完成");
				// 保存心率数据
				new HeartRateSaveTask().execute(DeviceStatus.heartRateDataList);

			} else if(type == 11) {
				LogUtil.warn(logTag,"同步:获取设备语言完成");
				// Keeps the device language fields from the language query in shared preferences.
				SharedPrefs.put("device_cur_language", "" + DeviceStatus.currentLanguage);
				SharedPrefs.put("device_ota_language", "" + DeviceStatus.otaLanguage);
				SharedPrefs.put("device_ota_language_version", DeviceStatus.otaLanguageVersion);
			} else if(type == 4) {
				LogUtil.warn(logTag,"同步:设置时间成功");
				// The set-time reply also checks for completion, and it is what ends a sync that
				// had no records to fetch.
				checkSyncFinished();
			} else if(type == 8) {
				LogUtil.warn(logTag, "同步:获取电量" + DeviceStatus.batteryLevel);
				SharedPrefs.put("sp_last_sync_battery", DeviceStatus.batteryLevel);
			}
		}

	}

	@Override
	public void onBluetoothFailedCallBack(Object result) {
		if (result instanceof Command) {
			Command cmd = (Command) result;
			byte type = cmd.getCmdType();
			// The sport rows saved this sync are removed again by their saveAll IDs, so they are
			// not kept in the database while still on the device. sportSyncing stays true, which
			// keeps checkSyncFinished from reporting success.
			if (type == 83) {
				LogUtil.error(logTag, "同步:删除运动数据失败,把本次同步的运动数据删除");
				// 删除本次同步的简表数据
				if (sportIds != null && sportIds.size() > 0) {
					SportCacheDao.getInstance().deleteByIds(sportIds);
				}
				sportDeleting = false;
				checkDeleteFinished();
			} else if (type == 85) {
				// Rolls back the saved sleep rows the same way; sleepSyncing stays true.
				LogUtil.error(logTag, "同步:删除睡眠数据失败,把本地同步的睡眠数据删除");
				// 删除本次同步的睡眠数据
				if (sleepIds != null && sleepIds.size() > 0) {
					SleepDB.getInstance().deleteByIds(sleepIds);
				}
				sleepDeleting = false;
				checkDeleteFinished();
			} else if (type == 90) {
				LogUtil.error(logTag, "同步:删除心率数据失败,不保存心率数据");

				// The heart-rate data was never saved, so emptying the list and count is enough.
				// heartRateSyncing stays true.
				DeviceStatus.heartRateDataList.clear();
				DeviceStatus.heartRateCount = 0;
				if (DeviceStatus.dataCache != null) {
					DeviceStatus.dataCache.clear();
				}
				heartRateDeleting = false;
				checkDeleteFinished();
			}
		}

	}

	// ********************************Save
	// Data******************************************************
	private class SportSaveTask extends
			AsyncTask<List<SportCacheData>, Void, List<SportCacheData>> {
		/**
		 * Saves on AsyncTask's background thread, then queues the device erase from onPostExecute
		 * on the main thread. The erase is therefore sent only after sportIds has been set.
		 */
		@Override
		protected List<SportCacheData> doInBackground(
				List<SportCacheData>... params) {
			return this.saveInBackground(params);
		}

		@Override
		protected void onPostExecute(List<SportCacheData> result) {
			this.onSaveComplete(result);
		}

		/**
		 * 后台快速保存
		 */
		protected synchronized List<SportCacheData> saveInBackground(
				List<SportCacheData>... params) {
			// 保存运动数据
			if (params[0] != null && params[0].size() > 0) {
				LogUtil.warn(logTag, "---保存运动数据到数据库,运动条数:"
						+ params[0].size());
				// 保存运动数据到数据库
				sportIds = sportDao.saveAll(params[0]);

				// 清空
				DeviceStatus.sportDataList.clear();
			}
			// The result is always null, since the completion step does not use it.
			return null;
		}

		protected void onSaveComplete(List<SportCacheData> params) {
			LogUtil.warn(logTag, "---运动已保存,准备发送删除运动数据命令...");
			// 保存后删除设备上的运动数据
			BluetoothUtil.getInstance().enqueueCommand(
					new DeleteSportDataCommand(
							SynBluetoothDataNewService.this, 1, 0));
			super.onPostExecute(params);
		}
	}

	/**
	 * 保存睡眠数据
	 * 
	 */
	private class SleepSaveTask extends
			AsyncTask<List<SleepData>, Void, List<SleepData>> {
		@Override
		protected List<SleepData> doInBackground(List<SleepData>... params) {
			return this.saveInBackground(params);
		}

		@Override
		protected void onPostExecute(List<SleepData> result) {
			this.onSaveComplete(result);
		}

		/**
		 * 后台快速保存
		 */
		protected synchronized List<SleepData> saveInBackground(
				List<SleepData>... params) {
			// 保存睡眠数据
			if (params[0] != null && params[0].size() > 0) {
				LogUtil.warn(logTag, "---保存睡眠数据到数据库,睡眠条数:"
						+ params[0].size());
				// 保存之前先对睡眠数据建立标记
				List<SleepData> sleepList = SleepData.insertSleepMarkers(params[0]);
				// 再建立睡眠记录
				params[0] = SleepData.buildSleepRecords(sleepList);
				// From here params[0] holds the records rebuilt by insertSleepMarkers and
				// buildSleepRecords, not the list received from the device. The rebuilt records
				// are what get logged and saved.
				for (SleepData sleepData : params[0]) {
					LogUtil.infoClass(logTag, "同步的数据:" + sleepData.toString());
				}
				// 保存睡眠数据到数据库
				sleepIds = sleepDao.saveAll(params[0]);

				// 清空
				DeviceStatus.sleepDataList.clear();
			}
			return null;
		}

		/**
		 * Runs on the main thread after the save. It queues the device erase, whose type-85 result
		 * either finishes or rolls back the sleep part of the sync.
		 */
		protected void onSaveComplete(List<SleepData> params) {
			LogUtil.warn(logTag, "---睡眠已保存,准备发送删除睡眠数据命令...");
			// 保存后删除设备上的睡眠数据
			BluetoothUtil.getInstance().enqueueCommand(
					new DeleteSleepDataCommand(
							SynBluetoothDataNewService.this, 1, 0));
			super.onPostExecute(params);
		}
	}

	/**
	 * 心率数据
	 * 
	 */
	private class HeartRateSaveTask extends
			AsyncTask<List<HeartRateData>, Void, List<HeartRateData>> {
		@Override
		protected List<HeartRateData> doInBackground(
				List<HeartRateData>... params) {
			return this.saveInBackground(params);
		}

		@Override
		protected void onPostExecute(List<HeartRateData> result) {
			this.onSaveComplete(result);
		}

		/**
		 * 后台快速保存
		 */
		protected synchronized List<HeartRateData> saveInBackground(
				List<HeartRateData>... params) {
			// 保存心率数据
			if (params[0] != null && params[0].size() > 0) {
				LogUtil.warn(logTag, "---保存心率数据到数据库,心率条数:"
						+ params[0].size());
				// 转换为Map格式
				Map<String, String> heartRateMap = HeartRateData
						.toUploadMap(params[0]);
				// 保存心率数据到数据库
				heartRateDao.saveAll(heartRateMap);

				// 清空
				DeviceStatus.heartRateDataList.clear();
			}
			return null;
		}

		protected void onSaveComplete(List<HeartRateData> params) {
			LogUtil.warn(logTag, "---心率已保存");
			// The device erase already succeeded in the type-90 branch, so this is where heart
			// rate counts as done and completion is checked.
			DeviceStatus.heartRateCount = 0;
			if (DeviceStatus.dataCache != null) {
				DeviceStatus.dataCache.clear();
			}
			heartRateSyncing = false;
			heartRateDeleting = false;
			checkSyncFinished();
			super.onPostExecute(params);
		}
	}
}
