/*
 * Shows a month of sport-time detail inside the shared sport-detail layout. onResume restores the
 * calendar from the bundle, sets month and sport-time mode with its icon and unit, builds a month
 * chart once, and then calls setMonthView and getSportWeekMonthByDB. goToday and goWeek open the
 * day and week sport-time pages and pass the same bundle.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.view.View;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.Calendar;

public class ActivitySportDetailSporttimeMonthUI extends ActivitySportDetailUI {

	public ActivitySportDetailSporttimeMonthUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_SPORTTIME_MONTH;
	}

	// 初始化数据
	private void initData() {
		dateType = ActivityDetailSportDataChart.DATE_TYPE_MONTH;
		sportType =ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME;
		iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_sporttime);
		tv_activity_detail_sport_type_text.setText(R.string.s_activity_detail_unit_sporttime);
		// The per-sport summary block is hidden for month views, while the icon and unit above are
		// still set.
		rl_activity_detail_sport_data_view.setVisibility(View.INVISIBLE);
		
		// Built only on the first resume; later resumes reuse the chart, so the container never
		// gets a second one.
		if (detailChart == null) {
			
			detailChart = new ActivityDetailSportDataChart(context,
					ActivityDetailSportDataChart.DATE_TYPE_MONTH, ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME,
					R.color.color_activity_detail_sporttime,context.getResources().getString(R.string.s_activity_detail_unit_sporttime));
			// removeAllViews runs before addView so that only the month chart is shown.
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		}


	}
	
	/**
	 * 天，跳转
	 */
	@Override
	public void goToday() {
		super.goToday();
		// The base step runs first, and then the same bundle opens the day page on the selected
		// date.
		PageManager.getInstance().showPage(ActivitySportDetailSporttimeDayUI.class,bundle);
	}
	
	/**
	 * 周，跳转
	 */
	@Override
	public void goWeek() {
		super.goWeek();
		PageManager.getInstance().showPage(ActivitySportDetailSporttimeWeekUI.class,bundle);
	}

	@Override
	public void onResume() {
		// Without a bundle the calendar is not refreshed, so nothing is drawn or queried.
		if (bundle != null) {
			calendar = (Calendar) bundle.getSerializable("calendar");
			initData();
			setMonthView();
			getSportWeekMonthByDB();
		}
	}

}
