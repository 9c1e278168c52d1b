/*
 * Serializable holder for cached activity totals (steps, distance, duration and calories) with an
 * id, a timestamp and a date; the no-argument constructor starts every total at 0.
 */
package cn.torromex.appscomm.pedometer.contact;

import java.io.Serializable;

/**
 * 运动缓存对象.
 */
public class SportCacheData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int steps;
    public int distance;
    public int duration;
    public int calories;
    public long timestamp;
    public String date;

    public SportCacheData() {
        steps = 0;
        distance = 0;
        calories = 0;
        duration = 0;
    }

    /**
     * Leaves timestamp at 0, so it must be set separately.
     */
    public SportCacheData(int id, int steps, int distance, int duration, int calories, String date) {
        this.id = id;
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
        this.calories = calories;
        this.date = date;
    }

    @Override
    public String toString() {
        // The date field is not printed.
        return "SportCacheData{" +
                "id=" + id +
                ", 步数=" + steps +
                ", 距离=" + distance +
                ", 运动时长=" + duration +
                ", 卡路里=" + calories +
                ", 时间戳=" + timestamp +
                '}';
    }
}
