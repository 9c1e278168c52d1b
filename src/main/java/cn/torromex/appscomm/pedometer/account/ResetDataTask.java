/*
 * Runnable that resets DataResetService's syncing state, then passes its date string to
 * initSyncRange, so pushed data is pulled again from that point.
 */
package cn.torromex.appscomm.pedometer.account;

/**
 * 清空数据
 */
class ResetDataTask implements Runnable {

    final AccountManager manager;
    final String date;

    ResetDataTask(AccountManager instance, String date) {
        this.manager = instance;
        this.date = date;
    }

    @Override
    public void run() {
        // 数据服务需要重新拉取推送数据
        DataResetService.getInstance().resetSyncing();
        DataResetService.getInstance().initSyncRange(date);
    }
}
