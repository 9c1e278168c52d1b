/*
 * Keeps one shared title bar in step with whatever screen is showing: it finds the bar's views in
 * an activity, sends their clicks to the UI object held in AppConfig.activeUI, and reshapes the
 * bar whenever an Observable passes it a Page. bindActivity must run before anything else, because
 * every view field and the context stay null until it fills them. On each page change, update
 * resets the bar with hideAll and showTitle, then configure sets each widget's visibility and
 * selectTab restyles the day, week and month tabs. Because the instance is static, each call to
 * bindActivity replaces the views and context that the previous activity supplied.
 */
package cn.torromex.appscomm.pedometer.view.nav;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.db.DailySummary;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.Observable;
import java.util.Observer;

public class TitleBar implements View.OnClickListener, Observer {
    /**
     * Passed to every LogUtil.infoClass call so that log lines from this class are tagged with it.
     */
    private static final Class logClass = TitleBar.class;
    /**
     * Set to the bound activity in bindActivity and kept until the next bind; it supplies the
     * strings and drawables, the share call and the DailySummary lookup.
     */
    private Context context;
    private RelativeLayout titleLayout;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private TextView centerTitle;
    private LinearLayout centerBar;
    private TextView todayText;
    private TextView weekText;
    private TextView monthText;
    private ImageView shareImage;
    private ImageView moreImage;
    private TextView saveText;
    private TextView editText;

    /**
     * Created eagerly, so getInstance never returns null, but its view fields are null until
     * bindActivity is called.
     */
    private static TitleBar instance = new TitleBar();

    /*
     * 单例模式，私有化默认构造函数
     */
    private TitleBar() {

    }

    /**
     * Get TitleBar instance by this method
     *
     * @return TitleBar instance
     */
    public static TitleBar getInstance() {
        return instance;
    }

    /**
     * Each id must exist in the activity's current layout; findViewById returns null for a missing
     * id, and bindClickListeners would then throw a NullPointerException. The context is assigned
     * before the listeners are bound, so selectTab and the share path can use it from the first
     * click onward.
     */
    public void bindActivity(Activity activity) {
        titleLayout = (RelativeLayout) activity.findViewById(R.id.rl_title);
        leftLayout = (RelativeLayout) activity.findViewById(R.id.rl_title_left);
        rightLayout = (RelativeLayout) activity.findViewById(R.id.rl_title_right);
        centerTitle = (TextView) activity.findViewById(R.id.tv_title_center_title);
        centerBar = (LinearLayout) activity.findViewById(R.id.ll_title_center_bar);
        todayText = (TextView) activity.findViewById(R.id.tv_title_today);
        weekText = (TextView) activity.findViewById(R.id.tv_title_week);
        monthText = (TextView) activity.findViewById(R.id.tv_title_month);
        shareImage = (ImageView) activity.findViewById(R.id.iv_title_right_share);
        moreImage = (ImageView) activity.findViewById(R.id.iv_title_right_more);
        saveText = (TextView) activity.findViewById(R.id.tv_title_right_save);
        editText = (TextView) activity.findViewById(R.id.tv_title_right_edit);
        this.context = activity;
        bindClickListeners();
    }

    /**
     * Bind click listeners
     */
    private void bindClickListeners() {
        // One listener, this object, serves every clickable view, and onClick tells them apart by
        // id; titleLayout, rightLayout and centerTitle get no listener.
        leftLayout.setOnClickListener(this);
        todayText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        saveText.setOnClickListener(this);
        editText.setOnClickListener(this);
    }

