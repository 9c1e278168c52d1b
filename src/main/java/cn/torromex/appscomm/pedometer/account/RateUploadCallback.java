/*
 * Finishes a heart-rate upload started by HeartRateSyncManager.postRates. On success the uploaded
 * dates are marked in HeartRateDB, and on a 409 each uploaded record is deleted by its id. Other
 * codes change nothing.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.List;

class RateUploadCallback extends NetCallback {
    final HeartRateSyncManager manager;
    final String dateKey;
    final List<HeartRateData> rates;

    RateUploadCallback(HeartRateSyncManager manager, String dateKey, List<HeartRateData> rates) {
        this.manager = manager;
        this.dateKey = dateKey;
        this.rates = rates;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        if (code == 0) {
            if (!TextUtils.isEmpty(dateKey)) {
                // dateKey is the comma-joined date list ending in a comma; split drops the
                // trailing empty string, so "a,b," yields two dates.
                HeartRateDB.getInstance().markUploaded(dateKey.split(","));
                LogUtil.infoClass(HeartRateSyncManager.TAG, "成功保存心率到数据库...");

            }
        } else if (code == 409) {
            for (HeartRateData data : rates) {
                LogUtil.infoClass(HeartRateSyncManager.TAG, "删除的id=" + data.recordId);
                manager.rateDb.deleteRecord(data.recordId);
            }
        }
    }
}
