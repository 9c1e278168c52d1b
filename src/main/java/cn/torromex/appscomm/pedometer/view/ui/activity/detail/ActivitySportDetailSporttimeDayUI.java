/*
 * Shows one day of sport-time detail. onResume restores the calendar from the bundle and initData
 * sets day and sport-time mode, icon, unit and total colour, and adds a day chart to the container
 * once. getSportDayByDB then loads the data, and only after that does setDateView update the date.
 * goWeek and goMonth open the week and month sport-time pages and pass the same bundle.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.Calendar;

public class ActivitySportDetailSporttimeDayUI extends ActivitySportDetailUI {

	/**
	 * Class object that identifies this page; no call in this file reads it.
	 */
	private static final Class TAG = ActivitySportDetailSporttimeDayUI.class;
	public ActivitySportDetailSporttimeDayUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_SPORTTIME_DAY;
	}

	@Override
	public void init() {
		super.init();
	}

	// 初始化数据
	private void initData() {
		dateType = ActivityDetailSportDataChart.DATE_TYPE_DAY;
		sportType =ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME;
		iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_sporttime);
		tv_activity_detail_sport_type_text.setText(R.string.s_activity_detail_unit_sporttime);
		tv_activity_detail_sport_total_value.setTextColor(context.getResources().getColor(R.color.color_activity_detail_sporttime));

		// The chart is built only on the first resume and reused afterwards; clearing the
		// container first leaves it as the only child.
		if (detailChart == null) {
			
			// The dateType set above is passed in, so the chart always matches this page's day
			// mode.
			detailChart = new ActivityDetailSportDataChart(context,
					dateType, ActivityDetailSportDataChart.SPORT_TYPE_SPORTTIME,
					R.color.color_activity_detail_sporttime,context.getResources().getString(R.string.s_activity_detail_unit_sporttime));
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		}
	}

	/**
	 * 周，跳转
	 */
	@Override
	public void goWeek() {
		super.goWeek();
		// The same bundle is passed on, so the week page opens on the selected date.
		PageManager.getInstance().showPage(ActivitySportDetailSporttimeWeekUI.class,bundle);
	}

	/**
	 * 月，跳转
	 */
	@Override
	public void goMonth() {
		super.goMonth();
		PageManager.getInstance().showPage(ActivitySportDetailSporttimeMonthUI.class,bundle);
	}

	@Override
	public void onResume() {
		// Without a bundle the page is left as it was; the calendar must be restored before
		// initData and the query read it.
		if (bundle != null) {
			calendar = (Calendar) bundle.getSerializable("calendar");
			initData();
			// Data is loaded before setDateView here, which is the reverse of the heart-rate day
			// page.
			getSportDayByDB();
			setDateView();
		}

	}

}
