package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.widget.NumberPicker;

import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * Height wheel: feet and inches (unit 0) or centimetres and tenths (unit 1), plus the unit.
 * Values go in and out as values, not indexes: 5, 9, 0 is 5'9" and 175, 3, 1 is 175.3 cm.
 * Switching the unit converts the height shown through the height table.
 */
public class HeightWheel extends WheelPopupWindow {

    public interface HeightCallback {
        void callBack(int integer, int decimal, int unit);
    }

    private NumberPicker integerWheel, decimalWheel, unitWheel;
    private HeightCallback callback;

    public HeightWheel(Context context, int integer, int decimal, int unit, int visibleItems, HeightCallback callback) {
        super(context);
        this.callback = callback;
        // The wheel holds an index, not a value: 5 feet opens at index 2 and 175 cm at index 85.
        integerWheel = addWheel(getIntegerNames(unit), integer - getIntegerStart(unit));
        decimalWheel = addWheel(getDecimalNames(unit), decimal);
        unitWheel = addWheel(AppConfig.heightUnitNames, unit);

        unitWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Type 1 maps metric indexes to imperial ones, any other type the reverse.
                String indexPair = MiscUtils.mapArrayIndexPair(integerWheel.getValue() + "." + decimalWheel.getValue(),
                        newVal == 0 ? 1 : 0);
                // With no entry in the table, both columns open at index 0, the bottom of the new
                // unit's range.
                int integerIndex = 0;
                int decimalIndex = 0;
                if (indexPair != null) {
                    integerIndex = Integer.parseInt(indexPair.split("\\.")[0]);
                    decimalIndex = Integer.parseInt(indexPair.split("\\.")[1]);
                }
                // setWheelNames clamps the mapped index into the new names, so a pair beyond the
                // new range opens at its nearest end.
                setWheelNames(integerWheel, getIntegerNames(newVal), integerIndex);
                setWheelNames(decimalWheel, getDecimalNames(newVal), decimalIndex);
            }
        });
    }

    /**
     * feet 3..7 or cm 90..240.
     */
    private static String[] getIntegerNames(int unit) {
        return unit == 0 ? AppConfig.feetNames : AppConfig.centimetreNames;
    }

    private static int getIntegerStart(int unit) {
        return unit == 0 ? 3 : 90;
    }

    private static String[] getDecimalNames(int unit) {
        return unit == 0 ? AppConfig.inchNames : AppConfig.decimalNames;
    }

    @Override
    protected void onCommit() {
        int unit = unitWheel.getValue();
        // The index becomes a value again: index 85 in centimetres reports 175.
        callback.callBack(integerWheel.getValue() + getIntegerStart(unit), decimalWheel.getValue(), unit);
    }
}
