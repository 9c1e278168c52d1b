/*
 * Shows one day of calorie data by configuring the shared widgets and chart of
 * ActivitySportDetailUI. On resume it reads the "calendar" entry from the page bundle, sets the
 * day/calorie chart type, then loads the day's data from the database and refreshes the date view.
 * goWeek and goMonth let the base class act first, then open the calorie week or month page with
 * the same bundle, so the selected date carries over.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.Calendar;

/**
 * 卡路里--日详情界面
 *
 */
public class ActivitySportDetailCaloriesDayUI extends ActivitySportDetailUI {
	private static final Class TAG = ActivitySportDetailCaloriesDayUI.class;
	public ActivitySportDetailCaloriesDayUI(Context context) {
		super(context);
	}
	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_CALORIES_DAY;
	}
	@Override
	public void init() {
		// Layout and widget lookup come entirely from the base class.
		super.init();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		dateType = ActivityDetailSportDataChart.DATE_TYPE_DAY;
		sportType = ActivityDetailSportDataChart.SPORT_TYPE_CALORIES;
		iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_calories);
		tv_activity_detail_sport_type_text.setText(R.string.s_activity_detail_unit_kcal);
		tv_activity_detail_sport_total_value.setTextColor(context.getResources().getColor(R.color.color_activity_detail_calories));
		// The chart is built once per page instance with its date and sport type fixed; later
		// resumes reuse it unchanged.
		if (detailChart == null) {
			detailChart = new ActivityDetailSportDataChart(context, dateType, sportType, R.color.color_activity_detail_calories, context.getResources().getString(R.string.s_activity_detail_unit_kcal));
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		}
	}
	@Override
	public void goWeek() {
		super.goWeek();
		PageManager.getInstance().showPage(ActivitySportDetailCaloriesWeekUI.class, bundle);
	}
	@Override
	public void goMonth() {
		super.goMonth();
		PageManager.getInstance().showPage(ActivitySportDetailCaloriesMonthUI.class, bundle);
	}
	@Override
	public void onResume() {
		// Without a bundle there is no date, so nothing is loaded or redrawn.
		if (bundle != null) {
			this.calendar = (Calendar) bundle.getSerializable("calendar");
			// Runs first so dateType, sportType and detailChart are set before the base-class
			// loader and date view use them.
			initData();
			getSportDayByDB();
			setDateView();
		}
	}
}
