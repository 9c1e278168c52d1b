/*
 * Runnable that resets HeartRateSyncManager's syncing state, then passes its date string to
 * loadDateRange, so heart-rate data is pulled again from that point.
 */
package cn.torromex.appscomm.pedometer.account;

/**
 * 清空数据
 */
class ResetCacheTask implements Runnable {

    final AccountManager manager;
    final String date;

    ResetCacheTask(AccountManager instance, String date) {
        this.manager = instance;
        this.date = date;
    }

    @Override
    public void run() {
        // 数据服务需要重新拉取心率推送数据
        HeartRateSyncManager.getInstance().clearSyncing();
        HeartRateSyncManager.getInstance().loadDateRange(date);
    }
}
