/*
 * An abstract Android page that shows one activity metric for a day, week or month, as a total, a
 * goal percentage and a chart. The fields calendar, dateType and sportType are shared state. The
 * arrows and the date wheel move calendar, relabel the date bar, then call the loader that matches
 * sportType and dateType. Each loader fills the string arrays, either from the local databases or
 * from a DataResetService download when nothing is stored and the date has not been downloaded
 * yet. It then computes the maximum and total and posts message 5, 6 or 7 to handler, which draws
 * detailChart. init must run before setListener, and calendar must be set before any date-view or
 * loader method runs.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.DataResetService;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.account.SyncDateStore;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.contact.SportCacheData;
import cn.torromex.appscomm.pedometer.contact.SportRecord;
import cn.torromex.appscomm.pedometer.device.SportDataSummary;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailHeartRateDataChart;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;
import cn.torromex.appscomm.pedometer.widget.BirthdayWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * detailChart, detailHeartRateDataChart, dateType, sportType and usually calendar are never
 * assigned in this class. A subclass must set them before the handler receives messages or the
 * date-view methods run. context, middle, bundle, findViewById and the sport, cache, sleep and
 * heart-rate databases are inherited from BaseUI.
 */
public abstract class ActivitySportDetailUI extends BaseUI {

    /**
     * Passed as the class argument to every LogUtil.infoClass call here.
     */
    protected static final Class TAG = ActivitySportDetailUI.class;

    protected RelativeLayout rl_activity_detail;                                           // 主体内容布局

    protected LinearLayout ll_activity_detail_date_pre;                              // 向前一天
    protected TextView tv_activity_detail_date_type;                                       // 日期类型，例如“日、周、月”
    protected TextView tv_activity_detail_date_text;                                    // 日期内容
    protected LinearLayout ll_activity_detail_date_next;                               // 向后一天
    protected LinearLayout ll_activity_detail_date_icon;                          // 日期图标

    protected RelativeLayout rl_activity_detail_sport_data_view;                           // 运动数据总览视图
    protected ImageView iv_activity_detail_sport_type_icon;                                // 运动数据图标（步，时，卡）
    protected TextView tv_activity_detail_sport_total_value;                            // 运动数据总数
    protected TextView tv_activity_detail_sport_type_text;                              // 运动数据文字,例如“步，里，卡”
    protected TextView tv_activity_detail_sport_goal;                                   // 运动数据总目标百分比
    protected TextView tv_activity_detail_goal_text;                                    // 目标文字

    protected ActivityDetailHeartRateDataChart detailHeartRateDataChart;                 // 心率的趋势绘制图
    /**
     * Average heart rate for the day; message 4 writes it into the total text view, and
     * initSportDatas resets it to 0.
     */
    protected int heartRateDayAvg;
    protected ActivityDetailSportDataChart detailChart;                                    // 运动数据的绘制图
    private LinearLayout csdy_sleep;                                                   // 睡眠数据面板

    /**
     * The three arrays hold numbers as strings; every consumer parses them with Integer.parseInt,
     * so each slot must hold a decimal integer, never null, before getMaxAndTotalSportValue or a
     * merge runs.
     */
    protected String[] sportDatasDay = new String[24];                                     // 运动数据日数据集,0--23，24个数组
    protected String[] sportDatasWeek = new String[7];                                     // 运动数据周数据集,7个数组
    protected String[] sportDatasMonth = new String[31];                                // 运动数据月数据集

    /**
     * Compared against the ActivityDetailSportDataChart DATE_TYPE_* constants in every branch;
     * with a value matching none of them, no loader or date label reacts.
     */
    protected int dateType;                                                                // 当前日期类型，0:日 ; 1:周; 2:月
    /**
     * Largest single slot of the data set last summed by getMaxAndTotalSportValue; it is handed to
     * detailChart.setData together with that set.
     */
    protected int dayMax;                                                                // 当前最大值
    protected int totalSportValue;                                                        // 运动总数值
    /**
     * Besides the values in the trailing comment, the branches also test SPORT_TYPE_HEART_RATE and
     * SPORT_TYPE_SLEEP, which pick the heart-rate and sleep loaders.
     */
    protected int sportType;                                                            // 当前运动类型, 0:步 1:公里 2:卡路里

    /**
     * The date being shown. Navigation mutates this one object in place, and goWeek/goMonth pass
     * it on to the next page.
     */
    protected Calendar calendar;                                                        // 日历对象
    /**
     * Kept so that a second tap on the date icon dismisses the previous picker before a new one is
     * shown.
     */
    private BirthdayWheel dayWheel;                                                     // 日期选择框

    public ActivitySportDetailUI(Context context) {
        super(context);
    }

    public void setDayMax(int dayMax) {
        this.dayMax = dayMax;
    }

    public void setTotalSportValue(int totalSportValue) {
        this.totalSportValue = totalSportValue;
    }

    public void setSportDatasDay(String[] sportDatasDay) {
        this.sportDatasDay = sportDatasDay;
    }

    public void setSportDatasWeek(String[] sportDatasWeek) {
        this.sportDatasWeek = sportDatasWeek;
    }

    public void setSportDatasMonth(String[] sportDatasMonth) {
        this.sportDatasMonth = sportDatasMonth;
    }

