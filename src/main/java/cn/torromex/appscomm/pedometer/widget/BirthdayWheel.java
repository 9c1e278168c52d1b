package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.widget.NumberPicker;

import cn.torromex.appscomm.pedometer.util.AppConfig;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Year / month / day wheel. Values go in and out as the year since 1900, the 0-based month and
 * the 0-based day; the day column only offers the days of the chosen month.
 */
public class BirthdayWheel extends WheelPopupWindow {

    public interface BirthdayCallback {
        void callBack(int year, int month, int day);
    }

    private NumberPicker yearWheel, monthWheel, dayWheel;
    private BirthdayCallback callback;

    public BirthdayWheel(Context context, int year, int month, int day, int visibleItems, BirthdayCallback callback) {
        super(context);
        this.callback = callback;
        yearWheel = addWheel(AppConfig.yearNames, year);
        monthWheel = addWheel(AppConfig.monthShortNames, month);
        dayWheel = addWheel(AppConfig.dayNames, day);
        // The day column is trimmed once for the starting year and month, before any listener is
        // set.
        updateDays();

        NumberPicker.OnValueChangeListener monthChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // The year wheel also needs this, because February's length depends on the year.
        yearWheel.setOnValueChangedListener(monthChangeListener);
        monthWheel.setOnValueChangedListener(monthChangeListener);
    }

    /**
     * Cuts the day column to the length of the chosen month, keeping the day where it fits.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // A year value of 100 is 2000, and month 1 is February, so the day column gets 29 days.
        // clear() beforehand leaves no other fields set.
        calendar.set(yearWheel.getValue() + 1900, monthWheel.getValue(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the first `days` names, in the same 0-based order as the values.
        setWheelNames(dayWheel, Arrays.copyOf(AppConfig.dayNames, days), dayWheel.getValue());
    }

    @Override
    protected void onCommit() {
        // The values are passed back in the wheel's encoding: years since 1900 and 0-based month
        // and day.
        callback.callBack(yearWheel.getValue(), monthWheel.getValue(), dayWheel.getValue());
    }
}
