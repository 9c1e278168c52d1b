/*
 * Downloads sport values (steps, distance, calories, duration) from the server into SportDao and
 * uploads the locally cached ones. A sync run goes initSyncRange → startSync → fetchDailyValues,
 * which chains one request per sport type. It then goes to fetchHourlyDays, which walks each day
 * with nonzero values through fetchDayHours, again one request per type, and at the end marks the
 * date range as downloaded and messages the active UI. syncSportDay and syncSportWeekMonth reuse
 * the same fetchers on demand and write the chosen type into a SportDataSummary. uploadPending
 * posts every SportCacheData row, then saveUploaded folds the rows into hourly and daily records
 * and deletes them from the cache.
 */
package cn.torromex.appscomm.pedometer.account;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.contact.SportCacheData;
import cn.torromex.appscomm.pedometer.contact.SportRecord;
import cn.torromex.appscomm.pedometer.db.SportCacheDao;
import cn.torromex.appscomm.pedometer.db.SportDao;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.device.SportDataSummary;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例，执行运动数据(步数/距离/卡路里/运动时长)的下载和上传
 * 每日数据保存为类型 2 的运动记录, 每小时数据(24个值,逗号分隔)保存为类型 1 的运动记录
 */
public class DataResetService {

    /**
     * Used as the LogUtil tag, and its simple name is passed to SyncDateStore when a range is
     * marked.
     */
    static final Class TAG = DataResetService.class;
    /**
     * The server keys of the four sport values, in the order of the SportRecord fields steps,
     * distance, calories and duration. Each key ends with '/', like "AVGRATE/" for heart rate.
     */
    static final String[] SPORT_TYPES = {"STEPS/", "DISTANCE/", "CAL/", "DURATION/"};
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static DataResetService instance = new DataResetService();
    /**
     * These dates are zero-padded yyyy-MM-dd strings compared lexicographically.
     */
    String minDate, maxDate;//要下载运动数据的日期范围
    /**
     * Suffix placed after the end date in daily requests, such as /7d or /1m; initSyncRange sets
     * it from the part of SyncDateStore's query before '&'.
     */
    private String dateType;//按周数据,还是按月数据
    /**
     * This flag guards startSync against overlapping runs; every exit path of a run resets it.
     */
    boolean syncing = false;
    /**
     * Set just before the upload POST and cleared in its callback, so uploadPending returns at
     * once while a POST is in flight; it stays false if building the JSON throws.
     */
    boolean uploading = false;
    /**
     * Read only to log the elapsed time of a sync run.
     */
    long syncStartTime = 0;

    SportDao sportDao = SportDao.getInstance();
    SportCacheDao sportCacheDao = SportCacheDao.getInstance();

    private DataResetService() {

    }

    public static DataResetService getInstance() {
        return instance;
    }


    /**
     * Only clears the guard; requests already sent are not cancelled, so their callbacks still run
     * and save records.
     */
    public void resetSyncing() {
        syncing = false;
    }

    /**
     * 计算要下载运动数据的日期范围,然后开始同步
     */
    public void initSyncRange(String queryDate) {
        // Type 0 is the sport slot of SyncDateStore.
        SyncDateStore.getInstance().resetDownloadDate(0);
        // The query is split on '&': part 0 becomes dateType and part 1 maxDate. minDate is
        // derived from maxDate by shiftDateByType, and startSync may lower it further to the
        // earliest day the server returns.
        final String resultDate = SyncDateStore.getInstance().buildDownloadQuery(queryDate, 0, TAG);

        dateType = resultDate.split("&")[0];
        maxDate = resultDate.split("&")[1];
        minDate = SyncDateStore.getInstance().shiftDateByType(dateType, maxDate);

        LogUtil.infoClass(TAG, "最小日期:" + minDate + " " + "最大日期:" + maxDate + " " + "日期类型:" + dateType);

        // If a run is already active or there is no network, startSync does nothing, but the range
        // just computed stays stored in the fields.
        startSync();
    }


