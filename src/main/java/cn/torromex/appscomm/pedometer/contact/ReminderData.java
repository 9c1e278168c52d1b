/*
 * Serializable holder for one reminder: its id, type, time of day, cycle, on/off switch and text,
 * kept in public fields that the constructors fill directly.
 */
package cn.torromex.appscomm.pedometer.contact;

import java.io.Serializable;

/**
 * 提醒数据对象.
 */
public class ReminderData implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3L;
    public int reminderId;// id
    public int type;// 提醒类型
    public int hour;// 提醒小时
    public int minute;// 提醒分钟
    public int cycle; // 提醒周期
    public boolean enabled;// 提醒开关
    public String content;// 提醒内容

    public ReminderData() {
    }

    public ReminderData(int reminderId, int type, int hour, int minute, int cycle, boolean enabled, String content) {
        this.reminderId = reminderId;
        this.type = type;
        this.hour = hour;
        this.minute = minute;
        this.cycle = cycle;
        this.enabled = enabled;
        this.content = content;
    }

    /**
     * Leaves reminderId at its default of 0.
     */
    public ReminderData(int type, int hour, int minute, int cycle, boolean enabled, String content) {
        this.type = type;
        this.hour = hour;
        this.minute = minute;
        this.cycle = cycle;
        this.enabled = enabled;
        this.content = content;
    }

    @Override
    public String toString() {
        // The id is not printed, so two reminders that differ only in id print the same.
        return "ReminderData{" +
                "提醒类型=" + type +
                ", 提醒小时=" + hour +
                ", 提醒分钟=" + minute +
                ", 提醒周期=" + cycle +
                ", 提醒开关=" + enabled +
                ", 提醒内容='" + content + '\'' +
                '}';
    }
}
