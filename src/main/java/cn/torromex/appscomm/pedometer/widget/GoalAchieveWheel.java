/*
 * Popup built in code: a white vertical layout holding the goal type's icon, a fixed goal-achieved
 * text and an OK button from WheelPopupWindow.createButton. The constructor only builds it;
 * showing it is left to the caller. Clicking OK closes it and then runs listener.onFinish.
 */
package cn.torromex.appscomm.pedometer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * "Goal achieved" popup for one goal type: 0 steps, 1 distance, 2 calories, 3 sleep, 4 sport
 * time. Only its OK button closes it and then calls onFinish, so the page can show the next goal;
 * a dismiss() from the page closes it without calling back.
 */
public class GoalAchieveWheel extends PopupWindow {

    public interface GoalAchieveListener {
        void onFinish();
    }

    /**
     * Indexed by the type argument, so type must be 0 to 4; any other value throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final int[] GOAL_ICONS = {
            R.mipmap.activity_detail_step,
            R.mipmap.activity_detail_distance,
            R.mipmap.activity_detail_calories,
            R.mipmap.activity_detail_sleep,
            R.mipmap.activity_detail_sporttime
    };

    public GoalAchieveWheel(Context context, int type, final GoalAchieveListener listener) {
        super(context);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        int padding = MiscUtils.dpToPx(16);
        // No bottom padding, so the OK button sits on the popup's bottom edge.
        contentLayout.setPadding(padding, padding, padding, 0);

        ImageView iv_goal_achieve_icon = new ImageView(context);
        iv_goal_achieve_icon.setImageResource(GOAL_ICONS[type]);
        contentLayout.addView(iv_goal_achieve_icon);

        TextView tv_goal_achieve_text = new TextView(context);
        tv_goal_achieve_text.setText(R.string.s_activity_goal_achievement);
        tv_goal_achieve_text.setTextSize(18);
        tv_goal_achieve_text.setPadding(0, padding, 0, 0);
        contentLayout.addView(tv_goal_achieve_text);

        TextView tv_goal_achieve_ok = WheelPopupWindow.createButton(context, android.R.string.ok, Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(tv_goal_achieve_ok);
        tv_goal_achieve_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so a popup that onFinish opens does not appear under this one; a
                // null listener throws NullPointerException here.
                dismiss();
                listener.onFinish();
            }
        });

        setContentView(contentLayout);
        // Full width, and only as high as its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
