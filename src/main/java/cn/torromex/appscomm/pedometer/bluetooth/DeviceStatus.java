package cn.torromex.appscomm.pedometer.bluetooth;

import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.contact.SportCacheData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备状态: the values the watch reported in its last replies. The command parsers write them,
 * the services and pages read them after the command's success callback.
 */
public class DeviceStatus {

	/** 设备ID (0x02) **/
	public static String watchId = "";

	/** 固件版本 (0x03): type 0x01 is the "N…K…R…T…" version string **/
	public static String versionType0 = "";
	/**
	 * All fields here are static, so each reply overwrites them and they describe whichever watch
	 * answered last. firmwareVersion is filled from version type 0x01.
	 */
	public static String firmwareVersion = "";
	public static String versionType2 = "";
	public static String versionType3 = "";
	public static String versionType4 = "";
	public static String versionTypeOther = "";

	/** 用户资料 / 表盘 (0x05), in byte order **/
	public static int watchFaceDateFormat;
	public static int watchFaceTimeFormat;
	public static int watchFaceBatteryShow;
	public static int watchFaceLunarFormat;
	public static int watchFaceScreenFormat;
	public static int watchFaceBackgroundStyle;
	public static int watchFaceSportDataShow;
	public static int watchFaceUsernameFormat;

	/** 电量 (0x08) **/
	public static int batteryLevel;

	/** 语言 (0x0B) **/
	public static int currentLanguage;
	public static int otaLanguage;
	public static String otaLanguageVersion = "";

	/** 单位 (0x0C) **/
	public static int configByte;

	/** 目标 (0x50): value and unit byte of each goal **/
	public static int goalStep;
	/**
	 * Each goal is a value field followed by its unit field. Keep the two paired when adding a
	 * goal.
	 */
	public static int goalStepUnit;
	public static int goalCalories;
	public static int goalCaloriesUnit;
	public static int goalDistance;
	public static int goalDistanceUnit;
	public static int goalSleep;
	public static int goalSleepUnit;
	public static int goalSportTime;
	public static int goalSportTimeUnit;

	/** 运动睡眠模式 (0x51): 0 sport, 1 sleeping **/
	public static int sleepState;

	/** 运动/睡眠数据条数 (0x52) **/
	public static int sportCount;
	public static int sleepCount;

	/** 用户信息 (0x58): year, month, day, height, weight **/
	public static int ad;
	public static int ae;
	public static int af;
	public static int ag;
	public static int ah;

	/** 心率数据条数 (0x59) **/
	public static int heartRateCount;

	/** 心率自动测量频率 (0x5C) **/
	public static byte heartRateFrequency;

	/** 心率上下限与报警 (0x5D) **/
	public static int heartRateMax;
	public static int heartRateMin;
	public static boolean heartRateRangeAlert;

	/** 睡眠设置 (0x5E): auto switch and value, remind start hour and minute, end hour and minute, duration **/
	public static boolean sleepAutoEnabled;
	public static int sleepAutoValue;
	public static int sleepRemindStartHour;
	public static int sleepRemindStartMinute;
	public static int sleepRemindEndHour;
	public static int sleepRemindEndMinute;
	public static int sleepDuration;

	/** 设备设置 (0x60): wrist mode **/
	public static byte wristMode;

	/** 提醒开关 (0x90) **/
	public static boolean pushCall;
	public static boolean pushMiscall;
	public static boolean pushSms;
	public static boolean pushEmail;
	public static boolean pushSocial;
	public static boolean pushCalendar;
	public static boolean pushAnti;

	/** 提醒条数 (0x91) 与提醒列表 (0x92) **/
	public static int reminderCount;
	/**
	 * Filled by the 0x92 query. BleSetNotificationCommand.clearRecords empties it, and parseRecord
	 * appends one entry per reminder record.
	 */
	public static List<ReminderData> reminderList = new ArrayList<ReminderData>();

	/** 同步的数据 (0x54 / 0x56 / 0x5B records) **/
	public static List<SportCacheData> sportDataList = new ArrayList<SportCacheData>();
	public static List<SleepData> sleepDataList = new ArrayList<SleepData>();
	/**
	 * Unlike dataCache, these three lists are plain ArrayLists and are not synchronized.
	 */
	public static List<HeartRateData> heartRateDataList = new ArrayList<HeartRateData>();

	/** Record ids received by the data requests of the sync, cleared when a type is saved **/
	public static List<Integer> dataCache = Collections.synchronizedList(new ArrayList<Integer>());
	/** 丢失的包: the record ids to ask for again **/
	public static List<Integer> lostPacketIndexes = new ArrayList<Integer>();
	/** Expected record counts of the requests that lost packets **/
	public static int stepPacketTotal;
	public static int sleepPacketTotal;
	/**
	 * Set by a request's requestLost. BleSetNotificationCommand stores the 0x92 total here so the
	 * lost record ids can be requested again against that count.
	 */
	public static int notificationPacketTotal;
}
