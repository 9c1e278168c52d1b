/*
 * Shows three columns for weight. Each time the unit column changes, the listener reads the weight
 * shown in the old unit, converts it with PropertiesStore, and puts both value columns back in
 * place in the new unit. OK then reports raw indexes.
 */
package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.widget.NumberPicker;

import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.PropertiesStore;

/**
 * Weight wheel: whole part, tenth and unit (0 lbs, 1 kg). The whole part goes in and out as an
 * index, counted from 70 lbs or from 30 kg. Switching the unit converts the weight shown.
 */
public class WeightWheel extends WheelPopupWindow {

    public interface WeightCallback {
        void callBack(int integer, int decimal, int unit);
    }

    private NumberPicker integerWheel, decimalWheel, unitWheel;
    private WeightCallback callback;

    public WeightWheel(Context context, int integer, int decimal, int unit, int visibleItems, WeightCallback callback) {
        super(context);
        this.callback = callback;
        integerWheel = addWheel(getIntegerNames(unit), integer);
        decimalWheel = addWheel(AppConfig.decimalNames, decimal);
        unitWheel = addWheel(AppConfig.weightUnitNames, unit);

        unitWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The whole part is parsed from the old unit's names, not taken from the index.
                // For example, the kg name "60" with tenth 5 gives 60.5.
                float weight = Integer.parseInt(getIntegerNames(oldVal)[integerWheel.getValue()])
                        + decimalWheel.getValue() / 10f;
                float converted = newVal == 0 ? PropertiesStore.getInstance().kgToPounds(weight, false)
                        : PropertiesStore.getInstance().poundsToKg(weight, false);
                String[] names = getIntegerNames(newVal);
                // The index is the converted whole part minus the first name's value. If the first
                // pound name is "70", a weight of 133.4 lands at index 63. Out-of-range results
                // are clamped by setWheelNames.
                setWheelNames(integerWheel, names, (int) converted - Integer.parseInt(names[0]));
                // Both units share decimalNames, so only the value changes. For example, 133.38
                // becomes 1333.8, (int) gives 1333, and % 10 gives tenth 3.
                decimalWheel.setValue((int) (converted * 10) % 10);
            }
        });
    }

    /**
     * lbs 70..999 or kg 30..400.
     */
    private static String[] getIntegerNames(int unit) {
        return unit == 0 ? AppConfig.poundNames : AppConfig.kilogramNames;
    }

    @Override
    protected void onCommit() {
        callback.callBack(integerWheel.getValue(), decimalWheel.getValue(), unitWheel.getValue());
    }
}
