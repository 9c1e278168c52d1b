/*
 * Shows one day of heart-rate detail. onResume reads the selected Calendar from the inherited
 * bundle. initData then sets up the shared detail layout for heart rate (icon, colour, BPM label,
 * and a min-max range from preferences) and binds the layout's heart-rate chart. setDateView
 * updates the date, and getHeartRateDayByDB turns the day's stored record into timed samples in
 * heartRateDatas before messaging the handler. goWeek and goMonth open the week and month
 * heart-rate pages and pass the same bundle, so the chosen date carries over.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.SyncDateStore;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailHeartRateDataChart;
import cn.torromex.appscomm.pedometer.view.ui.custom.ActivityDetailSportDataChart;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivitySportDetailHeartRateDayUI extends  ActivitySportDetailUI{
	
	/**
	 * Class object passed to LogUtil.infoClass to tag this page's log lines.
	 */
	private static final Class TAG = ActivitySportDetailHeartRateDayUI.class;
	
	public ActivitySportDetailHeartRateDayUI(Context context) {
		super(context);		
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_HEART_RATE_DAY;
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	//初始化数据
		private void initData(){
			// These inherited fields are set on every resume, before the chart is bound, so code
			// in the base class reads this page's day and heart-rate mode.
			dateType = ActivityDetailSportDataChart.DATE_TYPE_DAY;
			sportType = ActivityDetailSportDataChart.SPORT_TYPE_HEART_RATE;
			iv_activity_detail_sport_type_icon.setBackgroundResource(R.mipmap.activity_detail_heart_rate);
			tv_activity_detail_sport_total_value.setTextColor(context.getResources().getColor(R.color.color_activity_detail_heart_rate));
			tv_activity_detail_sport_type_text.setText("BPM");
			// The goal label is reused to show the allowed heart-rate range, and the goal icon is
			// hidden below.
			tv_activity_detail_goal_text = (TextView) findViewById(R.id.tv_activity_detail_goal_text);
			tv_activity_detail_goal_text.setText(getContext().getString(R.string.s_activity_detail_range));
			findViewById(R.id.iv_activity_detail_sport_type_goal_icon).setVisibility(View.GONE);
			// The stored values are cast to Integer, so each key must hold an Integer (or be
			// absent with an Integer default); any other stored type throws ClassCastException
			// here.
			int heartRateMin = (Integer) SharedPrefs.get("heartrate_min", 2);
			int heartRateMax =(Integer) SharedPrefs.get("heartrate_max", 2);
			tv_activity_detail_sport_goal.setTextColor(context.getResources().getColor(R.color.color_activity_detail_heart_rate));
			tv_activity_detail_sport_goal.setText(heartRateMin + "-" + heartRateMax);
			// This page does not use the rl_activity_detail container that the step and sport-time
			// pages fill with detailChart; it shows the heart-rate chart found in the layout.
			rl_activity_detail.setVisibility(View.GONE);
			
			// Only the first resume binds the chart and writes "0" as the total; later resumes
			// keep the chart object and whatever the total text shows by then.
			if(detailHeartRateDataChart ==null)
			{
				detailHeartRateDataChart = (ActivityDetailHeartRateDataChart) findViewById(R.id.heartRateChart);
				detailHeartRateDataChart.setVisibility(View.VISIBLE);
				// The chart starts with an empty sample list and the current calendar, so calendar
				// must already be set, as onResume does before calling initData.
				detailHeartRateDataChart.setData(new ArrayList<HeartRateData>(), calendar);
				tv_activity_detail_sport_total_value.setText("0");
			}
			
		}
		
		/**
		 * 周，跳转
		 */
		@Override
		public void goWeek(){
			super.goWeek();
			PageManager.getInstance().showPage(ActivitySportDetailHeartRateWeekUI.class,bundle);
		}
		
		/**
		 * 月，跳转
		 */
		@Override
		public void goMonth(){
			super.goMonth();
			PageManager.getInstance().showPage(ActivitySportDetailHeartRateMonthUI.class,bundle);
		}
		
		@Override
		public void onResume() {			
			// With no bundle, nothing is refreshed and the page keeps its earlier content.
			if (bundle !=null) {
				// The calendar is restored first because initData, setDateView and the query all
				// read it.
				calendar = (Calendar) bundle.getSerializable("calendar");	
				initData();
				setDateView();
				getHeartRateDayByDB();
				
			}
			
		}
		

	// 获得一天的心率数据
	@Override
	public void getHeartRateDayByDB() {
		// Runs before any sample is appended, so the loops below add to heartRateDatas only after
		// initSportDatas has run.
		initSportDatas();
		// The same date string drives the database lookup, the download check and parseTimestamp,
		// so all three refer to one day.
		String date = MiscUtils.formatTimestampByType(calendar.getTimeInMillis(), 2);
		
		HeartRateData heartRateData = heartRateDB.queryByDate(date);
		LogUtil.infoClass(TAG, "心率日数据 heartRateData : " + (heartRateData!=null));
		// Samples are built only when a record exists; a downloaded day with no record leaves
		// heartRateDatas as initSportDatas left it.
		if (SyncDateStore.getInstance().isDateDownloaded(date,
				2)||heartRateData!=null) {
			if (heartRateData != null) {
				heartRateDayAvg=heartRateData.heartRate;
				if (!TextUtils.isEmpty(heartRateData.detail)) {
					// detail holds comma-separated "index&rate" pairs; an entry without "&" or
					// with non-integer parts throws here, and the handler message is then never
					// sent.
					String[] array=heartRateData.detail.split(",");
					for (String string : array) {
						int i=Integer.parseInt(string.split("&")[0]);
						int rate=Integer.parseInt(string.split("&")[1]);
						// 序号按5分钟间隔换算为秒级时间戳
						long time=((i*5*60*1000L)+MiscUtils.parseTimestamp(date, 2))/1000L;
						heartRateDatas.add(new HeartRateData(0, rate, time));
					}
				}
				// submitDetail entries are appended after the detail entries, so the list is
				// neither merged nor sorted across the two sources.
				if (!TextUtils.isEmpty(heartRateData.submitDetail)) {
					String[] array=heartRateData.submitDetail.split(",");
					for (String string : array) {
						int i=Integer.parseInt(string.split("&")[0]);
						int rate=Integer.parseInt(string.split("&")[1]);
						long time=((i*5*60*1000L)+MiscUtils.parseTimestamp(date, 2))/1000L;
						heartRateDatas.add(new HeartRateData(0, rate, time));
					}
				}
			}
		}
		// Message 4 is sent whether or not a record was found, so the handler also runs when the
		// sample list is empty.
		handler.sendEmptyMessage(4);
	}

}
