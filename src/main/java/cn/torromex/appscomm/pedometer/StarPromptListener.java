/*
 * Answers the first rating prompt by opening a second dialog. onCancel leads to the store-rating
 * dialog handled by MarketRateListener, and onConfirm leads to the feedback dialog handled by
 * FeedbackListener. Both follow-up listeners reach the activity through this listener's handler.
 */
package cn.torromex.appscomm.pedometer;

import cn.torromex.appscomm.pedometer.util.DialogUtil;

class StarPromptListener implements DialogUtil.ConfirmCallback {
    final StarHandler handler;

    StarPromptListener(StarHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel() {
        // Any progress dialog is dismissed before the next dialog is shown.
        DialogUtil.dismissProgress();
        DialogUtil.showConfirmDialog(this.handler.activity,
                this.handler.activity.getString(R.string.s_star_about_content),
                this.handler.activity.getString(R.string.s_star_btn_no),
                this.handler.activity.getString(R.string.s_star_btn_ok),
                new MarketRateListener(this));
    }

    @Override
    public void onConfirm() {
        DialogUtil.dismissProgress();
        DialogUtil.showConfirmDialog(this.handler.activity,
                this.handler.activity.getString(R.string.s_star_give_feedback_content),
                this.handler.activity.getString(R.string.s_star_btn_no),
                this.handler.activity.getString(R.string.s_star_btn_ok),
                new FeedbackListener(this));
    }
}
