/*
 * Handles messages on the looper it was created with, turning message 16 from StarReceiver into
 * the first rating prompt. The prompt appears only when three things hold: the experience flag is
 * unset, the network is available and AppConfig.isDeviceBound(false) is true. Otherwise the
 * message has no effect. Showing the prompt also stamps the last-prompt time, and other message
 * codes are ignored.
 */
package cn.torromex.appscomm.pedometer;

import android.os.Handler;
import android.os.Message;

import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

class StarHandler extends Handler {
    final MainActivity activity;

    StarHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 16:
                LogUtil.warn(MainActivity.TAG, "接收到handle消息");
                boolean experience = (Boolean) SharedPrefs.get("sp_is_already_experience", 4);
                if (!experience) {
                    if (HttpRequester.getInstance().isNetworkAvailable() && AppConfig.isDeviceBound(false)) {// 是否显示评价反馈
                        DialogUtil.dismissProgress();
                        // The time is recorded when the prompt is shown, before any answer.
                        SharedPrefs.put("sp_last_experience_time", System.currentTimeMillis());
                        DialogUtil.showConfirmDialog(this.activity, this.activity.getString(R.string.s_star_enjoy_content),
                                this.activity.getString(R.string.s_star_enjoy_btn_not), this.activity.getString(R.string.s_star_enjoy_btn_yes), new StarPromptListener(this));
                    }
                }
                break;
        }
    }
}
