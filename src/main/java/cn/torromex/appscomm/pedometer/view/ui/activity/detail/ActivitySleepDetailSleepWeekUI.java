/*
 * Shows a week of sleep using the shared sport-detail page. onResume takes the calendar from the
 * bundle. initData switches the base page to week and sleep mode, hides the sport data view and
 * creates the chart once. setWeekView and getSleepWeekMonthByDB then load the data. goToday and
 * goMonth run the superclass step first and then open the sleep day or month page with the same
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
 * @Descricao 睡眠周详情界面
 */
public class ActivitySleepDetailSleepWeekUI extends ActivitySportDetailUI {

	public ActivitySleepDetailSleepWeekUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_SLEEP_WEEK;
	}

	/**
	 * initData:初始化数据
	 */
	private void initData() {
		// Both modes are set on every resume, before getSleepWeekMonthByDB runs.
		dateType    = ActivityDetailSportDataChart.DATE_TYPE_WEEK;
		sportType   = ActivityDetailSportDataChart.SPORT_TYPE_SLEEP;
		//显示
		rl_activity_detail_sport_data_view.setVisibility(View.INVISIBLE);
		
		// The chart is built for week and sleep mode with the sleep colour and hour unit, and
		// attached only once. Later resumes reuse it.
		if(detailChart == null) {
			detailChart = new ActivityDetailSportDataChart(context, ActivityDetailSportDataChart.DATE_TYPE_WEEK, ActivityDetailSportDataChart.SPORT_TYPE_SLEEP,R.color.color_activity_detail_sleep,context.getString(R.string.s_activity_detail_unit_hours));
			rl_activity_detail.removeAllViews();
			rl_activity_detail.addView(detailChart);
		}
	} 
	
	@Override
	public void goToday() {
		// 跳转至日详情
		super.goToday();
		PageManager.getInstance().showPage(ActivitySleepDetailSleepDayUI.class, bundle);
	}

	@Override
	public void goMonth() {
		// 跳转至月详情
		super.goMonth();
		PageManager.getInstance().showPage(ActivitySleepDetailSleepMonthUI.class, bundle);
	}

	@Override
	public void onResume() {
		// With a null bundle nothing is reloaded.
		if(bundle != null) {
			calendar = ((Calendar)bundle.getSerializable("calendar"));
			//初始化页面数据
			initData();
			setWeekView();
			//处理数据
			getSleepWeekMonthByDB();
		}
	}
}
