/*
 * Handles the two buttons of the feedback dialog that StarPromptListener opens. onCancel marks the
 * rating prompt as done and opens a support request page in the browser, while onConfirm only
 * records when the prompt was last answered.
 */
package cn.torromex.appscomm.pedometer;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

class FeedbackListener implements DialogUtil.ConfirmCallback {
	/**
	 * Gives access, through its handler, to the activity that opens the browser.
	 */
	final StarPromptListener parentListener;

	FeedbackListener(StarPromptListener starPromptListener) {
		this.parentListener = starPromptListener;
	}

	@Override
	public void onCancel() {
		LogUtil.infoClass(MainActivity.TAG, "准备进入发送反馈...");
		SharedPrefs.put("sp_is_already_experience", true);
		String language = AppConfig.language;
		LogUtil.infoClass(MainActivity.TAG, "帮助支持,国家名:" + language);

		String url = "https://support.brand.example/hc/en-us/requests/new";
		// Only a language equal to fr, ignoring case, picks the French page; a null, empty or
		// other language keeps the English one.
		if (!TextUtils.isEmpty(language) && "fr".equals(language.toLowerCase())) {
			url = "https://support.brand.example/hc/fr/requests/new";
		}
		MiscUtils.openUrlInBrowser(parentListener.handler.activity, url);
	}

	@Override
	public void onConfirm() {
		LogUtil.infoClass(MainActivity.TAG, "不发送反馈邮件...");
		SharedPrefs.put("sp_last_experience_time", System.currentTimeMillis());
	}
}
