/*
 * Handles the response to the daily heart-rate request sent by HeartRateSyncManager.startSync. It
 * lowers manager.minDate to the earliest date returned and collects the non-zero daily averages
 * into rateList. It then either starts saveRatesTask on a new thread or, when nothing is worth
 * saving, ends the run and marks the date range as downloaded.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HeartRateRangeCallback extends NetCallback {
    final HeartRateSyncManager manager;

    HeartRateRangeCallback(HeartRateSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetHttpResultCallBack(int code, String result) {
        if (code == 0) {
            try {
                // The body must be a top-level JSON array of objects with date and value strings.
                // Anything else lands in the catch, which ends the run without marking the range.
                JSONArray array = new JSONArray(result);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String date = object.getString("date");
                        String rate = object.getString("value");
                        // Dates are compared as strings, which orders them correctly only when
                        // they share a zero-padded, year-first format.
                        if (TextUtils.isEmpty(manager.minDate) || (date.compareTo(manager.minDate) < 0)) {
                            manager.minDate = date;
                        }
                        // A value of "0" counts as no reading. Its date still widens the range,
                        // but no record is stored, so no minute details are fetched for that day.
                        if (!(rate.equals("0"))) {
                            manager.rateList.add(new HeartRateData(Integer.parseInt(rate), date, 0));
                        }
                    }
                    if (manager.rateList.size() > 0) {
                        LogUtil.infoClass(HeartRateSyncManager.TAG, "下载(心率 周月数据完成，总用时 : " + (System.currentTimeMillis() - manager.syncStartTime) + ")");
                        new Thread(manager.saveRatesTask).start();
                    } else {
                        manager.syncing = false;
                        SyncDateStore.getInstance().markDownloadedRange(manager.minDate, manager.maxDate, 2, HeartRateSyncManager.TAG.getSimpleName());
                        LogUtil.infoClass(HeartRateSyncManager.TAG, "没有周月数据,不需要保存到数据库,写标志(" + manager.minDate + "~" + manager.maxDate + ")");
                    }
                } else {
                    manager.syncing = false;
                    SyncDateStore.getInstance().markDownloadedRange(manager.minDate, manager.maxDate, 2, HeartRateSyncManager.TAG.getSimpleName());
                    LogUtil.infoClass(HeartRateSyncManager.TAG, "没有周月数据,不需要保存到数据库,写标志(" + manager.minDate + "~" + manager.maxDate + ")");
                }

            } catch (JSONException e) {
                manager.syncing = false;
                e.printStackTrace();
            }
        } else {
            // The range is not marked, so it is requested again on the next sync.
            LogUtil.infoClass(HeartRateSyncManager.TAG, "下载心率周月数据失败");
            manager.syncing = false;
        }
    }
}
