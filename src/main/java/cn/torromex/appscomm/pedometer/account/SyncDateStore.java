/*
 * Keeps one downloaded date span per data kind, stored in SharedPrefs as "min,max", and uses it to
 * decide what to fetch. buildDownloadQuery picks a span length and an anchor date, shiftDateByType
 * turns that length into a start date, and markDownloadedRange widens the stored span after a
 * download. isDateDownloaded answers whether a date still needs fetching, and resetDownloadDate
 * discards spans that are reversed or run past today. Dates are compared as strings, which orders
 * correctly only for zero-padded year-month-day text like the text resetDownloadDate builds. The
 * class also builds the device and app info JSON and starts pending uploads.
 */
package cn.torromex.appscomm.pedometer.account;

import android.os.Build;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步日期存储器 (单例模式)
 * 负责记录已下载数据的日期区间，判断某个日期的数据是否已经下载过
 */
public class SyncDateStore {

    private static final Class TAG = SyncDateStore.class;

    /**
     * The instance is created when the class loads, and the private constructor leaves getInstance
     * as the only way to reach it.
     */
    private static SyncDateStore instance = new SyncDateStore();

    private SyncDateStore() {
    }

    public static SyncDateStore getInstance() {
        return instance;
    }

    //*************************************************判断日期相关**********************************************************

    /**
     * 根据同步日期的记录判断是否已经下载对应的数据(三种数据的日期区间分别保存在不同的键下,根据 type 取出对应的记录)
     *
     * @param date 要查询的日期
     * @param type 数据类型
     * @return true : 数据已下载 false : 需要重新下载
     */
    public boolean isDateDownloaded(String date, int type) {
        // Type 0 maps to the sport key, 2 to heart rate, and every other value to sleep; the other
        // methods use the same mapping.
        String syncDateKey = type == 0 ? "sport_download_date" : "sleep_download_date";
        if (type == 2)
            syncDateKey = "heart_rate_download_date";
        String storedRange = (String) SharedPrefs.get(syncDateKey, 1);
        LogUtil.infoClass(TAG, "记录的日期:" + storedRange + " 类型:" + syncDateKey);

        if (!TextUtils.isEmpty(storedRange)) {
            String minDate = storedRange.split(",")[0];
            String maxDate = storedRange.split(",")[1];


            // 最小日期 <= 该日期 && 最大日期 >= 该日期,则该日期已下载过
            if (minDate.compareTo(date) <= 0 && maxDate.compareTo(date) >= 0) {
                LogUtil.infoClass(TAG, "记录日期位于期间...");
                return true;
            }

            // 如果当前查询的日期是今天，则不用申请数据
            if (MiscUtils.isDateStringToday(date)) {
                LogUtil.infoClass(TAG, "记录的日期是今天...");
                return true;
            }
        }
        return false;
    }

    /**
     * 记录的日期区间晚于今天或最小日期大于最大日期时，清空该记录
     *
     * @param type
     */
    public void resetDownloadDate(int type) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. Padding makes this text compare correctly
        // against the stored dates.
        String dateStr = calendar.get(Calendar.YEAR) + "-" + MiscUtils.padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + MiscUtils.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
        String syncDateKey = type == 0 ? "sport_download_date" : "sleep_download_date";
        if (type == 2)
            syncDateKey = "heart_rate_download_date";
        String storedRange = (String) SharedPrefs.get(syncDateKey, 1);

