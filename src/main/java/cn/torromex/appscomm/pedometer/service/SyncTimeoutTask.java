package cn.torromex.appscomm.pedometer.service;

import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 * 同步超时: 60 s after the start a sync that has not finished is reported as failed.
 */
class SyncTimeoutTask implements Runnable {
    final SynBluetoothDataNewService service;

    SyncTimeoutTask(SynBluetoothDataNewService synBluetoothDataNewService) {
        this.service = synBluetoothDataNewService;
    }

    @Override
    public void run() {
        // On timeout the state is reset the same way as in SyncHandler, but no sync time is saved.
        if (!service.syncFinished) {
            LogUtil.error(SynBluetoothDataNewService.logTag, "同步超时...");
            AppConfig.isConnected = false;
            service.syncRunning = false;
            if (service.listener != null) {
                service.listener.syncFinish(false);
            }
        }
    }
}
