package cn.torromex.appscomm.pedometer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 * 时间改动 (every minute): a sync still marked as running two minutes after its start is
 * dropped, so the next sync can start.
 */
class TimeTickReceiver extends BroadcastReceiver {
    final SynBluetoothDataNewService service;

    TimeTickReceiver(SynBluetoothDataNewService synBluetoothDataNewService) {
        this.service = synBluetoothDataNewService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ACTION_TIME_TICK comes once a minute, so a stuck sync is reset between two and three
        // minutes after its start. The listener is not told.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && service.syncRunning
                && System.currentTimeMillis() - service.syncStartTime > 120000L) {
            LogUtil.error(SynBluetoothDataNewService.logTag, "同步未结束,重置同步状态...");
            service.syncRunning = false;
            AppConfig.isConnected = false;
        }
    }
}
