/*
 * Heart-rate records and their detail strings, which are runs of "slot&rate," entries that each
 * end in a comma. toUploadMap groups timestamped records into one such string per date,
 * mergeRecords folds a new string into an existing one, and averageValue averages a single string.
 * A slot that appears twice is combined by averaging, which rounds down in toUploadMap and up in
 * mergeRecords.
 */
package cn.torromex.appscomm.pedometer.contact;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心率数据对象.
 */
public class HeartRateData implements Serializable {
    private static final long serialVersionUID = 4L;
    private static final Class ownClass = HeartRateData.class;

    public int recordId;
    public int heartRate;
    public String detail;
    public String submitDetail;
    public String date;
    public int flag;
    public long timestamp;

    public HeartRateData() {
    }

    public HeartRateData(int heartRate, String date, int flag) {
        this.heartRate = heartRate;
        this.date = date;
        this.flag = flag;
    }

    public HeartRateData(String detail, String date, int flag) {
        this.detail = detail;
        this.date = date;
        this.flag = flag;
    }

    public HeartRateData(int recordId, int heartRate, long timestamp) {
        this.recordId = recordId;
        this.heartRate = heartRate;
        this.timestamp = timestamp;
    }

    public HeartRateData(int id, int heartRate, String detail, String submitDetail, String date, int flag) {
        this.recordId = id;
        this.heartRate = heartRate;
        this.detail = detail;
        this.submitDetail = submitDetail;
        this.date = date;
        this.flag = flag;
    }

    /**
     * Input order affects repeated slots: each later record is averaged with the running value, so
     * 60, 80 and 100 in one slot give (70+100)/2 = 85, not 80.
     */
    public static Map<String, String> toUploadMap(List<HeartRateData> heartRateDatas) {
        Map<String, String> detailsByDate = new HashMap<>();
        for (HeartRateData record : heartRateDatas) {
            String date = MiscUtils.formatTimestampWithZone(record.timestamp, 2, true);
            // The slot is the getMinutesOfDay value divided by 5, so 487 becomes slot 97.
            String min = MiscUtils.getMinutesOfDay(record.timestamp, true) / 5 + "";
            LogUtil.infoClass(ownClass, "要上传心率的日期 : " + date + " 分钟 : " + min);
            String submitDetailNew = detailsByDate.get(date);
            // A repeat slot is averaged with the stored value rounding down: 70 and 75 give 72.
            // Entries are matched whole, so "97&" does not match "197&".
            if (!TextUtils.isEmpty(submitDetailNew) && ("," + submitDetailNew).contains("," + min + "&")) {
                String[] details = submitDetailNew.split(",");
                int length = details.length;

                for (int i = 0; i < length; ++i) {
                    String detail = details[i];
                    if (detail.startsWith(min + "&")) {
                        int oldRate = Integer.parseInt(detail.split("&")[1]);
                        int sum = record.heartRate + oldRate;
                        int averageRate = sum / 2;
                        // The leading comma lets the first entry match ",slot&rate," and
                        // substring(1) removes it again; this relies on every stored entry ending
                        // in a comma.
                        submitDetailNew = ("," + submitDetailNew).replace("," + min + "&" + oldRate + ",", "," + min + "&" + averageRate + ",").substring(1);
                        break;
                    }
                }
            } else {
                if (TextUtils.isEmpty(submitDetailNew)) {
                    submitDetailNew = "";
                }

                // A date with no entry yet starts from an empty string, so its first entry becomes
                // "97&70,".
                submitDetailNew = submitDetailNew + min + "&" + record.heartRate + ",";
            }
            detailsByDate.put(date, submitDetailNew);
        }

        return detailsByDate;
    }

    @Override
    public String toString() {
        return "HeartRateData{" +
                "id=" + recordId +
                ", 心率值=" + heartRate +
                ", 详情='" + detail + '\'' +
                ", 需提交的详情='" + submitDetail + '\'' +
                ", 日期='" + date + '\'' +
                ", 标志=" + flag +
                ", 时间戳=" + timestamp +
                '}';
    }

    /**
     * A null or empty oldData returns newData unchanged; otherwise each new entry is either
     * averaged into the old entry with the same slot or appended. Example: old "97&70," and new
     * "97&75,98&80," give "97&73,98&80,".
     */
    public static String mergeRecords(String oldData, String newData) {
        if (!TextUtils.isEmpty(oldData)) {
            String[] newDetailArray = newData.split(",");
            String[] oldDetailArray = oldData.split(",");
            int newCount = newDetailArray.length;

            for (int i = 0; i < newCount; ++i) {
                String newDetailItem = newDetailArray[i];
                String newTime = newDetailItem.split("&")[0];
                int heartRate = Integer.parseInt(newDetailItem.split("&")[1]);
                if (("," + oldData).contains("," + newTime + "&")) {
                    int oldCount = oldDetailArray.length;

                    for (int j = 0; j < oldCount; ++j) {
                        String oldDetailItem = oldDetailArray[j];
                        // Matching runs against the old entries as they were split at the start,
                        // not against entries merged earlier in this call.
                        if (oldDetailItem.startsWith(newTime + "&")) {
                            int existHeartRate = Integer.parseInt(oldDetailItem.split("&")[1]);
                            int rateSum = existHeartRate + heartRate;

                            // 取平均值，向上取整
                            int heartRateNew = rateSum / 2 + rateSum % 2;
                            oldData = ("," + oldData).replace("," + newTime + "&" + existHeartRate + ",", "," + newTime + "&" + heartRateNew + ",").substring(1);
                        }
                    }
                } else {
                    // Appending assumes oldData already ends with a comma, as the strings built by
                    // this class do.
                    oldData = oldData + newTime + "&" + heartRate + ",";
                }
            }
        } else {
            oldData = newData;
        }

        return oldData;
    }

    /**
     * Sums the rate after "&" in each entry and divides with truncation, so "97&70,98&75," gives
     * 145/2 = 72; split drops the trailing empty piece, so the final comma adds no entry.
     */
    public static int averageValue(String detail) {
        String[] detailArr = detail.split(",");
        int length = detailArr.length;
        int count = 0;
        int totalHeartRate = 0;

        for (int i = 0; i < length; ++i) {
            String entry = detailArr[i];
            ++count;
            // An entry without "&", including the lone empty piece from an empty detail, throws
            // ArrayIndexOutOfBoundsException.
            int heartRate = Integer.parseInt(entry.split("&")[1]);
            totalHeartRate += heartRate;
        }

        if (count != 0) {
            return totalHeartRate / count;
        } else {
            return 0;
        }
    }
}
