/*
 * Runs on a background thread after the daily range request. It records each daily average's day
 * in dayList, saves the averages, then starts the per-day minute requests. With no days, it ends
 * the run and marks the range instead.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.util.LogUtil;

class SaveDailyRatesTask implements Runnable {
    final HeartRateSyncManager manager;

    SaveDailyRatesTask(HeartRateSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.syncStartTime = System.currentTimeMillis();
        // dayList is rebuilt here because its size is the count the minute callbacks wait for.
        manager.dayList.clear();
        for (HeartRateData data : manager.rateList) {
            manager.dayList.add(data.date);
        }

        manager.rateDb.saveRates(manager.rateList);

        LogUtil.infoClass(HeartRateSyncManager.TAG, "数据库(保存到心率周月完成 用时 : " + (System.currentTimeMillis() - manager.syncStartTime) + ")");
        if (manager.dayList.size() > 0) {
            manager.fetchAllMinuteRates();
        } else {
            manager.syncing = false;
            SyncDateStore.getInstance().markDownloadedRange(manager.minDate, manager.maxDate, 2, HeartRateSyncManager.TAG.getSimpleName());
            LogUtil.infoClass(HeartRateSyncManager.TAG, "退出(没有心率 日数据,退出)");
        }
    }
}
