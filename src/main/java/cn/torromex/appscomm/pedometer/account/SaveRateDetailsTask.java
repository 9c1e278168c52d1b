/*
 * Runs once every requested day's minute details have arrived. It saves them to HeartRateDB, ends
 * the run and marks the date range as downloaded.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.util.LogUtil;

class SaveRateDetailsTask implements Runnable {
    final HeartRateSyncManager manager;

    SaveRateDetailsTask(HeartRateSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.syncStartTime = System.currentTimeMillis();
        try {
            manager.rateDb.saveDetails(manager.pendingRateList);
            manager.syncing = false;
            SyncDateStore.getInstance().markDownloadedRange(manager.minDate, manager.maxDate, 2, HeartRateSyncManager.TAG.getSimpleName());
            LogUtil.infoClass(HeartRateSyncManager.TAG, "数据库(保存心率详情完成 用时:" + (System.currentTimeMillis() - manager.syncStartTime) + ")");
        } catch (Exception e) {
            LogUtil.error(HeartRateSyncManager.TAG, "保存心率到数据库异常...");
            // On a save error the collected details are dropped and every day is requested again.
            // syncing stays set, so no new run can start in the meantime.
            manager.pendingRateList.clear();
            manager.fetchAllMinuteRates();
        }
    }
}