        if (!TextUtils.isEmpty(storedRange)) {
            // A stored value without a comma throws here and is left unchanged.
            try {
                String minDate = storedRange.split(",")[0];
                String maxDate = storedRange.split(",")[1];
                boolean needClear = minDate.compareTo(maxDate) > 0;

                // Example: a stored max one day after today clears the key, so the next
                // buildDownloadQuery falls back to a one-year download.
                needClear = minDate.compareTo(dateStr) > 0 || maxDate.compareTo(dateStr) > 0 || needClear;

                // 记录的最小或最大日期晚于今天，或区间颠倒
                if (needClear)
                    SharedPrefs.put(syncDateKey, "");
            } catch (Exception e) {
            }
        }
    }

    //*****************************************计算下载日期**************************************************************

    /**
     * 根据记录判断哪些数据是需要下载
     * 没有记录时下载一年的数据，否则根据时间差决定下载范围
     *
     * @param dateStr 要下载的日期
     * @param type    需要下载数据的类型(0 运动, 2 心率, 其他 睡眠)
     * @param TAG     日志标签
     */
    public String buildDownloadQuery(String dateStr, int type, Class TAG) {
        String dateType;
        String syncDateKey = type == 2 ? "heart_rate_download_date" : type == 0 ? "sport_download_date" : "sleep_download_date";
        String storedRange = (String) SharedPrefs.get(syncDateKey, 1);

        // 判断是否存在记录，决定下载多长时间的数据
        if (TextUtils.isEmpty(storedRange)) {
            LogUtil.infoClass(TAG, "表中没有记录，下载一年数据...");
            dateType = "/1y";

        } else {
            String minDate = storedRange.split(",")[0];
            String maxDate = storedRange.split(",")[1];
            LogUtil.infoClass(TAG, "最小日期:" + minDate + " 最大日期:" + maxDate + " 查询的日期:" + dateStr);
            // When the requested date lies before the span, the anchor moves to min, so the year
            // fetched runs back from the earliest date already held.
            if (minDate.compareTo(dateStr) > 0) {
                LogUtil.infoClass(TAG, "今天小于最小日期,下载一年数据...");
                dateType = "/1y";

                // 从最小日期往前下载
                dateStr = minDate;
            } else if (maxDate.compareTo(dateStr) < 0) {
                // Gap ranges: 1 day gives /1d, up to 7 gives /7d, up to 31 gives /1m, up to 93
                // gives /3m, up to 186 gives /6m, and more gives /1y. For example, a max five days
                // before dateStr gives "/7d".
                int daysGap = MiscUtils.daysBetween(maxDate, dateStr);

                // 根据日期间隔，决定下载多长时间的数据
                if (daysGap == 1) {
                    dateType = "/1d";
                } else if (daysGap <= 7) {
                    dateType = "/7d";
                } else if (daysGap <= 31) {
                    dateType = "/1m";
                } else if (daysGap <= 93) {
                    dateType = "/3m";
                } else if (daysGap <= 186) {
                    dateType = "/6m";
                } else {
                    dateType = "/1y";
                }

                LogUtil.infoClass(TAG, "下载" + maxDate + " ~ " + dateStr + " 这段时间的数据...(dateType : " + dateType + " 两个日期相隔日数 : " + daysGap + "日)");
            } else {
                // When dateStr falls inside the span, only that one day is fetched.
                dateType = "/1d";
                LogUtil.infoClass(TAG, "下载今天的数据...");
            }
        }
        // The result joins the span code and the anchor with "&", e.g. "/7d&" followed by the
        // date.
        return dateType + "&" + dateStr;
    }

    /**
     * 根据下载类型把日期往前推，得到下载区间的起始日期
     *
     * @param dateType
     * @param dateStr
     * @return 往前推后的日期，未知类型时返回空字符串
     */
    public String shiftDateByType(String dateType, String dateStr) {
        // The day counts match buildDownloadQuery's gap limits. For a 20-day gap, "/1m" steps back
        // 31 days, so the window reaches past the stored max.
        switch (dateType) {
            case "/1d":
                break;
            case "/7d":
                dateStr = MiscUtils.addDaysToDate(dateStr, -7);
                break;
            case "/1m":
                dateStr = MiscUtils.addDaysToDate(dateStr, -31);
                break;
            case "/3m":
                dateStr = MiscUtils.addDaysToDate(dateStr, -93);
                break;
            case "/6m":
                dateStr = MiscUtils.addDaysToDate(dateStr, -186);
                break;
            case "/1y":
                dateStr = MiscUtils.addDaysToDate(dateStr, -366);
                break;
            // An unrecognised code returns an empty string rather than the input date.
            default:
                dateStr = "";
                break;
        }
        return dateStr;
    }

    //*****************************************下载数据相关**************************************************************

    /**
     * 记录已下载的日期区间(与原有记录合并)
     *
     * @param startDate              区间的起始日期
     * @param endDate 区间的结束日期
     * @param type                  同步的类型
     * @param TAG                   日志标签
     */
    public void markDownloadedRange(String startDate, String endDate, int type, String TAG) {
        String syncDateKey = type == 0 ? "sport_download_date" : "sleep_download_date";
        if (type == 2)
            syncDateKey = "heart_rate_download_date";
        String storedRange = (String) SharedPrefs.get(syncDateKey, 1);

        // 根据记录判断需要更新的日期
        String maxSyncDate = endDate;
        String minSyncDate = startDate;
        // The merge keeps the earlier start and the later end, so the result is always one span. A
        // disjoint new range joins the old one into a span that also covers the days between them.
        if (!TextUtils.isEmpty(storedRange)) {
            String minDate = storedRange.split(",")[0];
            String maxDate = storedRange.split(",")[1];

            // 修改最小日期
            if (!TextUtils.isEmpty(minDate) && minSyncDate.compareTo(minDate) > 0) {
                minSyncDate = minDate;
            }

            // 修改最大日期
            if (!TextUtils.isEmpty(maxDate) && maxSyncDate.compareTo(maxDate) < 0) {
                maxSyncDate = maxDate;
            }
        }

        // 保存合并后的日期区间
        SharedPrefs.put(syncDateKey, minSyncDate + "," + maxSyncDate);

        LogUtil.info(TAG, "最后标志(" + minSyncDate + " ~ " + maxSyncDate + ")");
    }

    //*****************************************同步任务相关**************************************************************

    /**
     * 网络可用时依次调用各数据同步相关的处理
     */
    public void uploadPendingData() {
        // Nothing runs without a network. The pending sport data is uploaded first, then the
        // pending sleep and heart-rate data.
        if (HttpRequester.getInstance().isNetworkAvailable()) {

            DataResetService.getInstance().uploadPending();

            SleepSyncManager.getInstance().uploadPending();
            HeartRateSyncManager.getInstance().uploadRates();
        }
    }

    //*****************************************生成请求关联的数据**************************************************************

    /**
     * 构造通用的json数据 (包含信息: device 设备相关信息 和 app 应用相关信息)
     *
     * @param data        需要附加 info 属性的数据
     * @param infoOnly true: 直接返回 info 对象 ; false: 把 info 属性添加到 data 上并返回 data
     * @return
     */
    public JSONObject buildDeviceInfoJson(JSONObject data, boolean infoOnly) throws JSONException {
        // These are the keys DeviceBindCallback writes after binding. Missing values become empty
        // strings, so every JSON field is present.
        String id = (String) SharedPrefs.get("watch_ID", 1);
        String model = (String) SharedPrefs.get("device_type", 1);
        String sim = (String) SharedPrefs.get("mac", 1);
        String firmwareName = (String) SharedPrefs.get("device_name", 1);
        String firmwareVersion = (String) SharedPrefs.get("device_version", 1);

        id = TextUtils.isEmpty(id) ? "" : id;
        model = TextUtils.isEmpty(model) ? "" : model;
        sim = TextUtils.isEmpty(sim) ? "" : sim;
        firmwareName = TextUtils.isEmpty(firmwareName) ? "" : firmwareName;
        firmwareVersion = TextUtils.isEmpty(firmwareVersion) ? "" : firmwareVersion;

        // The app name comes from resources; the phone model and OS release come from
        // android.os.Build.
        String appName = GlobalApp.getInstance().getString(R.string.app_name);
        String mobileModel = android.os.Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        JSONObject device = new JSONObject().put("id", id).put("model", model).put("sim", sim).put("firmwareName", firmwareName).put("firmwareVersion", firmwareVersion);
        JSONObject app = new JSONObject().put("appVersion", "1.3.5").put("appName", appName).put("model", mobileModel).put("osVersion", osVersion);
        JSONObject info = new JSONObject().put("device", device).put("app", app);

        // infoOnly == false 时把 info 添加到 data 上
        data = infoOnly ? info : data.put("info", info);
        // With infoOnly false, data itself gains the "info" key and is returned. With infoOnly
        // true, data is not touched and may be null.
        return data;
    }

}
