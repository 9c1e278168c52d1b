/*
 * Builds the popup's content in code, with no layout file: a white vertical column of three
 * full-width text rows made by WheelPopupWindow.createButton, shown full width at its natural
 * height. Clicking an item does not close the popup here; only a touch outside or Back closes it
 * by itself.
 */
package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;

/**
 * Bottom menu of the sleep day page: start sleep, add sleep and cancel. Each item carries its
 * R.id, and every click goes to the page's listener, which tells them apart by id.
 */
public class MorePopupWindow extends PopupWindow {

    public MorePopupWindow(Context context, View.OnClickListener listener) {
        super(context);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        // The rows stack in call order, so start sleep sits on top and cancel at the bottom.
        addItem(contentLayout, R.id.tv_activity_detail_start_sleep, R.string.s_activity_detail_start_sleep, listener);
        addItem(contentLayout, R.id.tv_activity_detail_add_sleep, R.string.s_title_sleep_add, listener);
        addItem(contentLayout, R.id.tv_activity_detail_cancel, android.R.string.cancel, listener);

        setContentView(contentLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable must be set for the outside touches allowed below to close the
        // popup; a transparent one keeps the white layout as the only visible surface.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * The id set here is the only thing that tells the shared listener which item was clicked, so
     * each call must pass a distinct id.
     */
    private void addItem(LinearLayout contentLayout, int id, int textRes, View.OnClickListener listener) {
        TextView item = WheelPopupWindow.createButton(contentLayout.getContext(), textRes, Gravity.CENTER_HORIZONTAL);
        item.setId(id);
        item.setOnClickListener(listener);
        contentLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
