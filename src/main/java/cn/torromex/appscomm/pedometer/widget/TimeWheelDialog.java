/*
 * Shows a two-column wheel for 00 to 23 hours and 00 to 59 minutes. The opening time is kept in
 * fields, separate from the wheels, so a cancel can report it even after the user has moved the
 * columns.
 */
package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * Hour / minute wheel. OK reports TIME_WHEEL_COMMIT with the chosen time, Cancel reports
 * TIME_WHEEL_CANCEL with the time it was opened at.
 */
public class TimeWheelDialog extends WheelPopupWindow {

    public interface OnDialogSelectTimeListener {
        int TIME_WHEEL_COMMIT = 1;
        int TIME_WHEEL_CANCEL = 0;

        void dialogSelectTime(int type, int hour, int minutes);
    }

    private NumberPicker hourWheel, minuteWheel;
    private int hour, minute;
    private OnDialogSelectTimeListener listener;

    public TimeWheelDialog(Context context, int visibleItems, int hour, int minute, OnDialogSelectTimeListener listener) {
        super(context);
        // The wheels move with the user, so these fields are the only record of the opening time.
        this.hour = hour;
        this.minute = minute;
        this.listener = listener;
        // An out-of-range hour such as 25 is clamped by addWheel and opens at 23.
        hourWheel = addWheel(numberNames(24), hour);
        minuteWheel = addWheel(numberNames(60), minute);
    }

    @Override
    protected void onCommit() {
        listener.dialogSelectTime(OnDialogSelectTimeListener.TIME_WHEEL_COMMIT, hourWheel.getValue(), minuteWheel.getValue());
    }

    @Override
    protected void onCancel() {
        listener.dialogSelectTime(OnDialogSelectTimeListener.TIME_WHEEL_CANCEL, hour, minute);
    }
}
