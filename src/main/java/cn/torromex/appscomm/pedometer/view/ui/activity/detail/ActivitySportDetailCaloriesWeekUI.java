/*
 * Shows a week of calorie data through the shared ActivitySportDetailUI widgets. On resume it
 * reads "calendar" from the bundle, sets the week/calorie chart type, draws the week view and then
 * loads week/month data from the database. goToday and goMonth defer to the base class, then open
 * the sibling calorie pages with the same bundle.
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
 * 卡路里--周详情界面
 *
 */
public class ActivitySportDetailCaloriesWeekUI extends ActivitySportDetailUI {
	public ActivitySportDetailCaloriesWeekUI(Context context) {
		super(context);
	}
	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_CALORIES_WEEK;
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		dateType = ActivityDetailSportDataChart.DATE_TYPE_WEEK;
		sportType = ActivityDetailSportDataChart.SPORT_TYPE_CALORIES;
		iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_calories);
		tv_activity_detail_sport_type_text.setText(R.string.s_activity_detail_unit_kcal);
		// The per-day data panel is hidden here, as on the month page.
		rl_activity_detail_sport_data_view.setVisibility(View.INVISIBLE);
		// Built once per instance; resumes reuse the chart and its fixed date and sport type.
		if (detailChart == null) {
			detailChart = new ActivityDetailSportDataChart(context, dateType, sportType, R.color.color_activity_detail_calories, context.getResources().getString(R.string.s_activity_detail_unit_kcal));
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		}
	}
	@Override
	public void goToday() {
		super.goToday();
		PageManager.getInstance().showPage(ActivitySportDetailCaloriesDayUI.class, bundle);
	}
	@Override
	public void goMonth() {
		super.goMonth();
		PageManager.getInstance().showPage(ActivitySportDetailCaloriesMonthUI.class, bundle);
	}
	@Override
	public void onResume() {
		if (bundle != null) {
			this.calendar = (Calendar) bundle.getSerializable("calendar");
			initData();
			// The week view is drawn before the data load, matching the month page.
			setWeekView();
			getSportWeekMonthByDB();
		}
	}
}
