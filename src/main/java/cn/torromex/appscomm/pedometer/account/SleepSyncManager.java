/*
 * Downloads sleep records for a date range and uploads sleep records not yet on the server,
 * storing both in SleepDB. initSyncRange computes the range through SyncDateStore and calls
 * startSync. startSync issues one GET and has saveSleeps store the records missing locally; only
 * after a successful parse does it mark the range downloaded and message the active UI.
 * uploadPending and uploadNewRecords both go through uploadRecords, which posts every row with
 * flag -1 and marks them uploaded on success. The syncing and uploading flags keep a second
 * download or upload from starting while one is in flight.
 */
package cn.torromex.appscomm.pedometer.account;

import android.os.Handler;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例，执行睡眠数据的下载和上传
 */
public class SleepSyncManager {

    static final Class TAG = SleepSyncManager.class;
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static SleepSyncManager instance = new SleepSyncManager();
    /**
     * These dates are zero-padded yyyy-MM-dd strings compared lexicographically.
     */
    String minDate, maxDate;//要下载睡眠的日期范围
    /**
     * Suffix placed after maxDate in the download URL; initSyncRange sets it from the part of the
     * query before '&'.
     */
    private String dateType;//按周数据,还是按月数据
    /**
     * This flag guards startSync against overlapping runs; every exit path of a run resets it.
     */
    boolean syncing = false;
    /**
     * Set just before the upload POST and cleared in its callback; while it is set, uploadRecords
     * reports failure without sending.
     */
    boolean uploading = false;
    /**
     * Read only to log the elapsed time of a download.
     */
    long syncStartTime = 0;

    SleepDB sleepDb = SleepDB.getInstance();

    private SleepSyncManager() {

    }

    public static SleepSyncManager getInstance() {
        return instance;
    }


    /**
     * Only clears the guard; a request already sent still runs its callback and saves records.
     */
    public void resetSyncing() {
        syncing = false;
    }

    /**
     * 计算要下载睡眠的日期范围,然后开始同步
     */
    public void initSyncRange(String queryDate) {
        // Type 1 is the sleep slot of SyncDateStore.
        SyncDateStore.getInstance().resetDownloadDate(1);
        // Split on '&' in the same way as the sport download: part 0 is the span suffix and part 1
        // the end date. minDate is derived from the end date and may be lowered by saveSleeps.
        final String resultDate = SyncDateStore.getInstance().buildDownloadQuery(queryDate, 1, TAG);

        dateType = resultDate.split("&")[0];
        maxDate = resultDate.split("&")[1];
        minDate = SyncDateStore.getInstance().shiftDateByType(dateType, maxDate);

        LogUtil.infoClass(TAG, "最小日期:" + minDate + " " + "最大日期:" + maxDate + " " + "日期类型:" + dateType);

        // If a download is active or there is no network, startSync does nothing, but the new
        // range stays stored in the fields.
        startSync();
    }

    /**
     * 获取日期范围内的睡眠记录, 保存本地还没有的记录
     */
    final void startSync() {
        // Returns silently when a download is active or no network is connected.
        if (!(syncing) && (HttpRequester.getInstance().isNetworkAvailable())) {
            syncing = true;
            syncStartTime = System.currentTimeMillis();
            // The path is the end date followed by the span, for example /sleeps/<maxDate>/7d.
            String url = "https://api.tracker.example/v1/data/tracking/sleeps/" + maxDate + dateType;
            HttpRequester.getInstance().request(url, null, "GET", 101, new NetCallback() {
                @Override
                public void onNetHttpResultCallBack(int code, String result) {
                    if (code == 0) {
                        try {
                            // A missing key in any entry throws JSONException, which skips the
                            // marking below. Records saved before the bad entry are also dropped,
                            // because saving happens in one batch at the end of saveSleeps.
                            saveSleeps(new JSONArray(result));
                            SyncDateStore.getInstance().markDownloadedRange(minDate, maxDate, 1, TAG.getSimpleName());
                            LogUtil.infoClass(TAG, "下载(睡眠数据完成，总用时 : " + (System.currentTimeMillis() - syncStartTime) + ")");
                            if (AppConfig.activeUI != null && AppConfig.activeUI.getHandler() != null) {
                                AppConfig.activeUI.getHandler().sendEmptyMessage(9);
                            }
                        } catch (JSONException e) {
                            // The range is not marked, so it is requested again on the next sync.
                            LogUtil.infoClass(TAG, "解析睡眠异常...");
                        }
                    } else {
                        LogUtil.infoClass(TAG, "下载睡眠数据失败");
                    }
                    // Cleared after success and failure alike, so a failed download does not block
                    // the next one.
                    syncing = false;
                }
            });
        }
    }