    @Override
    public Page getID() {
        return null;
    }

    /**
     * Resets every slot to "0" so that the later Integer.parseInt merges start from zero. It also
     * clears the shared heart-rate list; each loader calls it first.
     */
    public void initSportDatas() {
        for (int i = 0; i < sportDatasMonth.length; i++) {
            sportDatasMonth[i] = "0";
        }
        for (int i = 0; i < sportDatasWeek.length; i++) {
            sportDatasWeek[i] = "0";
        }
        for (int i = 0; i < sportDatasDay.length; i++) {
            sportDatasDay[i] = "0";
        }
        dayMax = 0;
        totalSportValue = 0;
        heartRateDayAvg = 0;
        // Only the field list is cleared; getHeartRateWeekMonthByDB reads into its own local list
        // of the same name.
        heartRateDatas.clear();
    }

    @Override
    public void init() {

        // Inflates the page body into middle; the findViewById calls that follow are expected to
        // look up ids inside this layout.
        middle = ( ViewGroup ) View.inflate(context, R.layout.ui_activity_detail, null);
        ll_activity_detail_date_pre = ( LinearLayout ) findViewById(R.id.ll_activity_detail_date_pre);
        tv_activity_detail_date_type = ( TextView ) findViewById(R.id.tv_activity_detail_date_type);
        tv_activity_detail_date_text = ( TextView ) findViewById(R.id.tv_activity_detail_date_text);
        ll_activity_detail_date_next = ( LinearLayout ) findViewById(R.id.ll_activity_detail_date_next);
        ll_activity_detail_date_icon = ( LinearLayout ) findViewById(R.id.ll_activity_detail_date_icon);

        rl_activity_detail_sport_data_view = ( RelativeLayout ) findViewById(R.id.rl_activity_detail_sport_data_view);
        iv_activity_detail_sport_type_icon = ( ImageView ) findViewById(R.id.iv_activity_detail_sport_type_icon);
        tv_activity_detail_sport_total_value = ( TextView ) findViewById(R.id.tv_activity_detail_sport_total_value);
        tv_activity_detail_sport_type_text = ( TextView ) findViewById(R.id.tv_activity_detail_sport_type_text);
        tv_activity_detail_sport_goal = ( TextView ) findViewById(R.id.tv_activity_detail_sport_goal);

        rl_activity_detail = ( RelativeLayout ) findViewById(R.id.rl_activity_detail);
        csdy_sleep = ( LinearLayout ) findViewById(R.id.csdy_sleep);
        // The sleep panel starts hidden; nothing in this class shows it again.
        csdy_sleep.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {

        // All three listeners are this page, so onClick dispatches on the view id.
        ll_activity_detail_date_pre.setOnClickListener(this);       // 向前一天
        ll_activity_detail_date_next.setOnClickListener(this);      // 向后一天
        ll_activity_detail_date_icon.setOnClickListener(this);      // 图标日期
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three date controls fall through and are ignored.
        switch (view.getId()) {
            case R.id.ll_activity_detail_date_pre:        // 向前一天
                onClickDatePre();
                break;
            case R.id.ll_activity_detail_date_icon:       // 图标日期
                showDateWheel();
                break;
            case R.id.ll_activity_detail_date_next:       // 向后一天
                onClickDataNext();
                break;
        }
    }

    @Override
    public void goWeek() {
        // Clearing first leaves only the current calendar under the "calendar" key for the next
        // page; when bundle is null nothing is passed.
        if (bundle != null) {
            bundle.clear();
            bundle.putSerializable("calendar", calendar);
        }
    }

    @Override
    public void goMonth() {
        if (bundle != null) {
            bundle.clear();
            bundle.putSerializable("calendar", calendar);
        }
    }

    // 返回上一个界面
    @Override
    public void goBack() {
        // Back always returns to ActivityUI, whatever page opened this one.
        PageManager.getInstance().openPage(ActivityUI.class);
    }

    /**
     * Sums the set into totalSportValue and keeps its largest slot in dayMax. Example:
     * {"3","0","7"} gives total 10 and max 7. A null array leaves both at 0, while a non-numeric
     * slot makes Integer.parseInt throw NumberFormatException.
     */
    public void getMaxAndTotalSportValue(String[] sportDatas) {
        dayMax = 0;
        totalSportValue = 0;
        if (sportDatas != null) {
            for (String value : sportDatas) {
                // Each value is added to an int total, so large sums wrap around instead of
                // failing.
                int sport = Integer.parseInt(value);
                totalSportValue = totalSportValue + sport;
                if (dayMax < sport) {
                    dayMax = sport;
                }
            }
        }
    }

    /**
     * 设置日期界面
     */
    protected void setDateView() {
        // Dispatches on dateType to the label setter for that period.
        if (dateType == ActivityDetailSportDataChart.DATE_TYPE_DAY) {
            setDayView();
        } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
            setWeekView();
        } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
            setMonthView();
        }
    }

    final void setDayView() {
        LogUtil.infoClass(TAG, "year : " + calendar.get(Calendar.YEAR) + " month : " + calendar.get(Calendar.MONTH) + " day : " + calendar.get(Calendar.DAY_OF_MONTH));
        // Compares year, month and day of month separately with the current time, so the time of
        // day in calendar does not matter.
        if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            tv_activity_detail_date_type.setText(context.getString(R.string.s_activity_today));
            // Today shows the "today" label with date format 0. Any other day shows its weekday
            // name with format 1.
            MiscUtils.setLocalizedDate(tv_activity_detail_date_text, calendar.getTime(), 0);
        } else {
            tv_activity_detail_date_type.setText(MiscUtils.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            MiscUtils.setLocalizedDate(tv_activity_detail_date_text, calendar.getTime(), 1);
        }
    }


    /**
     * 设置周界面
     */
    protected void setWeekView() {
        long start = MiscUtils.getWeekStartMillis(calendar.getTime());
        long end = MiscUtils.getWeekEndMillis(calendar.getTime());
        // The month name and, below, the year both come from the week's end, so a week that
        // crosses into a new year is labelled with the later year.
        String monthName = MiscUtils.formatTimestampByType(end, 12);

        Calendar tempC = ( Calendar ) calendar.clone();
        tempC.setTimeInMillis(end);
        // A clone is used so that moving to the week's end does not change the shared calendar.
        int year = tempC.get(Calendar.YEAR);

        // The label is built as "<start day>-<end day> <month> <year>", with both days formatted
        // by MiscUtils type 7.
        String date = MiscUtils.formatTimestampByType(start, 7) + "-" + MiscUtils.formatTimestampByType(end, 7) + " " + monthName + " " + year;
        tv_activity_detail_date_type.setText(context.getString(R.string.s_activity_detail_week));
        tv_activity_detail_date_text.setText(date);
    }

    /**
     * 设置月界面
     */
    protected void setMonthView() {
        tv_activity_detail_date_type.setText(context.getString(R.string.s_activity_detail_month));
        // The month label is the shared calendar formatted with MiscUtils type 13, with no day
        // part.
        tv_activity_detail_date_text.setText(MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 13));
    }

    // 设置总运动数值及目标完成率
    final void setTotalSportData() {
        // 运动数据，目标完成率
        String totalText = "";
        // Fills the total and goal-percentage text views from totalSportValue, using the goal
        // stored in SharedPrefs for the current sportType. Any other sportType leaves both texts
        // empty and the ratio 0.
        String goalText = "";
        float goalRatio = 0;
        switch (sportType) {
            case ActivityDetailSportDataChart.SPORT_TYPE_STEP:
                totalText = "" + totalSportValue;
                int goalStep = ( int ) SharedPrefs.get("goal_step", 2);
                // The ratio is truncated to two decimals by scaling by 10000, casting to int and
                // dividing by 100f. Example: 5000 steps against a goal of 8000 gives 0.625, then
                // 6250, then 62.5, shown as "62.5%".
                goalRatio = ( (int) ((( float ) totalSportValue / goalStep) * 10000)) / 100f;
                break;
            case ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE:
                // The int is divided by 10 with integer division before the float division by 100,
                // so 12345 becomes 1234 and then 12.34; the final digit is dropped.
                totalText = "" + totalSportValue / 10 / 100f;
                int goalDistance = ( int ) SharedPrefs.get("goal_distance", 2);
                // (totalSportValue * 10) / goalDistance is an integer division, so the quotient is
                // truncated before it becomes a float.
                goalRatio = (totalSportValue * 10) / goalDistance / 100f;
                // When the "unit" preference is 0, both the text and the ratio are recomputed from
                // metersToMiles of the raw total, and the ratio uses the same two-decimal
                // truncation as for steps.
                if (( int ) SharedPrefs.get("unit", 2) == 0) {
                    // 英里
                    float totalValueM = MiscUtils.metersToMiles(totalSportValue);
                    totalText = "" + totalValueM;
                    goalRatio = (( int ) (((totalValueM) / goalDistance) * 10000)) / 100f;
                }
                break;
            case ActivityDetailSportDataChart.SPORT_TYPE_CALORIES:
                totalText = "" + totalSportValue / 10 / 100f;
                int goalCal = ( int ) SharedPrefs.get("goal_calories", 2);
                // Calories use the same integer-division formula as distance, and no unit
                // conversion is applied.
                goalRatio = (totalSportValue * 10) / goalCal / 100f;
                break;
            case ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME:
                totalText = "" + totalSportValue;
                int goalSportTime = ( int ) SharedPrefs.get("goal_sporttime", 2);
                goalRatio = ( (int) ((( float ) totalSportValue / goalSportTime) * 10000)) / 100f;
                break;
        }

        // A ratio above 100 is shown as "100%", so exceeding the goal never shows more than that.
        if (goalRatio > 100) goalText = "100%";
        else goalText = goalRatio + "%";

        // 设置总运动数值目标
        tv_activity_detail_sport_total_value.setText(totalText);
        tv_activity_detail_sport_goal.setText(goalText);
    }


    protected void onClickDatePre() {
        // Falls back to the app-wide calendar from GlobalApp when no date was set. That object is
        // then mutated directly by the steps below.
        if (calendar == null) {
            calendar = GlobalApp.getInstance().getCalendar();
        }

        switch (dateType) {
            case ActivityDetailSportDataChart.DATE_TYPE_DAY: // 日界面
                // Steps back one day, one week or one month. Going back is never refused, unlike
                // going forward.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                setDateView();
                if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateDayByDB();
                else getSportDayByDB();
                break;
            case ActivityDetailSportDataChart.DATE_TYPE_WEEK: // 周界面
                // Adding to WEEK_OF_MONTH moves the date by seven days; the field name does not
                // limit the move to the current month.
                calendar.add(Calendar.WEEK_OF_MONTH, -1);
                setWeekView();
                // Sleep and heart rate have their own week/month loaders; every other sportType
                // uses the sport loader.
                if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_SLEEP) getSleepWeekMonthByDB();
                else if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateWeekMonthByDB();
                else getSportWeekMonthByDB();
                break;
            case ActivityDetailSportDataChart.DATE_TYPE_MONTH: // 月界面
                calendar.add(Calendar.MONTH, -1);
                setMonthView();
                if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_SLEEP) getSleepWeekMonthByDB();
                else if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateWeekMonthByDB();
                else getSportWeekMonthByDB();
                break;
        }
    }

    protected void onClickDataNext() {
        if (this.calendar == null) {
            this.calendar = GlobalApp.getInstance().getCalendar();
        }
        LogUtil.infoClass(TAG, "下一个日期,月份:" + calendar.get(Calendar.MONTH));
        // The clone lets the next period be tested before the shared calendar is moved, so a
        // refused move leaves the page unchanged.
        Calendar nextCalendar = ( Calendar ) calendar.clone();

        // 比较时间
        long nowTime = Calendar.getInstance().getTimeInMillis();

        switch (dateType) {
            case ActivityDetailSportDataChart.DATE_TYPE_DAY: // 日界面
                nextCalendar.add(Calendar.DAY_OF_YEAR, 1);
                // The day case asks MiscUtils whether the shown day's day-of-month plus one, with
                // a 1-based month, is on or before today. Only then does it advance and reload.
                if (MiscUtils.isDateOnOrBeforeToday(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), (calendar.get(Calendar.DAY_OF_MONTH) + 1))) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    setDateView();
                    if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateDayByDB();
                    else getSportDayByDB();
                } else {
                    // 没有更多数据
                    Toast.makeText(context, context.getString(R.string.s_activity_no_more_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case ActivityDetailSportDataChart.DATE_TYPE_WEEK: // 周界面
                nextCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                // Boundaries of the week that contains the candidate next date.
                long start = MiscUtils.getWeekStartMillis(nextCalendar.getTime());
                long end = MiscUtils.getWeekEndMillis(nextCalendar.getTime());
                // The next week is allowed once it has started. If it has not reached its end yet,
                // it is the current week, so calendar jumps to now rather than to a date seven
                // days ahead. Otherwise calendar moves by one week.
                if (nowTime >= start) {
                    if (end > nowTime) {
                        calendar.setTimeInMillis(nowTime);
                    } else {
                        calendar.add(Calendar.WEEK_OF_MONTH, 1);
                    }
                    setWeekView();
                    if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_SLEEP) getSleepWeekMonthByDB();
                    else if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateWeekMonthByDB();
                    else getSportWeekMonthByDB();
                } else {
                    Toast.makeText(context, context.getString(R.string.s_activity_no_more_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case ActivityDetailSportDataChart.DATE_TYPE_MONTH: // 月界面
                nextCalendar.add(Calendar.MONTH, 1);
                // "now" is read from a new Calendar, so the comparison uses the device clock and
                // the default time zone.
                int yearNow = Calendar.getInstance().get(Calendar.YEAR);
                int monthNow = Calendar.getInstance().get(Calendar.MONTH);
                int year = nextCalendar.get(Calendar.YEAR);
                int month = nextCalendar.get(Calendar.MONTH);

                // Moving forward is refused only when the next month lies after the current month.
                if (yearNow > year || (yearNow == year && monthNow >= month)) {
                    // When the next month is the current month but the same day-of-month is still
                    // ahead, calendar is set to now so that the shown date never passes today.
                    if (nextCalendar.getTimeInMillis() > nowTime) {
                        calendar.setTimeInMillis(nowTime);
                    } else {
                        calendar.add(Calendar.MONTH, 1);
                    }
                    setMonthView();
                    if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_SLEEP) getSleepWeekMonthByDB();
                    else if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateWeekMonthByDB();
                    else getSportWeekMonthByDB();
                } else {
                    Toast.makeText(context, context.getString(R.string.s_activity_no_more_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }

    protected void netDownloadSportDay() {
    }

    private void showDateWheel() {
        // Dismisses any picker still open before creating a new one.
        if (dayWheel != null) {
            dayWheel.dismiss();
            dayWheel = null;
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // The wheel takes the year as an offset from 1900 and the day as 0-based; the callback
        // below reverses both shifts.
        int year = calendar.get(Calendar.YEAR) - 1900;
        int month = calendar.get(Calendar.MONTH);
        // Example: the 15th is passed as index 14.
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        // Creates the picker for the shown date; the callback moves calendar to the chosen day and
        // reloads the current view.
        dayWheel = new BirthdayWheel(context, year, month, day, 8, new BirthdayWheel.BirthdayCallback() {
            @Override
            public void callBack(int year, int month, int day) {
                LogUtil.infoClass(TAG, "year : " + year + " month : " + month + " day : " + day);
                // A date after today is refused with the "no more data" toast, and calendar is
                // left unchanged.
                if (MiscUtils.isDateOnOrBeforeToday((year + 1900), (month + 1), (day + 1))) {
                    // Only year, month and day are set; the time-of-day fields of calendar keep
                    // their previous values. Day index 14 becomes the 15th.
                    calendar.set((year + 1900), month, day + 1);
                    switch (dateType) {
                        case ActivityDetailSportDataChart.DATE_TYPE_DAY: // 日界面
                            setDateView();
                            if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateDayByDB();
                            else getSportDayByDB();
                            break;
                        case ActivityDetailSportDataChart.DATE_TYPE_WEEK: // 周界面
                            setWeekView();
                            if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_SLEEP) getSleepWeekMonthByDB();
                            else if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateWeekMonthByDB();
                            else getSportWeekMonthByDB();
                            break;
                        case ActivityDetailSportDataChart.DATE_TYPE_MONTH: // 月界面
                            setMonthView();
                            if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_SLEEP) getSleepWeekMonthByDB();
                            else if (sportType == ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE) getHeartRateWeekMonthByDB();
                            else getSportWeekMonthByDB();
                            break;
                    }
                } else {
                    // 没有更多数据
                    Toast.makeText(context, context.getString(R.string.s_activity_no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Anchored at the bottom centre of the page manager's content layout.
        dayWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 获取运动类型和时间类型
    private String getSportTypeAndDayType() {
        // Builds "<sport prefix>&<period suffix>", for example "STEPS/&/7d" for steps by week.
        // Callers split on "&". Heart rate and sleep match no prefix case, so the first part is
        // then empty.
        String sportType = "";
        String dayType = "";
        switch (this.sportType) {
            case ActivityDetailSportDataChart.SPORT_TYPE_STEP:
                sportType = "STEPS/";
                break;
            case ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE:
                sportType = "DISTANCE/";
                break;
            case ActivityDetailSportDataChart.SPORT_TYPE_CALORIES:
                sportType = "CAL/";
                break;
            case ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME:
                sportType = "DURATION/";
                break;
        }

        switch (dateType) {
            case ActivityDetailSportDataChart.DATE_TYPE_DAY: // 日
                dayType = "/1d";
                break;
            case ActivityDetailSportDataChart.DATE_TYPE_WEEK: // 周
                dayType = "/7d";
                break;
            case ActivityDetailSportDataChart.DATE_TYPE_MONTH: // 月
                dayType = "/1m";
                break;
        }

        // The "&" separator is what callers split on; neither part contains it.
        return sportType + "&" + dayType;
    }

    /**
     * 获取某日数据， 从数据库检索，若无数据则联网下载
     * 先获取缓存数据，然后获取正式运动数据，然后将两种数据合并
     */
    public void getSportDayByDB() {
        // 第一步，清空所有数据集
        initSportDatas();
        // 第二步，获取日历时间
        String date = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
        // 第三步，从数据库中检测是否没有该天的数据，若无，则需要从网络上获取
        // 1. 从缓存数据里获取计步进行相加，然后检确保是否有此天的数据
        // 2. 从运动数据里面获取计步进行相加，然后检索是否有此天的数据
        // 3. 若都没有，则需要从网络上同步数据到1,2中
        List<SportCacheData> sportCacheDatas = sportCacheDB.getCacheDatasByDate(date);
        // The second argument selects the kind of lookup in the sport database; the week/month
        // loader passes 2 for a date range.
        SportRecord sportDatas = sportDB.getSportData(date, 1);
        LogUtil.infoClass(TAG, "运动日数据 sportCacheDatas : " + (sportCacheDatas != null) + " sportDatas : " + (sportDatas != null));
        // A download is attempted only when neither the record table nor the cache has the day and
        // SyncDateStore has not marked it downloaded under category 0. Otherwise the stored data
        // is drawn, even if it is partly empty.
        if (!SyncDateStore.getInstance().isDateDownloaded(date, 0) && sportCacheDatas == null && sportDatas == null) {
            // 联网下载，加载数据再设置
            if (HttpRequester.getInstance().isNetworkAvailable()) {
                // The progress dialog stays up until the callback dismisses it, whether the
                // download succeeds or fails.
                DialogUtil.showProgress(context, R.string.s_public_connect);
                // Only the sport prefix is sent for a single day; the period suffix is not used.
                String[] strings = getSportTypeAndDayType().split("&");
                String type = strings[0];
                DataResetService.getInstance().syncSportDay(date, type, new SportDataSummary() {
                    @Override
                    public void onResult(boolean status) {
                        // Dismisses the dialog before branching, so both outcomes close it.
                        DialogUtil.dismissProgress();
                        if (status) {
                            // Inside this summary, dayMax, totalSportValue and sportDatasDay are its
                            // own fields, which the download filled; the setters hand them to the
                            // page, and message 5 draws them.
                            setDayMax(dayMax);
                            setTotalSportValue(totalSportValue);
                            setSportDatasDay(sportDatasDay);
                            handler.sendEmptyMessage(5);
                        } else {
                            // On failure the arrays keep the zeros from initSportDatas and no draw
                            // message is sent.
                            DialogUtil.showDialogAsync(context, context.getString(R.string.s_public_failed));
                        }
                    }
                });
            } else {
                // Without a network, an error dialog is shown and the chart is not redrawn.
                DialogUtil.showDialogAsync(context, context.getString(R.string.s_public_networkerror));
            }
        } else {
            // A record stores each metric as one comma-separated string. Splitting it replaces the
            // 24-slot array outright, so the array length then equals the number of fields in that
            // string.
            if (sportDatas != null) {
                switch (sportType) {
                    case ActivityDetailSportDataChart.SPORT_TYPE_STEP:
                        // Only the column for the current sportType is read, and the other metrics
                        // stay unused.
                        sportDatasDay = sportDatas.steps.split(",");
                        break;
                    case ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE:
                        sportDatasDay = sportDatas.distance.split(",");
                        break;
                    case ActivityDetailSportDataChart.SPORT_TYPE_CALORIES:
                        sportDatasDay = sportDatas.calories.split(",");
                        break;
                    case ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME:
                        sportDatasDay = sportDatas.duration.split(",");
                        break;
                }
            }
            // Cache entries are added on top of the record values rather than replacing them, so
            // one slot can combine both sources.
            if (sportCacheDatas != null) {
                for (SportCacheData cache : sportCacheDatas) {
                    // Each cache entry's date string is parsed as the slot index. Example: an
                    // entry "9" carrying 30 steps, merged onto a record slot holding "120", leaves
                    // "150".
                    int index = Integer.parseInt(cache.date);
                    switch (sportType) {
                        case ActivityDetailSportDataChart.SPORT_TYPE_STEP:
                            // The sum is stored back as a string to keep the array's string
                            // format.
                            sportDatasDay[index] = (cache.steps + Integer.parseInt(sportDatasDay[index])) + "";
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE:
                            sportDatasDay[index] = (cache.distance + Integer.parseInt(sportDatasDay[index])) + "";
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_CALORIES:
                            sportDatasDay[index] = (cache.calories + Integer.parseInt(sportDatasDay[index])) + "";
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME:
                            sportDatasDay[index] = (cache.duration + Integer.parseInt(sportDatasDay[index])) + "";
                            break;
                    }
                }
            }
            LogUtil.infoClass(TAG, "数据 : " + Arrays.toString(sportDatasDay) + " 最大值 : " + dayMax);
            // 获取最大值和总运动值
            getMaxAndTotalSportValue(sportDatasDay);
            // Message 5 draws the day chart on the handler's thread and then refreshes the total
            // and goal texts.
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 获取周期数据
     * 1. 先获取缓存数据，缓存数据中获取当前天的运动数据，然后将历史数据和今天数据相加
     * 2. 先正式运动数据，从运动数据中获取当前天的运动数据，然后将历史数据和今天数据相加
     * 3. 当历史数据和今天数据都未获取数据时，确认是否需要从联网获取数据，是否已下载过，避免重复下载
     */
    public synchronized void getSportWeekMonthByDB() {
        // 第一步，清空所有数据集
        initSportDatas();
        // 第二步，获取日历时间，以及周一集周末的时间
        String queryDate = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
        // The range defaults to the week that contains calendar; for the month view it is replaced
        // by the month's first and last dates.
        String startDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekStartMillis(calendar.getTime()), 2);
        String endDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekEndMillis(calendar.getTime()), 2);
        // Both range ends use the same type-2 string format as the stored record dates, so
        // daysBetween compares like with like.
        if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
            startDate = MiscUtils.getMonthStartDate(queryDate);
            endDate = MiscUtils.getMonthEndDate(queryDate);
        }
        LogUtil.infoClass(TAG, "开始日期:" + startDate + " 结束日期 : " + endDate);
        // 第三步，从缓存时间提取出周/月数据，相同天的数据相加
        List<SportCacheData> sportCacheDatas = sportCacheDB.getCacheDatasByRange(startDate, endDate);
        // The range query uses lookup kind 2; each returned record covers one day.
        List<SportRecord> sportDatas = sportDB.getSportDatas(startDate, endDate, 2);
        LogUtil.infoClass(TAG, "运动周月数据 sportCacheDatas : " + (sportCacheDatas != null) + " sportDatas : " + (sportDatas != null));
        // As for the day, a download happens only when both sources are empty and the query date
        // is not marked downloaded. The check uses only the query date, not every day in the
        // range.
        if (!SyncDateStore.getInstance().isDateDownloaded(queryDate, 0) && sportCacheDatas == null && sportDatas == null) {
            // 联网下载，加载数据再设置
            if (HttpRequester.getInstance().isNetworkAvailable()) {
                DialogUtil.showProgress(context, R.string.s_public_connect);
                // Sends both parts, the sport prefix and the period suffix such as "/7d" or "/1m",
                // along with the shared calendar.
                String type = getSportTypeAndDayType().split("&")[0];
                String dayType = getSportTypeAndDayType().split("&")[1];
                DataResetService.getInstance().syncSportWeekMonth(calendar, type, dayType, new SportDataSummary() {
                    @Override
                    public void onResult(boolean status) {
                        DialogUtil.dismissProgress();
                        if (status) {
                            // As for the day: the summary's own downloaded values go to the page.
                            setDayMax(dayMax);
                            setTotalSportValue(totalSportValue);
                            setSportDatasMonth(sportDatasMonth);
                            setSportDatasWeek(sportDatasWeek);
                            // After a download, the message that draws is picked by dateType: 6
                            // for a week and 7 for a month.
                            if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
                                handler.sendEmptyMessage(6);
                            } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
                                handler.sendEmptyMessage(7);
                            }
                        } else {
                            DialogUtil.showDialogAsync(context, context.getString(R.string.s_public_failed));
                        }

                    }
                });
            } else {
                DialogUtil.showDialogAsync(context, context.getString(R.string.s_public_networkerror));
            }
        } else {
            // 第四步，把运动天数据加入到周月数据相应的天数据中
            if (sportDatas != null) {
                // Records overwrite their day's slot, while cache data below is added to it.
                // Records must therefore be applied first.
                for (SportRecord sportRecord : sportDatas) {
                    LogUtil.infoClass(TAG, "---data1 : " + sportRecord.date + " date2 : " + startDate);
                    // The slot is the day offset from the start of the range. Example: a record
                    // three days after startDate goes to slot 3; abs makes the offset non-negative
                    // whichever argument order daysBetween uses.
                    int index = Math.abs(MiscUtils.daysBetween(startDate, sportRecord.date));
                    String value = "0";
                    switch (sportType) {
                        case ActivityDetailSportDataChart.SPORT_TYPE_STEP:
                            value = sportRecord.steps;
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE:
                            value = sportRecord.distance;
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_CALORIES:
                            value = sportRecord.calories;
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME:
                            value = sportRecord.duration;
                            break;
                    }
                    // Only the array for the current period is written; the other keeps its zeros.
                    if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
                        sportDatasWeek[index] = value;
                    } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
                        sportDatasMonth[index] = value;
                    }
                }
            }
            // 运动缓存
            if (sportCacheDatas != null) {
                // Cache entries carry ISO timestamps, so each is parsed and reformatted to the
                // range's date format before the day offset is taken.
                for (SportCacheData cacheData : sportCacheDatas) {
                    long timeStamp = MiscUtils.parseIsoTimestamp(cacheData.date);
                    String date = MiscUtils.formatTimestampByType(timeStamp, 2);
                    // Several cache entries on the same day land in one slot and add up there.
                    int index = Math.abs(MiscUtils.daysBetween(startDate, date));
                    int value = 0;
                    switch (sportType) {
                        case ActivityDetailSportDataChart.SPORT_TYPE_STEP:
                            value = cacheData.steps;
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE:
                            value = cacheData.distance;
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_CALORIES:
                            value = cacheData.calories;
                            break;
                        case ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME:
                            value = cacheData.duration;
                            break;
                    }
                    if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
                        // Adds the cached value to whatever the record step left in the slot.
                        sportDatasWeek[index] = (value + Integer.parseInt(sportDatasWeek[index])) + "";
                    } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
                        sportDatasMonth[index] = (value + Integer.parseInt(sportDatasMonth[index])) + "";
                    }
                }
            }
            // The max and total are taken from the array for the current period before the draw
            // message is posted.
            if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
                LogUtil.infoClass(TAG, "周数据 : " + Arrays.toString(sportDatasWeek) + " 最大值 : " + dayMax);
                // Resets dayMax and totalSportValue from the filled week array, so the chart scale
                // and the total match the merged data.
                getMaxAndTotalSportValue(sportDatasWeek);
                handler.sendEmptyMessage(6);
            } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
                LogUtil.infoClass(TAG, "月数据 : " + Arrays.toString(sportDatasMonth) + " 最大值 : " + dayMax);
                getMaxAndTotalSportValue(sportDatasMonth);
                handler.sendEmptyMessage(7);
            }
        }
    }

    /**
     * 获取睡眠周期数据，只从睡眠数据库读取
     */
    public synchronized void getSleepWeekMonthByDB() {
        // 第一步，清空所有数据集
        initSportDatas();
        // 第二步，获取日历时间，以及周一集周末的时间
        String queryDate = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
        // The range is built the same way as in the sport loader: the week of calendar, or the
        // whole month for the month view.
        String startDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekStartMillis(calendar.getTime()), 2);
        String endDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekEndMillis(calendar.getTime()), 2);
        if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
            startDate = MiscUtils.getMonthStartDate(queryDate);
            endDate = MiscUtils.getMonthEndDate(queryDate);
        }
        LogUtil.infoClass(TAG, "开始日期:" + startDate + " 结束日期 : " + endDate);
        // Reads only the sleep database; this loader never downloads.
        List<SleepData> sleepDatas = sleepDB.getSleepDatas(startDate, endDate);
        LogUtil.infoClass(TAG, "睡眠周月数据 sleepDatas : " + sleepDatas.size());
        // Data is merged when the query date is marked downloaded under category 1 or the list has
        // rows. Either way, the chart message below is sent.
        if (SyncDateStore.getInstance().isDateDownloaded(queryDate, 1) || (sleepDatas != null && sleepDatas.size() > 0)) {
            if (sleepDatas != null) {
                for (SleepData sleepData : sleepDatas) {
                    // Slot index is the day offset from startDate, as in the sport loader.
                    int index = Math.abs(MiscUtils.daysBetween(startDate, sleepData.date));
                    // Each day's value is light plus deep, and several rows for one day add up in
                    // the same slot.
                    int value = sleepData.light + sleepData.deep;
                    if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
                        sportDatasWeek[index] = (value + Integer.parseInt(sportDatasWeek[index])) + "";
                    } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
                        sportDatasMonth[index] = (value + Integer.parseInt(sportDatasMonth[index])) + "";
                    }
                }
            }
        }
        // Posts the draw message for sleep the same way as for sport: max and total first, then
        // message 6 or 7.
        if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
            LogUtil.infoClass(TAG, "周数据 : " + Arrays.toString(sportDatasWeek) + " 最大值 : " + dayMax);
            getMaxAndTotalSportValue(sportDatasWeek);
            handler.sendEmptyMessage(6);
        } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
            LogUtil.infoClass(TAG, "月数据 : " + Arrays.toString(sportDatasMonth) + " 最大值 : " + dayMax);
            getMaxAndTotalSportValue(sportDatasMonth);
            handler.sendEmptyMessage(7);
        }
    }


    public void getHeartRateDayByDB() {
    }

    /**
     * Shared list drawn by message 4; initSportDatas clears it.
     */
    List<HeartRateData> heartRateDatas = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the page. The download callbacks therefore update views only through these
     * messages.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Writes the day's average heart rate and hands the shared list and calendar to
                // the heart-rate chart.
                case 4:
                    LogUtil.infoClass(TAG, "网络请求心率数据成功,准备绘图...");
                    tv_activity_detail_sport_total_value.setText(heartRateDayAvg + "");
                    detailHeartRateDataChart.setData(heartRateDatas, calendar);
                    break;
                case 5:
                    // The current hour of the device clock is passed with the day data, whatever
                    // day is being shown.
                    detailChart.setData(dayMax, sportDatasDay, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    setTotalSportData();
                    break;
                case 6:         // 周数据
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 2 gives a
                    // Monday-first index: Monday is 0, Saturday is 5, and Sunday (-1) is mapped to
                    // 6.
                    int day = calendar.get(Calendar.DAY_OF_WEEK) - 2;
                    if (day < 0) day = 6;
                    detailChart.setData(dayMax, sportDatasWeek, day);
                    break;
                case 7:         // 月数据
                    // The 1-based day of month becomes a 0-based slot: the 15th is passed as 14.
                    detailChart.setData(dayMax, sportDatasMonth, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    break;
            }
        }
    };

    /**
     * Heart-rate loader for the week and month views; it reads only the heart-rate database, and
     * each day's value replaces its slot instead of adding to it.
     */
    public synchronized void getHeartRateWeekMonthByDB() {
        // 第一步，清空所有数据集
        initSportDatas();
        // 第二步，获取日历时间，以及周一集周末的时间
        String queryDate = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
        String startDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekStartMillis(calendar.getTime()), 2);
        String endDate = MiscUtils.formatTimestampByType(MiscUtils.getWeekEndMillis(calendar.getTime()), 2);
        if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
            startDate = MiscUtils.getMonthStartDate(queryDate);
            endDate = MiscUtils.getMonthEndDate(queryDate);
        }
        LogUtil.infoClass(TAG, "开始日期:" + startDate + " 结束日期 : " + endDate);
        // This local list shadows the field of the same name, so the rows read here never reach
        // the list that message 4 draws.
        List<HeartRateData> heartRateDatas = heartRateDB.getHeartRateDatas(startDate, endDate);
        LogUtil.infoClass(TAG, "心率周月数据 heartRateDatas : " + (heartRateDatas != null));
        // Data is used when the query date is marked downloaded under category 2 or the query
        // returned a list at all, even an empty one.
        if (SyncDateStore.getInstance().isDateDownloaded(queryDate, 2) || heartRateDatas != null) {
            if (heartRateDatas != null) {
                for (HeartRateData heartRateData : heartRateDatas) {
                    int index = Math.abs(MiscUtils.daysBetween(startDate, heartRateData.date));
                    if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
                        // A later row for the same day overwrites an earlier one, so the slot
                        // keeps the last value read.
                        sportDatasWeek[index] = heartRateData.heartRate + "";
                    } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
                        sportDatasMonth[index] = heartRateData.heartRate + "";
                    }
                }
            }
        }
        if (dateType == ActivityDetailSportDataChart.DATE_TYPE_WEEK) {
            LogUtil.infoClass(TAG, "周数据 : " + Arrays.toString(sportDatasWeek) + " 最大值 : " + dayMax);
            getMaxAndTotalSportValue(sportDatasWeek);
            handler.sendEmptyMessage(6);
        } else if (dateType == ActivityDetailSportDataChart.DATE_TYPE_MONTH) {
            LogUtil.infoClass(TAG, "月数据 : " + Arrays.toString(sportDatasMonth) + " 最大值 : " + dayMax);
            getMaxAndTotalSportValue(sportDatasMonth);
            handler.sendEmptyMessage(7);
        }
    }
}
