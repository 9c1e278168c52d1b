/*
 * Shows a month of distance data through the shared ActivitySportDetailUI widgets, labelled in
 * miles or kilometres from the stored unit setting. On resume it reads "calendar" from the bundle,
 * applies the unit and month/distance chart type, draws the month view and then loads week/month
 * data. goToday and goWeek defer to the base class, then open the sibling distance pages with the
 * same bundle.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.view.View;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.Calendar;

/**
 * 距离--月详情界面
 *
 */
public class ActivitySportDetailDistanceMonthUI extends ActivitySportDetailUI {
	public ActivitySportDetailDistanceMonthUI(Context context) {
		super(context);
	}
	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_DISTANCE_MONTH;
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Unit 0 means miles; any other stored value means kilometres.
		int unit = (int) SharedPrefs.get("unit", 2);
		String unitStr;
		if (unit == 0) {// 英里
			unitStr = context.getResources().getString(R.string.s_activity_detail_unit_miles);
		} else { // 公里
			unitStr = context.getResources().getString(R.string.s_activity_detail_unit_km);
		}
		dateType = ActivityDetailSportDataChart.DATE_TYPE_MONTH;
		sportType = ActivityDetailSportDataChart.SPORT_TYPE_DISTANCE;
		iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_distance);
		tv_activity_detail_sport_type_text.setText(unitStr);
		// The per-day data panel is hidden on the month page.
		rl_activity_detail_sport_data_view.setVisibility(View.INVISIBLE);
		if (detailChart == null) {
			detailChart = new ActivityDetailSportDataChart(context, dateType, sportType, R.color.color_activity_detail_distance, unitStr);
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		} else {
			// An existing chart keeps its month/distance type and only takes the current unit
			// label.
			detailChart.setLineSportType(unitStr);
		}
	}
	@Override
	public void goToday() {
		super.goToday();
		PageManager.getInstance().showPage(ActivitySportDetailDistanceDayUI.class, bundle);
	}
	@Override
	public void goWeek() {
		super.goWeek();
		// Logs whether a calendar is set and the bundle being passed, just before moving to the
		// week page.
		LogUtil.infoClass(TAG, "---calendar : " + (this.calendar != null) + " bundler : " + bundle);
		PageManager.getInstance().showPage(ActivitySportDetailDistanceWeekUI.class, bundle);
	}
	@Override
	public void onResume() {
		if (bundle != null) {
			this.calendar = (Calendar) bundle.getSerializable("calendar");
			initData();
			// The month view is drawn before the data load.
			setMonthView();
			getSportWeekMonthByDB();
		}
	}
}
