package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * Single-column wheel over a list of names. OK reports the chosen index; an out-of-range
 * selectedIndex opens at the nearest end of the list.
 */
public class OptionWheel extends WheelPopupWindow {

    public interface WheelCallback {
        void callBack(int index);
    }

    private NumberPicker optionWheel;
    private WheelCallback callback;

    public OptionWheel(Context context, String[] items, int visibleItems, int selectedIndex, WheelCallback callback) {
        super(context);
        this.callback = callback;
        // visibleItems is not used here.
        optionWheel = addWheel(items, selectedIndex);
    }

    /**
     * Reads the live column, so it also works before OK is pressed.
     */
    public int getSelectedIndex() {
        return optionWheel.getValue();
    }

    @Override
    protected void onCommit() {
        // Reports an index into items, never the name.
        callback.callBack(getSelectedIndex());
    }
}
