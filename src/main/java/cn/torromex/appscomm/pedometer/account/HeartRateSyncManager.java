/*
 * Singleton that downloads heart-rate history into HeartRateDB and uploads records not yet sent. A
 * download runs loadDateRange, startSync, HeartRateRangeCallback, SaveDailyRatesTask,
 * fetchAllMinuteRates, one DailyMinuteRateCallback per day, then SaveRateDetailsTask. The syncing
 * flag is set at the start of a run and cleared when it ends. The package-private lists and dates
 * are shared state that these helper classes read and write, partly from background threads.
 */
package cn.torromex.appscomm.pedometer.account;

import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例，执行心率的批量同步操作
 */
public class HeartRateSyncManager {

    static final Class TAG = HeartRateSyncManager.class;
    private static HeartRateSyncManager instance = new HeartRateSyncManager();
    /**
     * minDate can be lowered by HeartRateRangeCallback to the earliest date the server returns.
     * Both dates go to markDownloadedRange when a run finishes.
     */
    String minDate, maxDate;//要下载心率的日期范围
    List<HeartRateData> rateList = new ArrayList<HeartRateData>();
    /**
     * Filled by DailyMinuteRateCallback; the batch is complete when its size equals dayList's.
     */
    List<HeartRateData> pendingRateList = new ArrayList<HeartRateData>();
    /**
     * Rebuilt from rateList's dates by SaveDailyRatesTask before the minute requests go out.
     */
    List<String> dayList = new ArrayList<String>();

    HeartRateDB rateDb = HeartRateDB.getInstance();
    /**
     * Blocks overlapping runs in startSync; until it is cleared, later syncs are skipped.
     */
    boolean syncing = false;
    long syncStartTime = 0;
    private String dateType;//按周数据,还是按月数据

    /**
     * 保存心率周月数据到数据库 的任务
     */
    Runnable saveRatesTask = new SaveDailyRatesTask(this);


    /**
     * 保存心率详情信息到数据库 的任务
     */
    Runnable saveDetailsTask = new SaveRateDetailsTask(this);

    private HeartRateSyncManager() {

    }

    public static HeartRateSyncManager getInstance() {
        return instance;
    }


    public void clearSyncing() {
        syncing = false;
    }

    /**
     * 计算要下载心率的日期范围,然后开始同步
     */
    public void loadDateRange(String queryDate) {
        SyncDateStore.getInstance().resetDownloadDate(2);
        //下载日期的类型 - 周/月
        final String resultDate = SyncDateStore.getInstance().buildDownloadQuery(queryDate, 2, TAG);

        // The query holds the date type and the maximum date joined by "&". minDate is then
        // maxDate shifted back by that type.
        dateType = resultDate.split("&")[0];
        maxDate = resultDate.split("&")[1];
        minDate = SyncDateStore.getInstance().shiftDateByType(dateType, maxDate);

        LogUtil.infoClass(TAG, "最小日期:" + minDate + " " + "最大日期:" + maxDate + " " + "日期类型:" + dateType);


        // startSync does nothing if a run is active or there is no network, but the range computed
        // above is still stored.
        startSync();

    }


    /**
     * 步骤1:获取每日的心率信息
     */
    final void startSync() {
        if (!(syncing) && (HttpRequester.getInstance().isNetworkAvailable())) {
            syncing = true;
            syncStartTime = System.currentTimeMillis();
            // Cleared at the start so results from an earlier run are not saved again.
            rateList.clear();
            pendingRateList.clear();
            // The end date is today's local date as year-month-day with a two-digit month and day;
            // fetchDailyRates appends dateType directly after it.
            fetchDailyRates("AVGRATE/", Calendar.getInstance().get(Calendar.YEAR)
                            + "-" + MiscUtils.padTwoDigits(Calendar.getInstance().get(Calendar.MONTH) + 1)
                            + "-" + MiscUtils.padTwoDigits(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    , dateType);
        }
    }

    /**
     * 获取每日心率信息
     *
     * @param keyType  key
     * @param endDate  结束日期
     * @param dateType 日期类型 - 周或者月
     */
    public void fetchDailyRates(String keyType, String endDate, String dateType) {
        String url = "https://api.tracker.example/v1/data/tracking/activities/daily/" + keyType + endDate + dateType;
        HttpRequester.getInstance().request(url, null, "GET", 101, new HeartRateRangeCallback(this));
    }


    /**
     * 步骤2:保存完每日心率后,逐日获取心率详细信息
     */
    final void fetchAllMinuteRates() {
        if (dayList.size() > 0) {
            // The days are copied into an array before requesting; the requests complete
            // asynchronously, and their callbacks compare against dayList's size.
            String days[] = new String[dayList.size()];
            days = dayList.toArray(days);
            // Clearing resets the completion count, which matters when SaveRateDetailsTask retries
            // the whole batch.
            pendingRateList.clear();
            for (String day : days) {
                fetchMinuteRates(day);
            }
        }
    }


    /**
     * 步骤3:获取某一日的心率详细信息
     */
    final void fetchMinuteRates(String day) {
        String url = "https://api.tracker.example/v1/data/tracking/activities/minute/AVGRATE/" + day;
        HttpRequester.getInstance().request(url, null, "GET", 101, new DailyMinuteRateCallback(this, day));
    }


    /**
     * 请求服务器，上传没有上传的心率到服务器
     */
    public void uploadRates() {
        //1:获取没有上传的心率
        List<HeartRateData> list = rateDb.loadUnuploaded();//查询没有上传的心率
        if ((list != null) && (list.size() > 0)) {

            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                String dateStr = "";
                for (int index = 0; index < list.size(); index++) {
                    HeartRateData data = list.get(index);
                    // submitDetail is read as comma-separated slot&value pairs; String.split drops
                    // a trailing empty item, so a final comma adds no pair.
                    String[] times = data.submitDetail.split(",");
                    dateStr += data.date + ",";
                    for (String t : times) {
                        JSONObject jsonObject = new JSONObject();

                        // Each slot is five minutes. Slot 12 gives 12 * 5 * 60 * 1000 = 3,600,000
                        // ms, one hour after the time parseDateWithGmt8 returns for the record's
                        // date.
                        int minute = Integer.parseInt(t.split("&")[0]);
                        int value = Integer.parseInt(t.split("&")[1]);

                        String beginTime = MiscUtils.formatTimestampSafe
                                (MiscUtils.parseDateWithGmt8(data.date, 2) + minute * 5 * 60 * 1000L, true);

                        jsonObject.put("beginTime", beginTime);
                        // beginTime and endTime are the same instant, so each reading is sent as a
                        // single point.
                        jsonObject.put("endTime", beginTime);
                        jsonObject.put("avgRate", value);

                        array.put(jsonObject);
                    }
                }
                json.put("values", array);
                SyncDateStore.getInstance().buildDeviceInfoJson(json, false);

                LogUtil.infoClass(TAG, "上传心率json : " + json.toString());

                // The comma-joined dates and the record list go to RateUploadCallback, which marks
                // records by date on success and deletes them by id on a 409.
                postRates(json, dateStr, list);

                rateDb.markUploaded(list);//标志上传完整
            } catch (JSONException e) {
                LogUtil.infoClass(TAG, "上传心率异常:" + e.toString());
            }
        }
    }

    private void postRates(JSONObject json, String dateStr, List<HeartRateData> list) {
        HttpRequester.getInstance().request("https://api.tracker.example/v1/data/tracking/activities", json, "POST", 101, new RateUploadCallback(this, dateStr, list));
    }

}
