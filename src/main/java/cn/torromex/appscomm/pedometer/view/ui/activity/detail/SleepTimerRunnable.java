/*
 * Repeating tick for the sleep page that marks the timer as running and redraws the elapsed time
 * on the UI thread.
 */
package cn.torromex.appscomm.pedometer.view.ui.activity.detail;

import android.app.Activity;

class SleepTimerRunnable implements Runnable {
	final ActivitySleepDetailStartSleepUI ui;
	SleepTimerRunnable (ActivitySleepDetailStartSleepUI ui) {
		this.ui = ui;
	}
	@Override
	public void run() {
		ui.isTimerRunnableRun = true;
		// 更新睡眠时间
		((Activity) ui.context).runOnUiThread(new SleepTimerUpdateRunnable(this));
		// Reposts the page's timerRunnable every 2 s until the page removes it with
		// removeCallbacks.
		ui.handler.postDelayed(ui.timerRunnable, 2000);
	}
}
