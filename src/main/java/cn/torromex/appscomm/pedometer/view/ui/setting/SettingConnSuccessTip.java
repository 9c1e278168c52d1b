/*
 * Shows the tip that step two is done, naming the heart-rate or the plain model, and leads on to
 * the activity page when next is pressed. The tip is filled in init and refilled on resume. Back
 * opens SettingConnStep2Tip.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;

/**
 * 描述:步骤二完成提示
 */

public class SettingConnSuccessTip extends BaseUI {
    private TextView next, step2SuccessTip;

    public SettingConnSuccessTip(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_STEP_2_SUCCESS_TIP;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_step2_success_tip, null);
        next = (TextView) middle.findViewById(R.id.tv_next);
        step2SuccessTip = (TextView) middle.findViewById(R.id.step2_success_tip);
        setTip();
    }

    private void setTip() {
        boolean isHeartRate = AppConfig.isHeartRateDevice();
        String tip = getContext().getString(R.string.step2_device_done_tip);
        // Here the placeholder is the lowercase zeround, not the ZeRound used by the device tip
        // page. String.replace is case-sensitive, so the resource must use this exact case,
        // otherwise the text stays unchanged.
        tip = isHeartRate ? tip.replace("zeround", getContext().getString(R.string.zewatch4hr_choose)) :
                tip.replace("zeround", getContext().getString(R.string.zewatch4_choose));
        step2SuccessTip.setText(tip);
    }

    @Override
    public void onResume() {
        setTip();
    }

    @Override
    public void setListener() {
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Finishing the flow opens the main activity page instead of stepping back through
                // the setup pages.
                PageManager.getInstance().openPage(ActivityUI.class);
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingConnStep2Tip.class);
    }
}
