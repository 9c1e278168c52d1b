/*
 * Shows a three-column wheel. The hour and minute indexes equal their numbers, so OK reports them
 * directly. Cancel reports nothing, because onCancel is not overridden.
 */
package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.widget.NumberPicker;

import cn.torromex.appscomm.pedometer.util.AppConfig;

/**
 * Day / hour / minute wheel, the day being 0 for yesterday and 1 for today.
 */
public class TimeWheelPopupWindow extends WheelPopupWindow {

    public interface TimeWheelCallback {
        void callBack(int day, int hour, int minute);
    }

    private NumberPicker dayWheel, hourWheel, minuteWheel;
    private TimeWheelCallback callback;

    public TimeWheelPopupWindow(Context context, int visibleItems, int day, int hour, int minute, TimeWheelCallback callback) {
        super(context);
        this.callback = callback;
        // The day is an index into sleepDayNames and is clamped like any other column.
        dayWheel = addWheel(AppConfig.sleepDayNames, day);
        hourWheel = addWheel(numberNames(24), hour);
        minuteWheel = addWheel(numberNames(60), minute);
    }

    @Override
    protected void onCommit() {
        callback.callBack(dayWheel.getValue(), hourWheel.getValue(), minuteWheel.getValue());
    }
}
