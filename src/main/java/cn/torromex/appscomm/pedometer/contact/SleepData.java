/*
 * Sleep records, plus conversion of a raw stream of timestamped type codes into session summaries.
 * insertSleepMarkers sorts the stream and wraps each run of stage codes between a begin code 16
 * and an end code 17. buildSleepRecords then walks that marked stream, credits the time between
 * consecutive records to the stage of the earlier record, and emits one summary for each 16 to 17
 * run. The second method depends on the first, because a stage record before any 16 has no summary
 * to add to.
 */
package cn.torromex.appscomm.pedometer.contact;

import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 睡眠数据对象.
 */
public class SleepData implements Serializable {
    private static final long serialVersionUID = 2L;
    private static final Class ownClass = SleepData.class;

    public int id;
    public int totalSleep;
    public int awake;
    public int light;
    public int deep;
    public int wakeCount;
    public String detail;
    public String date;
    public int flag;
    public int type;
    public long timestamp;

    public SleepData() {
    }

    /**
     * Used for the markers inserted by insertSleepMarkers, with id -1 and every total left at 0.
     */
    public SleepData(int type, long timestamp) {
        this.id = -1;
        this.type = type;
        this.timestamp = timestamp;
    }

    public SleepData(int id, int totalSleep, int awake, int light, int deep, int wakeCount, String detail, String date, int flag) {
        this.id = id;
        this.totalSleep = totalSleep;
        this.awake = awake;
        this.light = light;
        this.deep = deep;
        this.wakeCount = wakeCount;
        this.detail = detail;
        this.date = date;
        this.flag = flag;
    }

    /**
     * Same as the nine-argument constructor but leaves id at 0.
     */
    public SleepData(int totalSleep, int awake, int light, int deep, int wakeCount, String detail, String date, int flag) {
        this.totalSleep = totalSleep;
        this.awake = awake;
        this.light = light;
        this.deep = deep;
        this.detail = detail;
        this.wakeCount = wakeCount;
        this.date = date;
        this.flag = flag;
    }

    /**
     * One raw comparator shared by every call; it orders records by ascending timestamp.
     */
    static Comparator timeComparator = new TimeComparator();

    /**
     * 在一个睡眠时间段的开始和结束插入一个N条无效睡眠数据.
     *
     * @param sleepList 原始极简睡眠列表
     * @return 标准睡眠列表
     */
    public static List<SleepData> insertSleepMarkers(List<SleepData> sleepList) {
        // Sorts the caller's list in place, so the caller also sees it reordered.
        Collections.sort(sleepList, timeComparator);
        LogUtil.infoClass(ownClass, "转换前：" + Arrays.toString(sleepList.toArray()));

        List<SleepData> retList = new ArrayList<>();

        long lastTime = 0L;
        int lastType = -1;
        boolean isSleeping = false;

        for (SleepData sleepData : sleepList) {
            // The first record sets lastTime to its own timestamp, so any marker inserted for that
            // record uses that time.
            if (lastTime == 0L) {
                lastTime = sleepData.timestamp;
            }

            if (sleepData.type == 16) {
                // Two begins in a row: an end is inserted at the previous record's time to close
                // the open session.
                if (isSleeping) {
                    // 插入一个睡眠结束
                    retList.add(new SleepData(17, lastTime));
                }
                // 睡眠中
                isSleeping = true;
            } else if (sleepData.type == 17) {
                // An end with no open session gets a begin at the previous record's time, or at
                // its own time when it comes first.
                if (!isSleeping) {
                    // 插入一个睡眠开始
                    retList.add(new SleepData(16, lastTime));
                }
                // 没睡眠
                isSleeping = false;
            } else {
                // 睡眠和醒来的类型
                if (!isSleeping) {
                    // A stage record outside a session opens one at its own timestamp; for
                    // example, stages 1@100 and 0@200 become 16@100, 1@100, 0@200, 17@200.
                    retList.add(new SleepData(16, sleepData.timestamp));
                    isSleeping = true;
                }
            }

            retList.add(sleepData);
            lastTime = sleepData.timestamp;
            lastType = sleepData.type;
        }
        // 最后一条不是结束类型时补一个睡眠结束
        if (lastType != -1 && lastType != 17 && lastType != 18) {
            retList.add(new SleepData(17, lastTime));
        }

        LogUtil.infoClass(ownClass, "转换后：" + Arrays.toString(retList.toArray()));

        return retList;
    }

