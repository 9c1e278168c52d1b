/*
 * Receives the broadcasts that MainActivity registers: the rating action posts message 16 to the
 * activity's handler, and every other action restarts the app.
 */
package cn.torromex.appscomm.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import cn.torromex.appscomm.pedometer.util.LogUtil;

/**
 * 监听语言、时区、日期变化及星级评分广播
 */
class StarReceiver extends BroadcastReceiver {
	final MainActivity activity;

	StarReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.mykronoz.zewatch4.ACTION_GATT_STAR_EXPERIENCE".equals(intent.getAction())) {
			LogUtil.verboseClass(MainActivity.TAG, "----------------------收到星级评分广播消息----------------------");
			activity.handler.sendEmptyMessage(16);
		} else {
			// 重新启动应用
			Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			// Starting the launch intent with CLEAR_TOP and then killing the current process
			// starts the app again from its launch activity, so the state built at startup is
			// rebuilt under the new locale, time zone or date.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(launchIntent);
			Process.killProcess(Process.myPid());// 退出程序
		}
	}
}
