/*
 * Shows one day of sleep on top of ActivitySleepDetaiUI. onResume reads the "calendar" entry from
 * the bundle. initData then sets the sleep icon, label and colour and creates the day chart, and
 * setDayView and getSleepDayByDB fill the page. goWeek and goMonth pass the same calendar on to
 * the week and month pages. goMore opens a popup that leads to the start-sleep or add-sleep pages.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSleepDayDataChart;
import cn.torromex.appscomm.pedometer.widget.MorePopupWindow;

import java.util.Calendar;

/**
 * 
 * @Descricao 睡眠日详情页面
 */
public class ActivitySleepDetailSleepDayUI extends ActivitySleepDetaiUI {

	static final Class TAG = ActivitySleepDetailSleepDayUI.class;
	
	//更多界面弹窗
	MorePopupWindow  sleepMorePopupWindow;
	public ActivitySleepDetailSleepDayUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_SLEEP_DAY;
	}

	/**
	 * initData:初始化数据
	 */
	private void initData() {
		//显示数据
		iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_sleep);
		tv_activity_detail_sport_type_text.setText(R.string.s_activity_detail_unit_sleep);
		tv_activity_detail_sport_total_value.setTextColor(context.getResources().getColor(R.color.color_activity_detail_sleep));
		
		// The chart is created, attached and given setData(null) only on the first resume. Later
		// resumes reuse it and leave the loading to getSleepDayByDB.
		if(detailChart == null) {
			detailChart = new ActivityDetailSleepDayDataChart(context);
			//添加图表
			ll_activity_detail_sleep_day_chart.removeAllViews();
			ll_activity_detail_sleep_day_chart.addView(detailChart);
			
			//处理数据
			detailChart.setData(null);
		}
	}

	@Override
	public void goWeek() {
		//跳转到周详情页面
		if(bundle != null) {
			// The bundle is cleared so that only the calendar is passed on. With a null bundle the
			// target page gets null, and its onResume then loads nothing.
			bundle.clear();
			bundle.putSerializable("calendar", calendar);
		}
		PageManager.getInstance().showPage(ActivitySleepDetailSleepWeekUI.class, bundle);
	}

	@Override
	public void goMonth() {
		//跳转到月详情页面
		if(bundle != null) {
			bundle.clear();
			bundle.putSerializable("calendar", calendar);
		}
		PageManager.getInstance().showPage(ActivitySleepDetailSleepMonthUI.class, bundle);
	}

	@Override
	public void goMore() {
		//显示弹窗
		if(sleepMorePopupWindow == null) {
			// The popup and its listener are built once and reused. The listener reads bundle when
			// it is clicked, so it forwards whatever bundle the page holds at that moment.
			sleepMorePopupWindow = new MorePopupWindow(context, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {//开始睡眠
					case R.id.tv_activity_detail_start_sleep:
						sleepMorePopupWindow.dismiss();
						PageManager.getInstance().showPage(ActivitySleepDetailStartSleepUI.class, bundle);
						LogUtil.infoClass(TAG, "开始睡眠...!!!");
						break;
					case R.id.tv_activity_detail_add_sleep://新增睡眠
						//跳转到新增睡眠界面
						PageManager.getInstance().showPage(ActivitySleepDetailAddSleepUI.class, bundle);
						sleepMorePopupWindow.dismiss();
						LogUtil.infoClass(TAG, "新增睡眠...!!!");
						break;
					case R.id.tv_activity_detail_cancel:
						sleepMorePopupWindow.dismiss();
						LogUtil.infoClass(TAG, "取消睡眠...!!!");
						break;

					default:
						break;
					}
				}
			});
		}
		//设置显示
		sleepMorePopupWindow.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}	
	
	@Override
	public void onResume() {
		// Without a bundle there is no calendar, so the page keeps whatever it last showed.
		if(bundle != null) {
			calendar = ((Calendar)bundle.getSerializable("calendar"));
			//初始化页面数据
			initData();
			setDayView();
			//处理数据
			getSleepDayByDB();
		}
	}
}
