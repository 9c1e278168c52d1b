/*
 * Shows a month of heart-rate detail inside the shared sport-detail layout. onResume restores the
 * calendar from the bundle, sets month and heart-rate mode, builds a month chart once, and then
 * calls setMonthView and getHeartRateWeekMonthByDB. goToday and goWeek open the day and week
 * heart-rate pages and pass the same bundle.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.view.View;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.Calendar;

public class ActivitySportDetailHeartRateMonthUI extends ActivitySportDetailUI {

	public ActivitySportDetailHeartRateMonthUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_HEART_RATE_MONTH;
	}

	// 初始化数据
	private void initData() {
		dateType = ActivityDetailSportDataChart.DATE_TYPE_MONTH;
		sportType = ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE;
		 // The per-sport summary block is hidden for month views; only the chart area is used.
		 rl_activity_detail_sport_data_view.setVisibility(View.INVISIBLE);

		// The chart is built only the first time, so later resumes reuse it and do not add another
		// child to the container.
		if (detailChart == null) {
			
			detailChart = new ActivityDetailSportDataChart(context,
					ActivityDetailSportDataChart.DATE_TYPE_MONTH, ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE,
					R.color.color_activity_detail_heart_rate,context.getResources().getString(R.string.s_activity_detail_unit_bpm));
			// Clearing the container first leaves the new month chart as its only child.
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		}


	}
	
	/**
	 * 天，跳转
	 */
	@Override
	public void goToday() {
		// The base step runs first, and then the bundle, which still holds "calendar", is passed
		// on so the day page opens on the same date.
		super.goToday();
		PageManager.getInstance().showPage(ActivitySportDetailHeartRateDayUI.class,bundle);
	}
	
	/**
	 * 周，跳转
	 */
	@Override
	public void goWeek() {
		super.goWeek();
		PageManager.getInstance().showPage(ActivitySportDetailHeartRateWeekUI.class,bundle);
	}

	@Override
	public void onResume() {
		// Without a bundle there is no date, so nothing is rebuilt or queried.
		if (bundle != null) {
			calendar = (Calendar) bundle.getSerializable("calendar");
			initData();
			setMonthView();
			getHeartRateWeekMonthByDB();
		}

	}

}