    /**
     * 步骤1:获取每日的运动数据并保存, 步骤2:逐日获取有运动的日期的每小时数据
     */
    final void startSync() {
        // Returns silently when a run is active or no network is connected; nothing is queued for
        // a retry.
        if (!(syncing) && (HttpRequester.getInstance().isNetworkAvailable())) {
            syncing = true;
            syncStartTime = System.currentTimeMillis();
            // A TreeMap keeps the zero-padded date keys sorted, so daily records and hourly
            // downloads go from the oldest day to the newest.
            final Map<String, int[]> days = new TreeMap<>();
            fetchDailyValues(maxDate, dateType, 0, days, new NetCallback() {
                @Override
                public void onNetFinalResultCallBack(boolean success) {
                    if (!success) {
                        // The range is not marked, so it is requested again on the next sync.
                        LogUtil.infoClass(TAG, "下载运动周月数据失败");
                        syncing = false;
                        return;
                    }
                    List<String> dayList = new ArrayList<>();
                    List<SportRecord> records = new ArrayList<>();
                    for (Map.Entry<String, int[]> day : days.entrySet()) {
                        // Lowers minDate to the earliest returned day, so that markDownloadedRange
                        // covers every day saved in this run.
                        if (TextUtils.isEmpty(minDate) || (day.getKey().compareTo(minDate) < 0)) {
                            minDate = day.getKey();
                        }
                        int[] values = day.getValue();
                        // A day whose four values are all zero is neither saved as a daily record
                        // nor fetched hourly.
                        if (values[0] != 0 || values[1] != 0 || values[2] != 0 || values[3] != 0) {
                            dayList.add(day.getKey());
                            records.add(new SportRecord(0, "" + values[0], "" + values[1], "" + values[2], "" + values[3], day.getKey(), 2));
                        }
                    }
                    // Called even when records is empty. Daily records are saved before any hourly
                    // request is made.
                    sportDao.saveRecords(records);
                    LogUtil.infoClass(TAG, "下载(运动周月数据完成 " + records.size() + "日, 总用时 : " + (System.currentTimeMillis() - syncStartTime) + ")");
                    // syncing stays true through the whole hourly chain and is cleared only when
                    // the chain ends or fails.
                    fetchHourlyDays(dayList, 0);
                }
            });
        }
    }

    /**
     * 逐日获取每小时数据, 全部完成后记录已下载的日期区间并通知当前界面刷新
     */
    final void fetchHourlyDays(final List<String> dayList, final int index) {
        // Terminal step, reached after the last day or at once when dayList is empty. This is the
        // only place the range is marked as downloaded, so a failed day leaves the whole range to
        // be requested again.
        if (index >= dayList.size()) {
            syncing = false;
            SyncDateStore.getInstance().markDownloadedRange(minDate, maxDate, 0, TAG.getSimpleName());
            LogUtil.infoClass(TAG, "下载(运动数据完成, 总用时 : " + (System.currentTimeMillis() - syncStartTime) + ")");
            // Both activeUI and its handler are checked for null, since no UI may be showing by
            // the time the network chain ends.
            if (AppConfig.activeUI != null && AppConfig.activeUI.getHandler() != null) {
                AppConfig.activeUI.getHandler().sendEmptyMessage(9);
            }
            return;
        }
        // Each day gets a fresh 4x24 grid that fetchDayHours fills and saves. The next day is
        // requested from inside the callback, so days are fetched one after another, never in
        // parallel.
        fetchDayHours(dayList.get(index), new int[SPORT_TYPES.length][24], 0, new NetCallback() {
            @Override
            public void onNetFinalResultCallBack(boolean success) {
                if (success) {
                    fetchHourlyDays(dayList, index + 1);
                } else {
                    LogUtil.infoClass(TAG, "下载运动详情失败(" + dayList.get(index) + ")");
                    // Ends the chain: later days are not fetched and the range stays unmarked.
                    syncing = false;
                }
            }
        });
    }

