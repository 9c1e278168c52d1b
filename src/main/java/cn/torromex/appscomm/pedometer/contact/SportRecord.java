package cn.torromex.appscomm.pedometer.contact;

import java.io.Serializable;

/**
 * 运动数据对象. Type 1 holds 24 comma-separated hourly values per field, type 2 one daily total.
 */
public class SportRecord implements Serializable {
    /**
     * Objects serialized under another value fail to deserialize.
     */
    private static final long serialVersionUID = 5L;

    public int id;
    public String steps;
    public String distance;
    public String calories;
    public String duration;
    public String date;
    public int type;

    public SportRecord() {
    }

    public SportRecord(int id, String steps, String distance, String calories, String duration, String date, int type) {
        this.id = id;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.duration = duration;
        this.date = date;
        this.type = type;
    }

    /**
     * Sets steps, distance, calories and duration to count comma-joined copies of value; a null
     * value counts as "0", so setValue(null, 1) gives an empty day.
     */
    public void setValue(String value, int count) {
        // A count of 0 or less gives empty strings; setValue("5", 3) gives "5,5,5", and 24 fits a
        // type 1 day.
        String item = value == null ? "0" : value;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(item);
        }
        steps = builder.toString();
        // All four fields hold the same string.
        distance = steps;
        calories = steps;
        duration = steps;
    }

    @Override
    public String toString() {
        return "SportRecord{" +
                "id=" + id +
                ", 步数='" + steps + '\'' +
                ", 距离='" + distance + '\'' +
                ", 卡路里='" + calories + '\'' +
                ", 运动时长='" + duration + '\'' +
                ", 日期='" + date + '\'' +
                ", 类型=" + type +
                '}';
    }
}
