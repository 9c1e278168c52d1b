/*
 * Shows one day of distance data through the shared ActivitySportDetailUI widgets, labelled in
 * miles or kilometres. On resume it reads "calendar" from the bundle, reads the stored unit
 * setting, sets the day/distance chart type and unit label, then loads the day's data and
 * refreshes the date view. goWeek and goMonth defer to the base class, then open the distance week
 * or month page with the same bundle.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.Calendar;

/**
 * 距离--日详情界面
 * 
 */
public class ActivitySportDetailDistanceDayUI extends ActivitySportDetailUI {
	private static final Class TAG = ActivitySportDetailDistanceDayUI.class;
	public ActivitySportDetailDistanceDayUI(Context context) {
		super(context);
	}
	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_DISTANCE_DAY;
	}
	@Override
	public void init() {
		super.init();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Stored unit 0 selects miles; every other value, including anything else SharedPrefs
		// returns, selects kilometres.
		int unit = (int) SharedPrefs.get("unit", 2);
		String unitStr;
		if (unit == 0) {// 英里
			unitStr = context.getResources().getString(R.string.s_activity_detail_unit_miles);
		} else { // 公里
			unitStr = context.getResources().getString(R.string.s_activity_detail_unit_km);
		}
		dateType = ActivityDetailSportDataChart.DATE_TYPE_DAY;
		sportType = ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE;
		iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_distance);
		// The unit label is re-read on every resume, so a changed setting shows the next time the
		// page is opened.
		tv_activity_detail_sport_type_text.setText(unitStr);
		tv_activity_detail_sport_total_value.setTextColor(context.getResources().getColor(R.color.color_activity_detail_distance));
		// The chart is created on the first resume with the current unit.
		if (detailChart == null) {
			detailChart = new ActivityDetailSportDataChart(context, dateType, sportType, R.color.color_activity_detail_distance, unitStr);
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		} else {
			// Later resumes keep the chart but refresh its unit label, unlike the calorie pages,
			// whose label never changes.
			detailChart.setLineSportType(unitStr);
		}
	}
	@Override
	public void goWeek() {
		super.goWeek();
		PageManager.getInstance().showPage(ActivitySportDetailDistanceWeekUI.class, bundle);
	}
	@Override
	public void goMonth() {
		super.goMonth();
		PageManager.getInstance().showPage(ActivitySportDetailDistanceMonthUI.class, bundle);
	}
	@Override
	public void onResume() {
		if (bundle != null) {
			this.calendar = (Calendar) bundle.getSerializable("calendar");
			// Runs first so the chart and its types are in place before the loader and date view
			// run.
			initData();
			getSportDayByDB();
			setDateView();
		}
	}
}
