package cn.torromex.appscomm.pedometer.account;

/**
 * 清空数据
 */
class ResetCacheTask implements Runnable {

    final AccountManager manager;
    final String text;

    ResetCacheTask(AccountManager instance, String time) {
        this.manager = instance;
        this.text = time;
    }

    @Override
    public void run() {
        // 数据服务需要重新拉取心率推送数据
        HeartRateSyncManager.getInstance().clearSyncing();
        HeartRateSyncManager.getInstance().loadDateRange(text);
    }
}