    /**
     * 保存服务器的睡眠记录 (标志 0: 已在服务器上), 同一天同样详情的记录已存在时跳过
     */
    final void saveSleeps(JSONArray array) throws JSONException {
        List<SleepData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            String date = object.getString("date");
            // Lowers minDate to the earliest returned date, so the marked range covers every
            // record read.
            if (TextUtils.isEmpty(minDate) || (date.compareTo(minDate) < 0)) {
                minDate = date;
            }
            SleepData data = new SleepData(object.getInt("totalSleep"), object.getInt("awake"), object.getInt("light"),
                    object.getInt("deep"), object.getInt("wakeCount"), object.getString("detail"), date, 0);
            boolean exists = false;
            // A record is skipped if any stored record with the same date has an identical detail
            // string; no other field is compared.
            for (SleepData saved : sleepDb.getSleepDatas(date, date)) {
                exists = exists || data.detail.equals(saved.detail);
            }
            if (!exists) {
                list.add(data);
            }
        }
        // Skips the database write when nothing new was found.
        if (list.size() > 0) {
            sleepDb.saveAll(list);
        }
    }


    /**
     * 请求服务器，上传没有上传的睡眠到服务器
     */
    public void uploadPending() {
        uploadRecords(null);
    }

    /**
     * 手动添加的睡眠: 保存到本地后上传, 结果通过 handler 告知 (11 成功, 12 失败)
     *
     * @param records 睡眠记录
     * @param date    睡眠记录的日期 (起床的日期)
     * @param handler 界面的 handler
     */
    public void uploadNewRecords(List<SleepData> records, String date, Handler handler) {
        // An empty list is reported as failure (12) without touching the database.
        if (records.size() == 0) {
            handler.sendEmptyMessage(12);
            return;
        }
        for (SleepData data : records) {
            data.date = date;
            // Flag -1 marks the rows as not yet uploaded, so uploadRecords sends them along with
            // any older pending rows.
            data.flag = -1;
        }
        sleepDb.saveAll(records);
        // The rows are saved before the upload, so they survive a failed POST and are sent again
        // by a later uploadPending.
        uploadRecords(handler);
    }

    /**
     * 上传本地所有没有上传的睡眠 (标志 -1), 成功后标志为已上传
     */
    private void uploadRecords(final Handler handler) {
        final List<SleepData> list = sleepDb.loadUnuploaded();
        // While an upload is in flight the caller gets 12 (failure); when nothing is pending it
        // gets 11 (success), since nothing is left to send.
        if (uploading || list == null || list.size() == 0) {
            if (handler != null) {
                handler.sendEmptyMessage(uploading ? 12 : 11);
            }
            return;
        }
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (SleepData data : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("date", data.date);
                jsonObject.put("totalSleep", data.totalSleep);
                jsonObject.put("awake", data.awake);
                jsonObject.put("light", data.light);
                jsonObject.put("deep", data.deep);
                jsonObject.put("wakeCount", data.wakeCount);
                jsonObject.put("detail", data.detail);
                array.put(jsonObject);
            }
            json.put("values", array);
            SyncDateStore.getInstance().buildDeviceInfoJson(json, false);

            LogUtil.infoClass(TAG, "上传睡眠json : " + json.toString());
            // Set only after the JSON is built, so a JSONException leaves the flag false.
            uploading = true;
            HttpRequester.getInstance().request("https://api.tracker.example/v1/data/tracking/sleeps", json, "POST", 101, new NetCallback() {
                @Override
                public void onNetHttpResultCallBack(int code, String result) {
                    uploading = false;
                    if (code == 0) {
                        // Only the rows in the snapshot are marked; rows added during the POST
                        // stay pending.
                        sleepDb.markUploaded(list);
                        LogUtil.infoClass(TAG, "上传睡眠成功");
                    } else {
                        LogUtil.infoClass(TAG, "上传睡眠失败 code : " + code);
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(code == 0 ? 11 : 12);
                    }
                }
            });
        } catch (JSONException e) {
            LogUtil.infoClass(TAG, "上传睡眠异常:" + e.toString());
            if (handler != null) {
                handler.sendEmptyMessage(12);
            }
        }
    }
}
