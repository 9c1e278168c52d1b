/*
 * Ends a sync run for SynBluetoothDataNewService. Messages 2 and 3 cancel the pending timeout and
 * clear AppConfig.isConnected and syncRunning. Only message 2 stores the sync time and date. Both
 * then pass the result to the listener; other message codes do nothing.
 */
package cn.torromex.appscomm.pedometer.service;

import android.os.Handler;
import android.os.Message;

import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.Calendar;

/**
 * 同步结果: message 2 means all data was saved and deleted from the device, message 3 that the
 * data was read but could not be deleted.
 */
class SyncHandler extends Handler {
    final SynBluetoothDataNewService service;

    SyncHandler(SynBluetoothDataNewService synBluetoothDataNewService) {
        // A Handler with no Looper argument binds to the Looper of the thread that creates it, so
        // handleMessage runs there.
        super();
        this.service = synBluetoothDataNewService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
            case 3:
                // Removing the timeout first stops SyncTimeoutTask from reporting a second, failed
                // result for a sync that has already ended.
                removeCallbacks(service.timeoutTask);
                AppConfig.isConnected = false;
                service.syncRunning = false;
                boolean success = msg.what == 2;
                if (success) {
                    // 保存同步时间: "HH:mm#hh:mm#0" (0 am, 1 pm) and the date as MM/dd/yy
                    long now = System.currentTimeMillis();
                    int amPm = Calendar.getInstance().get(Calendar.AM_PM);
                    // For example, at 14:05 in the afternoon this stores "14:05#02:05#1".
                    SharedPrefs.put("last_sync_time", MiscUtils.formatTimestampByType(now, 4) + "#"
                            + MiscUtils.formatTimestampByType(now, 24) + "#" + amPm);
                    SharedPrefs.put("last_sync_date", MiscUtils.formatTimestampByType(now, 9));
                }
                LogUtil.infoClass(SynBluetoothDataNewService.logTag, "同步结束,结果 : " + success);
                if (service.listener != null) {
                    service.listener.syncFinish(success);
                }
                break;
            default:
                break;
        }
    }
}
