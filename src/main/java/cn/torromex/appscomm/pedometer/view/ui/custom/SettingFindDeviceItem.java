package cn.torromex.appscomm.pedometer.view.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * One row of the found-watches list: the watch name (setText, "" for an empty row) and a
 * single-choice mark shown while it is the chosen watch (setChecked).
 */
public class SettingFindDeviceItem extends CheckedTextView {

    public SettingFindDeviceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a check mark from the layout, the theme's single-choice indicator is used.
        if (getCheckMarkDrawable() == null) {
            // The indicator is resolved from the context's theme, so it follows the app theme.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorSingle});
            setCheckMarkDrawable(a.getDrawable(0));
            // The TypedArray is recycled once its drawable is read.
            a.recycle();
        }
    }
}
