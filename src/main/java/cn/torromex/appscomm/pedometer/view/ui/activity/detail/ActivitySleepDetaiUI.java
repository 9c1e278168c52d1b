package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSleepDayDataChart;
import cn.torromex.appscomm.pedometer.view.ui.custom.SleepDetailDayBottomIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 睡眠日详情的基类: the detail page with the sleep panel shown, whose 24-hour dial takes the place
 * of the sport chart.
 */
public abstract class ActivitySleepDetaiUI extends ActivitySportDetailUI {

    protected ActivityDetailSleepDayDataChart detailChart;                                 // 睡眠数据的绘制图
    protected LinearLayout ll_activity_detail_sleep_day_chart;                             // 睡眠图表的容器
    private SleepDetailDayBottomIcon sdbi_activity_detail_sleep_day_awake;                 // 清醒时长
    private SleepDetailDayBottomIcon sdbi_activity_detail_sleep_day_light;                 // 浅睡时长
    private SleepDetailDayBottomIcon sdbi_activity_detail_sleep_day_deep;                  // 深睡时长

    public ActivitySleepDetaiUI(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        ll_activity_detail_sleep_day_chart = (LinearLayout) findViewById(R.id.ll_activity_detail_sleep_day_chart);
        sdbi_activity_detail_sleep_day_awake = (SleepDetailDayBottomIcon) findViewById(R.id.sdbi_activity_detail_sleep_day_awake);
        sdbi_activity_detail_sleep_day_light = (SleepDetailDayBottomIcon) findViewById(R.id.sdbi_activity_detail_sleep_day_light);
        sdbi_activity_detail_sleep_day_deep = (SleepDetailDayBottomIcon) findViewById(R.id.sdbi_activity_detail_sleep_day_deep);
        // The base hides the sleep panel; the sleep day shows it.
        findViewById(R.id.csdy_sleep).setVisibility(View.VISIBLE);
    }

    /**
     * The day moves of the base (previous, next, date wheel) load the day's sleep here.
     */
    @Override
    public void getSportDayByDB() {
        getSleepDayByDB();
    }

    /**
     * 获取睡眠日数据，只从睡眠数据库读取
     * Each record's detail ("time&TYPE,...") becomes one row of the dial; the total is light plus
     * deep, as in the week and month views.
     */
    public void getSleepDayByDB() {
        // The same date is passed as start and end, so the query covers only the selected day.
        String date = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
        List<SleepData> sleepDatas = sleepDB.getSleepDatas(date, date);
        List<List<String>> details = new ArrayList<>();
        int awake = 0;
        int light = 0;
        int deep = 0;
        // With no records, all three totals stay at zero and the dial gets an empty row list.
        if (sleepDatas != null) {
            for (SleepData sleepData : sleepDatas) {
                awake += sleepData.awake;
                light += sleepData.light;
                deep += sleepData.deep;
                // A record with null or empty detail adds no row, so rows can be fewer than
                // records.
                if (!TextUtils.isEmpty(sleepData.detail)) {
                    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList
                    // that can grow or shrink.
                    details.add(new ArrayList<>(Arrays.asList(sleepData.detail.split(","))));
                }
            }
        }
        LogUtil.infoClass(TAG, "睡眠日数据 " + date + " 清醒:" + awake + " 浅睡:" + light + " 深睡:" + deep);
        detailChart.setData(details);
        // Awake time is shown in its own icon but left out of the total. For example, light 250
        // plus deep 130 gives 380 minutes, shown as 6 h 20 min.
        int total = light + deep;
        tv_activity_detail_sport_total_value.setText((total / 60) + context.getString(R.string.s_activity_detail_unit_h)
                + (total % 60) + context.getString(R.string.s_activity_detail_unit_min));
        sdbi_activity_detail_sleep_day_awake.setText(awake);
        sdbi_activity_detail_sleep_day_light.setText(light);
        sdbi_activity_detail_sleep_day_deep.setText(deep);
    }
}