    /**
     * Every button except share is forwarded to AppConfig.activeUI, which must be set when a
     * click arrives. Share uses the bound context instead.
     */
    @Override
    public void onClick(View v) {
        // Ids not listed here, such as the right container, fall through without any action.
        switch (v.getId()) {
            case R.id.rl_title_left: //返回
                LogUtil.infoClass(logClass, "返回键");
                AppConfig.activeUI.goBack();
                break;
            case R.id.tv_title_today: //天
                LogUtil.infoClass(logClass, "天");
                // The tab is restyled before navigation, so the highlight changes even if goToday
                // does nothing for the current UI.
                selectTab(R.id.tv_title_today);
                AppConfig.activeUI.goToday();
                break;
            case R.id.tv_title_week: //周
                LogUtil.infoClass(logClass, "周");
                selectTab(R.id.tv_title_week);
                AppConfig.activeUI.goWeek();
                break;
            case R.id.tv_title_month: //月
                LogUtil.infoClass(logClass, "月");
                selectTab(R.id.tv_title_month);
                AppConfig.activeUI.goMonth();
                break;
            case R.id.iv_title_right_share: //分享
                LogUtil.infoClass(logClass, "分享");
                MiscUtils.shareWatchImage(context);
                break;
            case R.id.iv_title_right_more: //更多
                LogUtil.infoClass(logClass, "更多");
                AppConfig.activeUI.goMore();
                break;
            case R.id.tv_title_right_save: //保存
                LogUtil.infoClass(logClass, "保存");
                // Both text views are handed over so that the active UI can swap which of save and
                // edit is shown once the save completes.
                AppConfig.activeUI.goSave(saveText, editText);
                break;
            case R.id.tv_title_right_edit: //编辑
                LogUtil.infoClass(logClass, "编辑");
                AppConfig.activeUI.goEdit(saveText, editText);
                break;
        }
    }

    /**
     * GONE removes the whole bar from layout, so content below it moves up rather than leaving a
     * blank strip.
     */
    private void hideTitle() {
        titleLayout.setVisibility(View.GONE);
    }

