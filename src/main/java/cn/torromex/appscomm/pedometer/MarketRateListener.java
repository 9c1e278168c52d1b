/*
 * Handles the buttons of the store-rating dialog that StarPromptListener opens. onCancel marks the
 * prompt as done and opens the app's store listing, while onConfirm only records when the prompt
 * was last answered.
 */
package cn.torromex.appscomm.pedometer;

import android.content.Intent;
import android.net.Uri;

import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

class MarketRateListener implements DialogUtil.ConfirmCallback {
    final StarPromptListener parentListener;

    MarketRateListener(StarPromptListener starPromptListener) {
        this.parentListener = starPromptListener;
    }

    @Override
    public void onCancel() {
        LogUtil.infoClass(MainActivity.TAG, "准备进入商店评分...");
        SharedPrefs.put("sp_is_already_experience", true);

        // The host activity's package name identifies the listing, both in the market scheme and
        // in the web fallback.
        Uri uri = Uri.parse("market://details?id=" + this.parentListener.handler.activity.getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it;
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            this.parentListener.handler.activity.startActivity(intent);
        } catch (Exception e) {
            this.parentListener.handler.activity
                    .startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + this.parentListener.handler.activity.getPackageName())));
        }
    }

    @Override
    public void onConfirm() {
        LogUtil.infoClass(MainActivity.TAG, "不进入商店评分...");
        SharedPrefs.put("sp_last_experience_time", System.currentTimeMillis());
    }
}
