package cn.torromex.appscomm.pedometer.account;

/**
 * 清空数据
 */
class ResetSyncTask implements Runnable {

    final AccountManager manager;
    final String text;

    ResetSyncTask(AccountManager instance, String date) {
        this.manager = instance;
        this.text = date;
    }

    @Override
    public void run() {
        // 数据服务需要重新拉取推送数据
        SleepSyncManager.getInstance().resetSyncing();
        SleepSyncManager.getInstance().initSyncRange(text);
    }
}
