/*
 * Shows a month of sleep using the shared sport-detail page. onResume takes the calendar from the
 * bundle. initData switches the base page to month and sleep mode, hides the sport data view and
 * creates the chart once. setMonthView and getSleepWeekMonthByDB then load the data. goToday and
 * goWeek run the superclass step first and then open the sleep day or week page with the same
 * bundle.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.view.View;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.Calendar;

/**
 * 
 * @Descricao 睡眠月详情界面
 */
public class ActivitySleepDetailSleepMonthUI extends ActivitySportDetailUI {

	public ActivitySleepDetailSleepMonthUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_SLEEP_MONTH;
	}

	/**
	 * initData:初始化数据
	 */
	private void initData() {
		// Both modes are set on every resume, before getSleepWeekMonthByDB runs.
		dateType    = ActivityDetailSportDataChart.DATE_TYPE_MONTH;
		sportType   = ActivityDetailSportDataChart.SPORT_TYPE_SLEEP;
		//显示
		rl_activity_detail_sport_data_view.setVisibility(View.INVISIBLE);
		
		// The chart is built for month and sleep mode with the sleep colour and hour unit, and
		// attached only once. Later resumes reuse it.
		if(detailChart == null) {
			detailChart = new ActivityDetailSportDataChart(context, ActivityDetailSportDataChart.DATE_TYPE_MONTH, ActivityDetailSportDataChart.SPORT_TYPE_SLEEP,R.color.color_activity_detail_sleep,context.getString(R.string.s_activity_detail_unit_hours));
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		}
	}
	
	@Override
	public void goToday() {
		// 跳转到日详情页面
		super.goToday();
		PageManager.getInstance().showPage(ActivitySleepDetailSleepDayUI.class, bundle);
	}

	@Override
	public void goWeek() {
		// 跳转到周详情页面
		super.goWeek();
		PageManager.getInstance().showPage(ActivitySleepDetailSleepWeekUI.class, bundle);
	}
	
	@Override
	public void onResume() {
		// With a null bundle nothing is reloaded.
		if(bundle != null) {
			calendar = ((Calendar)bundle.getSerializable("calendar"));
			//初始化页面数据
			initData();
			setMonthView();
			//处理数据
			getSleepWeekMonthByDB();
		}
	}
}