    /**
     * 依次获取四种运动值截至 endDate 的每日数据, 放入 days (日期 -> 四种值)
     *
     * @param endDate   结束日期
     * @param dateType  日期类型 - /1d /7d /1m ...
     * @param typeIndex SPORT_TYPES 中的下标
     */
    final void fetchDailyValues(final String endDate, final String dateType, final int typeIndex,
                                final Map<String, int[]> days, final NetCallback callBack) {
        // SPORT_TYPES entries already end with '/', so no separator is added; for example,
        // typeIndex 1 with dateType /7d requests .../daily/DISTANCE/<endDate>/7d.
        String url = "https://api.tracker.example/v1/data/tracking/activities/daily/" + SPORT_TYPES[typeIndex] + endDate + dateType;
        // Flag 101 attaches the stored Authorization token. In the callback, code 0 is the only
        // success.
        HttpRequester.getInstance().request(url, null, "GET", 101, new NetCallback() {
            @Override
            public void onNetHttpResultCallBack(int code, String result) {
                if (code != 0) {
                    callBack.onNetFinalResultCallBack(false);
                    return;
                }
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String date = object.getString("date");
                        // Each response fills one column. A date that first appears in a later
                        // type's response still gets an int[4], and its earlier slots stay 0.
                        int[] values = days.get(date);
                        if (values == null) {
                            values = new int[SPORT_TYPES.length];
                            days.put(date, values);
                        }
                        // The value is read as a string and parsed; a non-integer such as "12.5"
                        // throws NumberFormatException, which the catch turns into failure of the
                        // whole chain.
                        values[typeIndex] = Integer.parseInt(object.getString("value"));
                    }
                } catch (Exception e) {
                    LogUtil.infoClass(TAG, "解析运动数据异常:" + e.toString());
                    callBack.onNetFinalResultCallBack(false);
                    return;
                }
                // The next type is requested only after this one has parsed. callBack gets one
                // result per chain: false on the first failure, or true after the fourth type.
                if (typeIndex + 1 < SPORT_TYPES.length) {
                    fetchDailyValues(endDate, dateType, typeIndex + 1, days, callBack);
                } else {
                    callBack.onNetFinalResultCallBack(true);
                }
            }
        });
    }

    /**
     * 依次获取某一日四种运动值的分钟数据, 按小时累加到 hours, 全部获取后保存为该日的每小时运动记录
     */
    final void fetchDayHours(final String day, final int[][] hours, final int typeIndex, final NetCallback callBack) {
        // Requests one day's minute data for one sport type; the path is the type key followed by
        // the day.
        String url = "https://api.tracker.example/v1/data/tracking/activities/minute/" + SPORT_TYPES[typeIndex] + day;
        HttpRequester.getInstance().request(url, null, "GET", 101, new NetCallback() {
            @Override
            public void onNetHttpResultCallBack(int code, String result) {
                if (code != 0) {
                    callBack.onNetFinalResultCallBack(false);
                    return;
                }
                try {
                    // The body is an object holding a "minute" array of {minute, value} entries.
                    // Values are added to the grid, not assigned, so each day needs a fresh grid.
                    JSONArray minuteArray = new JSONObject(result).getJSONArray("minute");
                    for (int index = 0; index < minuteArray.length(); index++) {
                        // Worked example: minute 75 with value 30 adds 30 to hours[typeIndex][1],
                        // since 75 / 60 = 1. A minute of 1440 or more would index past 23 and
                        // throw, which fails the day.
                        JSONObject minuteObj = minuteArray.getJSONObject(index);
                        // Minute of the day, 0..1439, summed into its hour.
                        hours[typeIndex][minuteObj.getInt("minute") / 60] += minuteObj.getInt("value");
                    }
                } catch (Exception e) {
                    LogUtil.infoClass(TAG, "解析运动详情异常:" + e.toString());
                    callBack.onNetFinalResultCallBack(false);
                    return;
                }
                if (typeIndex + 1 < SPORT_TYPES.length) {
                    fetchDayHours(day, hours, typeIndex + 1, callBack);
                } else {
                    // Saved as one type-1 record whose four fields each hold 24 comma-joined
                    // hourly sums. This is written only after all four types have parsed.
                    sportDao.saveRecord(new SportRecord(0, joinValues(hours[0]), joinValues(hours[1]),
                            joinValues(hours[2]), joinValues(hours[3]), day, 1));
                    callBack.onNetFinalResultCallBack(true);
                }
            }
        });
    }

    /**
     * 联网获取某一日的每小时运动数据, 保存后把 type 对应的值填入 summary 的日数据
     *
     * @param date    日期 yyyy-MM-dd
     * @param type    STEPS/ DISTANCE/ CAL/ DURATION/
     * @param summary 回调, 在主线程执行
     */
    public void syncSportDay(String date, final String type, final SportDataSummary summary) {
        // Kept outside the callback so the chosen type's row can be read once all four types are
        // fetched and saved.
        final int[][] hours = new int[SPORT_TYPES.length][24];
        fetchDayHours(date, hours, 0, new NetCallback() {
            @Override
            public void onNetFinalResultCallBack(boolean success) {
                if (success) {
                    // indexOf returns -1 for a type not in SPORT_TYPES, and hours[-1] would throw,
                    // so type must be one of the four keys including its trailing '/'.
                    fillSummary(hours[Arrays.asList(SPORT_TYPES).indexOf(type)], summary.sportDatasDay, summary);
                }
                // Runs on success and on failure alike; after a failure, sportDatasDay, dayMax and
                // totalSportValue keep their previous contents.
                summary.onResult(success);
            }
        });
    }

    /**
     * 联网获取日历所在周(dayType 为 /7d)或月(/1m)的每日运动数据, 保存后把 type 对应的值填入 summary 的周/月数据
     */
    public void syncSportWeekMonth(Calendar calendar, final String type, final String dayType, final SportDataSummary summary) {
        // Format type 2 gives the same day strings that are used as record keys elsewhere in this
        // class.
        String queryDate = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
        String startDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekStartMillis(calendar.getTime()), 2);
        String endDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekEndMillis(calendar.getTime()), 2);
        // The week bounds are computed first and replaced only for /1m; any other dayType keeps
        // the week bounds.
        if ("/1m".equals(dayType)) {
            startDate = MiscUtils.getMonthStartDate(queryDate);
            endDate = MiscUtils.getMonthEndDate(queryDate);
        }
        final String firstDate = startDate;
        final String lastDate = endDate;
        final Map<String, int[]> days = new TreeMap<>();
        // The request ends at lastDate with dayType as its span; the server may return days
        // outside the week or month, and the loop below drops them.
        fetchDailyValues(lastDate, dayType, 0, days, new NetCallback() {
            @Override
            public void onNetFinalResultCallBack(boolean success) {
                if (success) {
                    String[] sportDatas = "/1m".equals(dayType) ? summary.sportDatasMonth : summary.sportDatasWeek;
                    int[] values = new int[sportDatas.length];
                    int typeIndex = Arrays.asList(SPORT_TYPES).indexOf(type);
                    List<SportRecord> records = new ArrayList<>();
                    for (Map.Entry<String, int[]> day : days.entrySet()) {
                        // Slot = day offset from the first day of the week or month.
                        int index = MiscUtils.daysBetween(firstDate, day.getKey());
                        // Skips days before firstDate, days past the last slot, and days after
                        // lastDate; for example, in a 7-slot week the eighth day gives index 7 and
                        // is dropped. Skipped days are not saved either.
                        if (index < 0 || index >= values.length || day.getKey().compareTo(lastDate) > 0) {
                            continue;
                        }
                        int[] dayValues = day.getValue();
                        values[index] = dayValues[typeIndex];
                        // All four values are saved, even though only the requested type is shown.
                        records.add(new SportRecord(0, "" + dayValues[0], "" + dayValues[1], "" + dayValues[2], "" + dayValues[3], day.getKey(), 2));
                    }
                    sportDao.saveRecords(records);
                    // Slots for days the server did not return stay 0.
                    fillSummary(values, sportDatas, summary);
                }
                summary.onResult(success);
            }
        });
    }

    /**
     * 把数值填入 summary 的数据集, 并计算最大值和总运动值
     */
    private void fillSummary(int[] values, String[] sportDatas, SportDataSummary summary) {
        // Both totals are reset first, so each call reflects only the given values, and the loop
        // stops at the shorter array. Example: values {3,0,5} give sportDatas "3","0","5",
        // totalSportValue 8 and dayMax 5.
        summary.dayMax = 0;
        summary.totalSportValue = 0;
        for (int i = 0; i < values.length && i < sportDatas.length; i++) {
            sportDatas[i] = "" + values[i];
            summary.totalSportValue += values[i];
            if (summary.dayMax < values[i]) {
                summary.dayMax = values[i];
            }
        }
    }


    /**
     * 请求服务器，上传运动缓存(蓝牙同步得到, 还没有上传的运动数据)到服务器,
     * 成功后并入运动记录并删除这些缓存
     */
    public void uploadPending() {
        if (uploading) {
            return;
        }
        // An empty cache sends nothing and leaves the uploading flag untouched.
        final List<SportCacheData> list = sportCacheDao.getAll();
        if (list.size() > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (SportCacheData data : list) {
                    JSONObject jsonObject = new JSONObject();
                    // beginTime and endTime both carry the cache row's own date string.
                    jsonObject.put("beginTime", data.date);
                    jsonObject.put("endTime", data.date);
                    jsonObject.put("steps", data.steps);
                    jsonObject.put("distance", data.distance);
                    jsonObject.put("calories", data.calories);
                    jsonObject.put("duration", data.duration);
                    array.put(jsonObject);
                }
                json.put("values", array);
                SyncDateStore.getInstance().buildDeviceInfoJson(json, false);

                LogUtil.infoClass(TAG, "上传运动json : " + json.toString());
                uploading = true;
                HttpRequester.getInstance().request("https://api.tracker.example/v1/data/tracking/activities", json, "POST", 101, new NetCallback() {
                    @Override
                    public void onNetHttpResultCallBack(int code, String result) {
                        uploading = false;
                        if (code == 0) {
                            // list is the snapshot read before the POST. Rows cached while it was
                            // in flight are not in it, so they are neither merged nor deleted
                            // here.
                            saveUploaded(list);
                        } else {
                            LogUtil.infoClass(TAG, "上传运动失败 code : " + code);
                        }
                    }
                });
            } catch (JSONException e) {
                LogUtil.infoClass(TAG, "上传运动异常:" + e.toString());
            }
        }
    }

    /**
     * 把已上传的运动缓存加到对应日期的每小时(类型 1)和每日(类型 2)运动记录中, 然后删除这些缓存
     */
    final void saveUploaded(List<SportCacheData> list) {
        // The map is keyed "day&type", so several cache rows for the same day update one record
        // object instead of reloading it from the database.
        Map<String, SportRecord> records = new LinkedHashMap<>();
        List<Long> ids = new ArrayList<>();
        for (SportCacheData data : list) {
            long timestamp = MiscUtils.parseIsoTimestamp(data.date);
            String day = MiscUtils.formatTimestampByType(timestamp, 2);
            // The format type 18 string is parsed as an int and used as the index into the 24-slot
            // hourly string; for example, 14 adds to the fifteenth value.
            int hour = Integer.parseInt(MiscUtils.formatTimestampByType(timestamp, 18));
            SportRecord hourly = loadRecord(records, day, 1);
            SportRecord daily = loadRecord(records, day, 2);
            hourly.steps = addValue(hourly.steps, hour, data.steps);
            hourly.distance = addValue(hourly.distance, hour, data.distance);
            hourly.calories = addValue(hourly.calories, hour, data.calories);
            hourly.duration = addValue(hourly.duration, hour, data.duration);
            // A daily record holds a single value, so index 0 adds the same amounts to the day
            // total.
            daily.steps = addValue(daily.steps, 0, data.steps);
            daily.distance = addValue(daily.distance, 0, data.distance);
            daily.calories = addValue(daily.calories, 0, data.calories);
            daily.duration = addValue(daily.duration, 0, data.duration);
            // The ids are collected so that exactly the merged rows are deleted afterwards.
            ids.add((long) data.id);
        }
        // The records are saved before the cache rows are deleted.
        sportDao.saveRecords(new ArrayList<>(records.values()));
        sportCacheDao.deleteByIds(ids);
        LogUtil.infoClass(TAG, "上传运动成功, 并入运动记录 " + records.size() + " 条");
    }

    /**
     * 取出某日某类型的运动记录(先从 records, 再从数据库), 没有时新建全为 0 的记录
     */
    private SportRecord loadRecord(Map<String, SportRecord> records, String day, int type) {
        // Same day and type always map to one key, for example "<day>&1" for the hourly record.
        String key = day + "&" + type;
        SportRecord record = records.get(key);
        if (record == null) {
            record = sportDao.getSportData(day, type);
            if (record == null) {
                // A new hourly record starts as 24 zeros and a new daily record as a single "0",
                // matching the indexes addValue is given.
                String zero = type == 1 ? joinValues(new int[24]) : "0";
                record = new SportRecord(0, zero, zero, zero, zero, day, type);
            }
            records.put(key, record);
        }
        return record;
    }

    /**
     * 在逗号分隔的数值串中给第 index 个值加上 value
     */
    private static String addValue(String values, int index, int value) {
        // Example: values "1,2,3" with index 1 and value 5 become "1,7,3". index must be below the
        // item count, and every item must parse as an int.
        String[] items = values.split(",");
        items[index] = "" + (Integer.parseInt(items[index].trim()) + value);
        return TextUtils.join(",", items);
    }

    /**
     * Example: {1,2,3} gives "1,2,3"; an empty array gives an empty string.
     */
    private static String joinValues(int[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            builder.append(i == 0 ? "" : ",").append(values[i]);
        }
        return builder.toString();
    }

}
