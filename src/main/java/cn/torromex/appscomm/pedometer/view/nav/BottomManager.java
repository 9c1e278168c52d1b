/*
 * Drives the app's bottom tab bar. init must run first: it looks up the layout and four radio
 * buttons from the given activity, doubles the size of their top icons and makes this object their
 * click listener. A click asks PageManager to open the matching page. As an Observer, update takes
 * a Page value: for a fixed set of setup and connection pages it hides the bar, and for the four
 * main pages it shows the bar, checks that tab and highlights its label.
 */
package cn.torromex.appscomm.pedometer.view.nav;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.goal.GoalUI;
import cn.torromex.appscomm.pedometer.view.ui.pay.PayUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingUI;

import java.util.Observable;
import java.util.Observer;

public class BottomManager implements View.OnClickListener, Observer {
    public static BottomManager getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads; every caller shares this one instance and the views
     * stored by the latest init call.
     */
    private static BottomManager instance = new BottomManager();

    private RadioButton activityButton;
    private RadioButton goalsButton;
    private RadioButton remindersButton;
    private RadioButton settingsButton;
    private RelativeLayout bottomLayout;

    /**
     * These are compile-time constants, which is what lets showTab use them as switch case labels;
     * their values only need to differ from each other.
     */
    private final int activityTab = 0;
    private final int goalTab = 1;
    private final int payTab = 2;
    private final int settingTab = 3;

    /**
     * hide the constructor method to prevent create class by default
     */
    private BottomManager() {
    }

    /**
     * find the bottom bar views
     *
     * @param activity
     */
    public void init(Activity activity) {
        // Stores the views for the other methods to use; until this runs they are null.
        bottomLayout = (RelativeLayout) activity.findViewById(R.id.rl_bottom);
        activityButton = (RadioButton) activity.findViewById(R.id.rb_bottom_activity);
        goalsButton = (RadioButton) activity.findViewById(R.id.rb_bottom_goals);
        remindersButton = (RadioButton) activity.findViewById(R.id.rb_bottom_reminders);
        settingsButton = (RadioButton) activity.findViewById(R.id.rb_bottom_settings);


        // Must come after the lookups above because both calls use the stored buttons.
        resizeIcons();//reset icon size
        bindClickListeners();
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, so each button must already have a top
     * icon. Passing null for the other three sides drops any left, right or bottom drawable.
     */
    private void resizeIcons() {
        if ("ru".equals(AppConfig.language)) {
            activityButton.setTextSize(9);
            goalsButton.setTextSize(9);
            remindersButton.setTextSize(9);
            settingsButton.setTextSize(9);
        }

        Drawable[] activityDrawables = activityButton.getCompoundDrawables();
        // One size, taken from the activity icon and reused for all four: a 24 by 24 minimum gives
        // bounds of 0,0,48,48, so icons of other sizes are stretched to match.
        Rect r = new Rect(0, 0, activityDrawables[1].getMinimumWidth() * 2, activityDrawables[1].getMinimumHeight() * 2);
        activityDrawables[1].setBounds(r);
        activityButton.setCompoundDrawables(null, activityDrawables[1], null, null);

        Drawable[] goalsDrawables = goalsButton.getCompoundDrawables();
        goalsDrawables[1].setBounds(r);
        goalsButton.setCompoundDrawables(null, goalsDrawables[1], null, null);

        if ("ru".equals(AppConfig.language)) {
            goalsButton.setTextSize(9);
        }

        Drawable[] remindersDrawables = remindersButton.getCompoundDrawables();
        remindersDrawables[1].setBounds(r);
        remindersButton.setCompoundDrawables(null, remindersDrawables[1], null, null);

        Drawable[] settingsDrawables = settingsButton.getCompoundDrawables();
        settingsDrawables[1].setBounds(r);
        settingsButton.setCompoundDrawables(null, settingsDrawables[1], null, null);
    }

    private void bindClickListeners() {
        activityButton.setOnClickListener(this);
        goalsButton.setOnClickListener(this);
        remindersButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids outside the four tab buttons do nothing.
        switch (v.getId()) {
            case R.id.rb_bottom_activity:
                Log.i("BottomManager", "运动");
                PageManager.getInstance().openPage(ActivityUI.class);
                break;
            case R.id.rb_bottom_goals:
                Log.i("BottomManager", "目标");
                PageManager.getInstance().openPage(GoalUI.class);
                break;
            case R.id.rb_bottom_reminders:
                Log.i("BottomManager", "支付");
                PageManager.getInstance().openPage(PayUI.class);
                break;
            case R.id.rb_bottom_settings:
                Log.i("BottomManager", "设置");
                PageManager.getInstance().openPage(SettingUI.class);
                break;
        }
    }

    /**
     * Every label is reset to the unselected colour before the chosen one is coloured, so only one
     * label is highlighted whichever tab was selected before.
     */
    private void updateTextColors(RadioButton button) {
        activityButton.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.color_bottom_text_no_select_bg));
        goalsButton.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.color_bottom_text_no_select_bg));
        remindersButton.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.color_bottom_text_no_select_bg));
        settingsButton.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.color_bottom_text_no_select_bg));

        button.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.color_bottom_text_select_bg));
    }

    private void hide() {
        bottomLayout.setVisibility(View.GONE);
    }


    /**
     * The bar is made visible for every value, but a type outside the four tab constants leaves
     * the checked button and the colours as they were.
     */
    private void showTab(int type) {
        bottomLayout.setVisibility(View.VISIBLE);

        LogUtil.logClass(BottomManager.class, "type : " + type, 0);

        switch (type) {
            case activityTab:
                activityButton.setChecked(true);
                updateTextColors(activityButton);
                break;
            case goalTab:
                goalsButton.setChecked(true);
                updateTextColors(goalsButton);
                break;
            case payTab:
                remindersButton.setChecked(true);
                updateTextColors(remindersButton);
                break;
            case settingTab:
                settingsButton.setChecked(true);
                updateTextColors(settingsButton);
                break;
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        // Data that is not a Page is ignored.
        if (null != data && data instanceof Page) {
            switch ((Page) data) {
                case WELCOME:
                case LOGIN:
                case REGISTER:
                case SETTING_CONNECT_BIND_UNBIND:
                case SETTING_CONNECT_OPEN_BLUETOOTH_TIP:
                case SETTING_CONNECT_LIGHT_DEVICE_TIP:
                case SETTING_CONNECT_FIND_DEVICE:
                case SETTING_CONNECT_PAIR:
                case SETTING_CONNECT_PAIR_RESULT:
                case SETTING_DFU_UPDATING:
                case SETTING_DFU_RESULT:
                case SETTING_RESET:
                case SETTING_CAMERA_BACK:
                case SETTING_CAMERA_FRONT:
                case SETTING_CHOOSE_DEVICE:
                case SETTING_STEP_2:
                case SETTING_STEP_2_DEVICE_TIP:
                case SETTING_STEP_2_SUCCESS_TIP:
                case SETTING_STEP:
                case SETTING_RESULT_STEP2:
                    // Hides the bar for welcome, login, register, device connection and pairing,
                    // firmware update, reset, camera and step-setup pages.
                    hide();
                    break;
                // Each main page re-checks its own tab, so the bar stays in step with the page
                // shown even when something other than a button click opened it. A Page not listed
                // in this switch leaves the bar as it is.
                case ACTIVITY:
                    showTab(activityTab);
                    break;
                case GOAL:
                    showTab(goalTab);
                    break;
                case PAY:
                    showTab(payTab);
                    break;
                case SETTING:
                    showTab(settingTab);
                    break;
            }
        }
    }
}