    private void showTitle() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    public void setSaveVisible(boolean saveVisible) {
        // Uses GONE, so the right side closes the gap; setRightVisibility uses INVISIBLE instead.
        saveText.setVisibility(saveVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE keeps each hidden widget's space, so the visible ones stay in place; for example,
     * (false, true, false, true) leaves edit and more where they were, with blank slots where save
     * and share sit.
     */
    public void setRightVisibility(boolean isSave, boolean isEdit, boolean isShare, boolean isMore) {
        saveText.setVisibility(isSave ? View.VISIBLE : View.INVISIBLE);
        editText.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        shareImage.setVisibility(isShare ? View.VISIBLE : View.INVISIBLE);
        moreImage.setVisibility(isMore ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Null or empty text is ignored and the previous title stays. configure, by contrast, hides
     * the title when given empty text.
     */
    public void setCenterText(String text) {
        if (!TextUtils.isEmpty(text)) {
            centerTitle.setText(text);
        }
    }

    /**
     * Leaves titleLayout, rightLayout and the tab backgrounds untouched, so update must call
     * showTitle itself and selectTab has to restore the tab highlight.
     */
    private void hideAll() {
        leftLayout.setVisibility(View.GONE);
        centerBar.setVisibility(View.GONE);
        centerTitle.setVisibility(View.GONE);
        saveText.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        shareImage.setVisibility(View.GONE);
        moreImage.setVisibility(View.GONE);
    }

    private void selectTab(int id) {
        // All three tabs are first reset to their unselected drawables, so at most one stays
        // highlighted; an id other than the three tab ids leaves all of them unselected.
        todayText.setBackground(context.getResources().getDrawable(R.drawable.bar_title_center_bar_day_no_selector));
        weekText.setBackground(context.getResources().getDrawable(R.drawable.bar_title_center_bar_week_no_selector));
        monthText.setBackground(context.getResources().getDrawable(R.drawable.bar_title_center_bar_month_no_selector));
        switch (id) {
            case R.id.tv_title_today:
                todayText.setBackground(context.getResources().getDrawable(R.drawable.bar_title_center_bar_day_selector));
                break;
            case R.id.tv_title_week:
                weekText.setBackground(context.getResources().getDrawable(R.drawable.bar_title_center_bar_week_selector));
                break;
            case R.id.tv_title_month:
                monthText.setBackground(context.getResources().getDrawable(R.drawable.bar_title_center_bar_month_selector));
                break;
        }
    }

    /**
     * Argument order is back area, title text, save, edit, tab bar, share, more. For example,
     * (true, "", false, false, true, true, false) shows the back area, the tab bar and share, and
     * hides the title, save, edit and more.
     */
    private void configure(boolean isLeft, String text, boolean isSave, boolean isEdit, boolean isCenterBar, boolean isShare, boolean isMore) {
        leftLayout.setVisibility(isLeft ? View.VISIBLE : View.GONE);
        // An empty title hides the text view rather than showing a blank label; the tab pages rely
        // on this, since they pass "" so the tab bar takes the centre.
        if (!TextUtils.isEmpty(text)) {
            LogUtil.infoClass(logClass, "text : " + text);
            centerTitle.setVisibility(View.VISIBLE);
            centerTitle.setText(text);
        } else {
            centerTitle.setVisibility(View.GONE);
        }
        saveText.setVisibility(isSave ? View.VISIBLE : View.GONE);
        editText.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        centerBar.setVisibility(isCenterBar ? View.VISIBLE : View.GONE);
        shareImage.setVisibility(isShare ? View.VISIBLE : View.GONE);
        moreImage.setVisibility(isMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Anything that is not a Page, null included, is ignored and the bar keeps its current
        // state.
        if (data != null && data instanceof Page) {
            // Resetting first means no widget from the previous page carries over; only what
            // configure turns back on is shown.
            hideAll();
            showTitle();
            // A Page value that no case lists leaves a visible bar with every child hidden.
            switch ((Page) data) {
                case WELCOME:
                case ACTIVITY:
                    // The whole bar is hidden for these pages; hideAll has already hidden its
                    // children.
                    hideTitle();
                    break;
                case LOGIN:
                    configure(true, context.getString(R.string.s_title_login), false, false, false, false, false);
                    break;
                case LOGIN_FORGOT_PASSWORD:
                    configure(true, context.getString(R.string.s_title_login_forgot_password), false, false, false, false, false);
                    break;
                case REGISTER:
                    configure(true, context.getString(R.string.s_title_register), false, false, false, false, false);
                    break;
                case ACTIVITY_DETAIL_STEP_DAY:
                case ACTIVITY_DETAIL_DISTANCE_DAY:
                case ACTIVITY_DETAIL_SPORTTIME_DAY:
                case ACTIVITY_DETAIL_CALORIES_DAY:
                case ACTIVITY_DETAIL_HEART_RATE_DAY:
                    // Day detail pages show back, the tab bar and share, with no title text, and
                    // the today tab is highlighted to match.
                    configure(true, "", false, false, true, true, false);
                    selectTab(R.id.tv_title_today);
                    break;
                case ACTIVITY_DETAIL_SLEEP_DAY:
                    // Sleep by day differs from the other day pages only in also showing the more
                    // button.
                    configure(true, "", false, false, true, true, true);
                    selectTab(R.id.tv_title_today);

                    break;

                case ACTIVITY_DETAIL_START_SLEEP:
                    configure(true, context.getString(R.string.s_title_sleep), false, false, false, false, false);
                    break;

                case ACTIVITY_DETAIL_ADD_SLEEP:
                    configure(true, context.getString(R.string.s_title_sleep_add), true, false, false, false, false);
                    break;


                case ACTIVITY_DETAIL_STEP_WEEK:
                case ACTIVITY_DETAIL_DISTANCE_WEEK:
                case ACTIVITY_DETAIL_SPORTTIME_WEEK:
                case ACTIVITY_DETAIL_CALORIES_WEEK:
                case ACTIVITY_DETAIL_HEART_RATE_WEEK:
                case ACTIVITY_DETAIL_SLEEP_WEEK:
                    // Week and month pages use the same layout as the day pages; only the
                    // highlighted tab differs.
                    configure(true, "", false, false, true, true, false);
                    selectTab(R.id.tv_title_week);
                    break;
                case ACTIVITY_DETAIL_STEP_MONTH:
                case ACTIVITY_DETAIL_DISTANCE_MONTH:
                case ACTIVITY_DETAIL_SPORTTIME_MONTH:
                case ACTIVITY_DETAIL_CALORIES_MONTH:
                case ACTIVITY_DETAIL_HEART_RATE_MONTH:
                case ACTIVITY_DETAIL_SLEEP_MONTH:
                    configure(true, "", false, false, true, true, false);
                    selectTab(R.id.tv_title_month);
                    break;
                case GOAL:
                    // Goal and the main settings page show no back area.
                    configure(false, context.getString(R.string.s_title_goal), false, false, false, false, false);
                    break;
                case PAY:
                    // Because configure never touches titleLayout, the PAY page ends with the
                    // whole bar GONE even though its children are set up as for REMINDER.
                    hideTitle();
                    // no break: continues into the reminder title setup
                case REMINDER:
                    // A database query runs on every REMINDER or PAY page change. With count 0,
                    // save is shown and edit hidden; with count 3, edit is shown and save hidden,
                    // so exactly one of the two is visible.
                    int count = new DailySummary(context).getReminderCount();
                    configure(true, context.getString(R.string.s_title_reminder), count == 0, count != 0, false, false, false);
                    break;
                case REMINDER_ADD_CHG:
                    // Adding or changing a reminder always offers save, whatever the stored count.
                    configure(true, context.getString(R.string.s_title_reminder), true, false, false, false, false);
                    break;
                case SETTING:
                    configure(false, context.getString(R.string.s_title_setting), false, false, false, false, false);
                    break;
                case SETTING_DFU_UPDATING:
                    configure(false, context.getString(R.string.s_setting_dfu_set_up), false, false, false, false, false);
                    break;
                case SETTING_DFU_RESULT:
                    configure(false, context.getString(R.string.s_setting_dfu_set_up), false, false, false, false, false);
                    break;

                case SETTING_MY_PROFILE:
                    // Pages where the user edits values show save next to the back area.
                    configure(true, context.getString(R.string.s_title_my_profile), true, false, false, false, false);
                    break;

                case SETTING_MY_PROFILE_NEW_PASSWORD:
                    configure(true, context.getString(R.string.s_title_new_password), true, false, false, false, false);
                    break;

                case SETTING_HEART_RATE:
                    configure(true, context.getString(R.string.s_title_heart_rate), true, false, false, false, false);
                    break;
                case SETTING_NOTIFICATIONS:
                    configure(true, context.getString(R.string.s_title_notifications), false, false, false, false, false);
                    break;
                case SETTING_WATCH_FACES:
                    configure(true, context.getString(R.string.s_title_watch_faces), false, false, false, false, false);
                    break;
                case SETTING_CAMERA_FRONT:
                case SETTING_CAMERA_BACK:
                    configure(true, context.getString(R.string.s_setting_camera), false, false, false, false, false);
                    break;
                case SETTING_ADVANCED_SETTINGS:
                    configure(true, context.getString(R.string.s_title_advance_settings), false, false, false, false, false);
                    break;
                case SETTING_ADVANCED_SETTINGS_INACTIVITY_ALERT:
                    configure(true, context.getString(R.string.s_title_inactivity_alert), true, false, false, false, false);
                    break;
                case SETTING_ADVANCED_SETTINGS_PRESET_SLEEP:
                    configure(true, context.getString(R.string.s_title_reset_sleep), true, false, false, false, false);
                    break;
                case SETTING_ADVANCED_SETTINGS_CALORIES_TYPE:
                    configure(true, context.getString(R.string
                            .s_title_calories_type), true, false, false, false, false);
                    break;
                case SETTING_CONNECT_BIND_UNBIND:
                    // The stored value is cast to String, so it must have been saved as a String
                    // or this line throws ClassCastException. TextUtils.isEmpty treats a null
                    // result as empty.
                    String watchId = (String) SharedPrefs.get("watch_ID", 1);

                    // With no stored watch id the title reads as watch selection, and with one
                    // present it reads as set up.
                    configure(true, TextUtils.isEmpty(watchId) ? context.getString(R.string
                            .s_title_watch_selection) : context.getString(R.string
                            .s_title_set_up), false, false, false, false, false);
                    break;
                case SETTING_CONNECT_START_TIP:
                case SETTING_CHOOSE_DEVICE:
                    configure(true, context.getString(R.string.s_title_watch_selection), false, false, false, false, false);
                    break;
                case SETTING_CONNECT_SETUP_TIP:
                case SETTING_CONNECT_OPEN_BLUETOOTH_TIP:
                case SETTING_CONNECT_LIGHT_DEVICE_TIP:
                case SETTING_CONNECT_FIND_DEVICE:
                case SETTING_CONNECT_PAIR:
                case SETTING_STEP:
                case SETTING_STEP_2:
                case SETTING_STEP_2_DEVICE_TIP:
                case SETTING_STEP_2_SUCCESS_TIP:
                case SETTING_RESULT_STEP2:
                    // Every step of the connect and setup flow shares one title, with only the
                    // back area shown.
                    configure(true, context.getString(R.string.s_title_set_up), false, false, false, false, false);
                    break;

                case SETTING_CONNECT_PAIR_RESULT:
                    configure(true, context.getString(R.string.s_title_set_up), false, false, false, false, false);
                    break;
                case SETTING_RESET:
                    configure(true, context.getString(R.string.s_title_reset), false, false, false, false, false);
                    break;
                case SETTING_HELP:
                    configure(true, context.getString(R.string.s_setting_help), false, false, false, false, false);
                    break;
                case SETTING_ABOUT_US:
                    configure(true, context.getString(R.string.s_setting_about_us), false, false, false, false, false);
                    break;

            }
        }
    }
}