    /**
     * Expects the marked stream from insertSleepMarkers. Example: 16@1000, 1@1000, 0@1600, 17@2200
     * gives light 600 and deep 600, which become 10 each after the division, with a total of 20.
     */
    public static List<SleepData> buildSleepRecords(List<SleepData> sleepList) {
        List<SleepData> retList = new ArrayList<>();

        long lastTime = 0L;
        String lastType = "";
        SleepData sleepData = null;
        String sleepStrRecord = "";
        String timeStr;

        for (SleepData sleepRawData : sleepList){
            timeStr = MiscUtils.formatTimestampSafe(sleepRawData.timestamp, false);
            // This first switch credits the gap since the previous record to that record's stage,
            // before the current record's type is read.
            switch (lastType){
                case "BEGIN":
                    lastTime = sleepRawData.timestamp;
                    break;
                case "DEEP":
                    sleepData.deep += (sleepRawData.timestamp - lastTime);
                    lastTime = sleepRawData.timestamp;
                    break;
                case "LIGHT":
                    sleepData.light += (sleepRawData.timestamp - lastTime);
                    lastTime = sleepRawData.timestamp;
                    break;
                case "AWAKE":
                    sleepData.awake += (sleepRawData.timestamp - lastTime);
                    lastTime = sleepRawData.timestamp;
                    break;
                // After an end, the next record only resets state, so no time is credited between
                // sessions.
                case "END":
                    // 1.一条记录完了，清空这些数据.
                    lastType = "";
                    lastTime = 0L;
                    break;
            }
            // 2.类型的转换
            switch (sleepRawData.type){
                // A new begin starts a fresh summary and a fresh detail string, discarding any
                // session that has not ended.
                case 16:
                    sleepData = new SleepData();
                    sleepStrRecord = timeStr + "&BEGIN,";
                    lastType = "BEGIN";
                    LogUtil.infoClass(ownClass,"str : " +sleepStrRecord);
                    break;
                // Codes 2, 3 and 4 all count as awake.
                case 2:
                case 3:
                case 4:
                    sleepStrRecord += timeStr + "&AWAKE,";
                    lastType = "AWAKE";
                    LogUtil.infoClass(ownClass,"str : "+sleepStrRecord );
                    break;
                case 1:
                    sleepStrRecord += timeStr + "&LIGHT,";
                    lastType = "LIGHT";
                    LogUtil.infoClass(ownClass,"str : " +sleepStrRecord);
                    break;
                case 0:
                    sleepStrRecord += timeStr + "&DEEP,";
                    lastType = "DEEP";
                    LogUtil.infoClass(ownClass,"str : " +sleepStrRecord);
                    break;
                case 17:
                    sleepStrRecord += timeStr + "&END,";
                    LogUtil.infoClass(ownClass,"str : " +sleepStrRecord);
                    // 一条数据完结，此时可以计算一次进一次入睡的次数
                    sleepData.wakeCount = MiscUtils.countSleepCycles(sleepStrRecord);
                    // 数据转换
                    sleepData.awake /= 60;
                    sleepData.deep /= 60;
                    sleepData.light /= 60;
                    sleepData.totalSleep = sleepData.awake + sleepData.light + sleepData.deep;

                    // The date is taken from the end record's timestamp, not from the begin
                    // record's.
                    sleepData.date = MiscUtils.formatTimestampByType(sleepRawData.timestamp, 2);
                    sleepData.flag = -1;
                    sleepData.detail = sleepStrRecord;

                    LogUtil.infoClass(ownClass,"sleepData : " +sleepData.toString());
                    // Sessions whose total comes out as 0 after the division are dropped.
                    if (sleepData != null && sleepData.totalSleep > 0){
                        retList.add(sleepData);
                    }
                    lastType = "END";
                    break;
                // Unknown codes leave lastType unchanged, so the time after them still goes to the
                // previous stage.
                default:
                    //其他暂时不处理....
                    break;
            }
        }

        return retList;
    }

    @Override
    public String toString() {
        return "SleepData{" +
                "id=" + id +
                ", 总睡眠=" + totalSleep +
                ", 清醒=" + awake +
                ", 轻睡=" + light +
                ", 深睡=" + deep +
                ", 详情='" + detail + '\'' +
                ", 日期='" + date + '\'' +
                ", 标志=" + flag +
                ", 类型=" + type +
                ", 时间戳=" + timestamp +
                '}';
    }
}
