package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * Bottom popup shared by the wheels: a Cancel / OK bar over a row of framework NumberPickers,
 * one per column. OK hands the columns' current values to onCommit and closes the popup; Cancel
 * calls onCancel and closes it. NumberPicker always shows three rows, so the visible item count
 * the pages pass is not used.
 */
abstract class WheelPopupWindow extends PopupWindow {

    protected Context context;
    private LinearLayout wheelLayout;

    WheelPopupWindow(Context context) {
        super(context);
        this.context = context;

        // Children, in order: the button bar at 0 and the wheel row at 1, with OK as the bar's
        // child 1. Phone.commitWheel in the tests finds them by these positions.
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);

        LinearLayout buttonLayout = new LinearLayout(context);
        TextView tv_wheel_cancel = createButton(context, android.R.string.cancel, Gravity.LEFT);
        TextView tv_wheel_ok = createButton(context, android.R.string.ok, Gravity.RIGHT);
        // Width 0 with weight 1 splits the bar into equal halves, Cancel left and OK right.
        buttonLayout.addView(tv_wheel_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonLayout.addView(tv_wheel_ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentLayout.addView(buttonLayout);

        wheelLayout = new LinearLayout(context);
        contentLayout.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tv_wheel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs, so a popup or page the callback opens
                // is not covered by this one.
                dismiss();
                onCancel();
            }
        });
        tv_wheel_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCommit();
            }
        });

        setContentView(contentLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back or an outside touch also closes the popup, but calls neither onCancel nor onCommit.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    static TextView createButton(Context context, int textRes, int gravity) {
        TextView button = new TextView(context);
        button.setText(textRes);
        // Size in sp.
        button.setTextSize(16);
        button.setGravity(gravity | Gravity.CENTER_VERTICAL);
        int padding = MiscUtils.dpToPx(12);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Adds a column showing names, opened at index (clamped into the names).
     */
    protected NumberPicker addWheel(String[] names, int index) {
        NumberPicker wheel = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's text field from taking focus and raising
        // the keyboard. Values can then only be scrolled.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setWheelNames(wheel, names, index);
        wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Replaces a column's names. The old names are cleared first, because NumberPicker reads them
     * over the whole value range while the range changes.
     */
    protected static void setWheelNames(NumberPicker wheel, String[] names, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // names must not be empty. A maximum of -1 makes NumberPicker throw.
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        // Set after the range, because setMaxValue recomputes wrapping itself.
        wheel.setWrapSelectorWheel(false);
        // With 151 names, -3 opens at 0 and 200 at 150.
        wheel.setValue(Math.max(0, Math.min(index, names.length - 1)));
    }

    /**
     * "00", "01", ... for count values.
     */
    protected static String[] numberNames(int count) {
        // A count of 0 gives an empty array, which addWheel cannot take.
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = MiscUtils.padTwoDigits(i);
        }
        return names;
    }

    protected abstract void onCommit();

    /**
     * No-op by default. Subclasses that must report a cancel override it.
     */
    protected void onCancel() {
    }
}
