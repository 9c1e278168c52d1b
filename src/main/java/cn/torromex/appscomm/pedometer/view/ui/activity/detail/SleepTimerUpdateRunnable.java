/*
 * Recomputes elapsed sleep from lastSleepTimeStamp and writes it to the page as hours and minutes,
 * dropping the seconds.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import cn.torromex.appscomm.pedometer.R;

class SleepTimerUpdateRunnable implements Runnable {
	final SleepTimerRunnable parent;
	SleepTimerUpdateRunnable (SleepTimerRunnable parent) {
		this.parent = parent;
	}
	@Override
	public void run() {
		// Math.abs keeps the value positive even if the clock moved back before the start time.
		parent.ui.recLen = Math.abs(System.currentTimeMillis() - parent.ui.lastSleepTimeStamp)/ 1000;
		// Example: 5,430,000 ms elapsed gives recLen 5430, so h = 1 and m = 90 % 60 = 30, shown as
		// 1h30min.
		int h = (int) parent.ui.recLen / 3600;
		int m = (int) parent.ui.recLen / 60 % 60;
		parent.ui.tv_activity_detail_start_sleep_time
				.setText(h + parent.ui.context.getResources().getString(R.string.s_activity_detail_unit_h) + m + parent.ui.context.getResources().getString(R.string.s_activity_detail_unit_min));
	}
	
}
