/*
 * Lets the user enter a bed time and a wake time, each tagged as today or yesterday, and upload
 * them as one sleep session. onResume calls initData, which builds the handler, computes the today
 * and yesterday date strings and resets the defaults. Tapping a row sets isChgBedTime and opens
 * the time wheel. The wheel's callback rejects future times and writes into either the bed or the
 * awake fields, then showTime redraws both rows. goSave checks the span, turns both times into
 * second timestamps, builds marker records and hands them to SleepSyncManager together with
 * mHandler.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.account.SleepSyncManager;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.widget.TimeWheelPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * @Descricao 新增睡眠页面
 */
public class ActivitySleepDetailAddSleepUI extends BaseUI {
	static final Class TAG = ActivitySleepDetailAddSleepUI.class;
	
	private RelativeLayout rl_activity_detail_add_sleep_bed_time;
	private RelativeLayout rl_activity_detail_add_sleep_awake_time;
	private TextView tv_activity_detail_add_sleep_bed_time;
	private TextView tv_activity_detail_add_sleep_awake_time;
	
	private TimeWheelPopupWindow timeWheel;
	
	/**
	 * These six fields plus the two date strings are the only state goSave reads; initData resets
	 * all of them on every resume, so picks do not survive leaving the page.
	 */
	boolean isBedTimeToday    = false;  //睡觉日期 是否为今天,否即为昨天.
	boolean isAwakeTimeToday  = true;   //起床日期 是否为今天,否即为昨天.
	int bedTimeHour;                    //睡眠时间(小时)
	int bedTimeMin;                     //睡眠时间(分钟)
	int awakeTimeHour;                  //起床时间(小时)
	int awakeTimeMin;                   //起床时间(分钟)
	/**
	 * Set in onClick just before the wheel opens; the shared wheel callback reads it to decide
	 * which pair of fields a pick overwrites.
	 */
	boolean isChgBedTime      = true;   //是否为修改睡眠时间
	
	/**
	 * Filled by initData as year-MM-dd with zero-padded month and day. The strings are compared as
	 * text against the current time and fed to parseDateWithGmt8, so the layout must stay
	 * fixed-width and sortable.
	 */
	String strToday;                   //今天时间
	String strYesterday;               //昨天时间
	
	public ActivitySleepDetailAddSleepUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.ACTIVITY_DETAIL_ADD_SLEEP;
	}

	@Override
	public void init() {
		// Only inflates and looks up views; all data setup waits for onResume, which calls
		// initData.
		middle = (ViewGroup) View.inflate(context, R.layout.ui_activity_detail_add_sleep, null);
		
		//find
		rl_activity_detail_add_sleep_bed_time   = (RelativeLayout) findViewById(R.id.rl_activity_detail_add_sleep_bed_time);
		rl_activity_detail_add_sleep_awake_time = (RelativeLayout) findViewById(R.id.rl_activity_detail_add_sleep_awake_time);
		tv_activity_detail_add_sleep_bed_time   = (TextView)findViewById(R.id.tv_activity_detail_add_sleep_bed_time);
		tv_activity_detail_add_sleep_awake_time = (TextView)findViewById(R.id.tv_activity_detail_add_sleep_awake_time);
	}

	/**
	 * initData:初始化数据相关
	 */
	private void initData() {
		//初始化handler
		if(mHandler == null) {
			// Created only once and kept across resumes. The no-argument Handler binds to the
			// looper of the thread running initData. Message 13 opens the progress dialog before
			// an upload, and 11 and 12 close it.
			mHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 11: //上传成功
						DialogUtil.dismissProgress();
						Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
						// On success the page is left for the activity overview.
						PageManager.getInstance().openPage(ActivityUI.class);
						break;
					case 12://上传失败
						DialogUtil.dismissProgress();
						Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
						break;
					case 13://上传数据中
						DialogUtil.showProgress(context, context.getString(R.string.s_public_connect));
						break;

					default:
						break;
					}
				};
				
			};
		}
		
		Calendar today = Calendar.getInstance();//今天
		Calendar yesterDay = Calendar.getInstance();//昨天
		// Adding -1 to DAY_OF_YEAR rolls the month and year as needed, so on the first of a month
		// yesterday is the last day of the previous month.
		yesterDay.add(Calendar.DAY_OF_YEAR, -1);
		
		//获取时间字符串
		strToday = today.get(Calendar.YEAR)+"-"+MiscUtils.padTwoDigits(today.get(Calendar.MONTH)+1)+"-"+MiscUtils.padTwoDigits(today.get(Calendar.DAY_OF_MONTH));
		strYesterday = yesterDay.get(Calendar.YEAR)+"-"+MiscUtils.padTwoDigits(yesterDay.get(Calendar.MONTH)+1)+"-"+MiscUtils.padTwoDigits(yesterDay.get(Calendar.DAY_OF_MONTH));
		
		//默认设置
		isBedTimeToday = false;
		bedTimeHour = 22;
		bedTimeMin = 00;
		isAwakeTimeToday = true;
		awakeTimeHour = 07;
		awakeTimeMin = 30;
		
		//如果还没有到7:30 则默认设置为当前时刻.
		if((MiscUtils.padTwoDigits(today.get(Calendar.HOUR_OF_DAY))+MiscUtils.padTwoDigits(today.get(Calendar.MINUTE))).compareTo("0730") < 0) {
			// The test compares zero-padded "HHmm" strings. At 06:45 "0645" < "0730", so the
			// default wake time becomes the current moment rather than a time later today.
			awakeTimeHour = today.get(Calendar.HOUR_OF_DAY);
			awakeTimeMin = today.get(Calendar.MINUTE);
		}
		
		showTime();
	}
	
	@Override
	public void setListener() {
		rl_activity_detail_add_sleep_bed_time.setOnClickListener(this);
		rl_activity_detail_add_sleep_awake_time.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity_detail_add_sleep_bed_time: //睡眠时间
			isChgBedTime = true;
			// The wheel's day index is 0 for yesterday and 1 for today, matching the callback's
			// day==0 test.
			showTimeWheel(isBedTimeToday==false?0:1, bedTimeHour, bedTimeMin);
			LogUtil.infoClass(TAG, "睡眠时间");
			break;
		case R.id.rl_activity_detail_add_sleep_awake_time: //起床时间
			isChgBedTime = false;
			showTimeWheel(isAwakeTimeToday==false?0:1, awakeTimeHour, awakeTimeMin);
			LogUtil.infoClass(TAG, "起床时间");
			break;
		default:
			break;
		}
	}

	@Override
	public void goBack() {
		//回退到睡眠日详情页面
		PageManager.getInstance().showPage(ActivitySleepDetailSleepDayUI.class, bundle);
	}
	
	@Override
	public void goSave(TextView tv_save, TextView tv_edit) {
		//判断用户输入.
		//1.结束时间比开始时间早 (今天的 7:00 <= 昨天的23:00)
		//2.最小值 < 10分钟
		int totalMinuteBedTime   = bedTimeHour*60+bedTimeMin + (isBedTimeToday?1440:0);
		// Both times go on one minute scale that starts at yesterday's midnight, with today adding
		// 1440. Example: yesterday 23:00 = 1380 and today 07:00 = 420+1440 = 1860 give 480
		// minutes, which passes. A wake time before the bed time goes negative and is rejected,
		// and so is any span under 10.
		int totalMinuteAwakeTime = awakeTimeHour*60+awakeTimeMin + (isAwakeTimeToday?1440:0);
		if(totalMinuteAwakeTime - totalMinuteBedTime < 10){
			Toast.makeText(context, R.string.s_activity_detail_add_sleep_less_than_10_min, Toast.LENGTH_SHORT).show();
			return;
		}
		
		//没有网络.
		if(!HttpRequester.getInstance().isNetworkAvailable()) {
			Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		
		//上传服务器
		//1.获取时间戳--传递 (in seconds, as the watch's records that buildSleepRecords turns into minutes)
		long bedTimeStamp   = MiscUtils.parseDateWithGmt8(((isBedTimeToday?strToday:strYesterday)+" "+MiscUtils.padTwoDigits(bedTimeHour)+ ":"+MiscUtils.padTwoDigits(bedTimeMin)+":00"), 1) / 1000;//睡觉时间戳
		// Dividing by 1000 takes the parsed milliseconds to whole seconds. Each date part follows
		// the same today/yesterday flag used in the span check.
		long awakeTimeStamp = MiscUtils.parseDateWithGmt8(((isAwakeTimeToday?strToday:strYesterday)+" "+MiscUtils.padTwoDigits(awakeTimeHour)+ ":"+MiscUtils.padTwoDigits(awakeTimeMin)+":00"), 1) / 1000;//起床时间戳
		LogUtil.infoClass(TAG, "今天的时间戳:"+awakeTimeStamp+" 昨天的时间戳:"+bedTimeStamp);
		
		List<SleepData> sleepDatas = new ArrayList<SleepData>();
		// Three raw records are built: codes 0x10 and 0x0 at bed time and 0x11 at wake time.
		// insertSleepMarkers and then buildSleepRecords turn them into the list that is uploaded.
		sleepDatas.add(new SleepData(0x10, bedTimeStamp));
		sleepDatas.add(new SleepData(0x0, bedTimeStamp));
		sleepDatas.add(new SleepData(0x11, awakeTimeStamp));
		sleepDatas = SleepData.insertSleepMarkers(sleepDatas);
		List<SleepData> recordList = SleepData.buildSleepRecords(sleepDatas);
		//2.上传
		mHandler.sendEmptyMessage(13);
		SleepSyncManager.getInstance().uploadNewRecords(recordList, isAwakeTimeToday?strToday:strYesterday, mHandler);
	}
	
	@Override
	public void onResume() {
		initData();
	}
	
	/**
	 * showTime:展示时间
	 */
	final void showTime(){
		// Each row reads as the yesterday/today label, padded hour, hour unit, padded minute and
		// minute unit, joined by spaces.
		String time = (isBedTimeToday==false?context.getString(R.string.s_activity_detail_add_sleep_yesterday):context.getString(R.string.s_activity_detail_add_sleep_today))+" "+
				MiscUtils.padTwoDigits(bedTimeHour)+" "+context.getString(R.string.s_activity_detail_unit_h)+" "+MiscUtils.padTwoDigits(bedTimeMin)+" "+context.getString(R.string.s_activity_detail_unit_min);
		tv_activity_detail_add_sleep_bed_time.setText(time);
		
		time = (isAwakeTimeToday==false?context.getString(R.string.s_activity_detail_add_sleep_yesterday):context.getString(R.string.s_activity_detail_add_sleep_today))+" "+
				MiscUtils.padTwoDigits(awakeTimeHour)+" "+context.getString(R.string.s_activity_detail_unit_h)+" "+MiscUtils.padTwoDigits(awakeTimeMin)+" "+context.getString(R.string.s_activity_detail_unit_min);
		tv_activity_detail_add_sleep_awake_time.setText(time);
	}
	
	/**
	 * showTimeWheel:显示轮选时间页面
	 * @param today 0:昨天 1:今天 其他:今天
	 */
	private void showTimeWheel(int today,int hour,int minute){
		// Any open wheel is dismissed and dropped before a new one is built, so only one popup is
		// on screen at a time.
		if(timeWheel != null) {
			timeWheel.dismiss();
			timeWheel = null;
		}
		//显示时间轮选
		timeWheel = new TimeWheelPopupWindow(context, 6,today,hour,minute,new TimeWheelPopupWindow.TimeWheelCallback() {

			@Override
			public void callBack(int day, int hour, int minute) {
				//首先判断用户时间是否错误.
				//1.将用户时间转换成字符串,与当前时间比较.
				String userTime = ((day==0?strYesterday:strToday)+" "+MiscUtils.padTwoDigits(hour)+ ":"+MiscUtils.padTwoDigits(minute));//设置的时间
				String currTime = MiscUtils.formatTimestampByType(System.currentTimeMillis(), 23);//当前时间
				LogUtil.infoClass(TAG, "设置的时间:"+userTime+" 现在时间:"+currTime);
				if(userTime.compareTo(currTime) > 0) {
					//修改失败.
					Toast.makeText(context, R.string.s_activity_detail_add_sleep_time_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// isChgBedTime, set by onClick, picks which pair of fields this pick updates.
				if(isChgBedTime) {
					isBedTimeToday = (day==0?false:true);
					bedTimeHour = hour;
					bedTimeMin = minute;
				}
				else {
					isAwakeTimeToday = (day==0?false:true);
					awakeTimeHour = hour;
					awakeTimeMin = minute;
				}
				
				showTime();
			}
		});
		timeWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
