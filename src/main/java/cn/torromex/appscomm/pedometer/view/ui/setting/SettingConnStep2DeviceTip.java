/*
 * Shows the step-two tip on how to operate the device, naming the heart-rate or the plain model
 * depending on AppConfig.isHeartRateDevice. init inflates the layout and fills the tip, and
 * onResume fills it again so the latest device choice shows. Next opens the step-two result tip;
 * back opens SettingConnStep2Tip.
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

/**
 * 描述:步骤二的设备操作提示
 */

public class SettingConnStep2DeviceTip extends BaseUI {
    private TextView next, step2Tip;

    public SettingConnStep2DeviceTip(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_STEP_2_DEVICE_TIP;
    }

    @Override
    public void init() {
        // Uses the same layout as SettingConnStep2Tip, so both pages find their views by the same
        // tv_next and step2_tip ids.
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_step2_tip, null);
        next = (TextView) middle.findViewById(R.id.tv_next);
        step2Tip = (TextView) middle.findViewById(R.id.step2_tip);
        setTip();
    }

    private void setTip() {
        boolean isHeartRate = AppConfig.isHeartRateDevice();
        String tip = getContext().getString(R.string.step2_device_tip);
        // The resource text holds the literal placeholder ZeRound, and String.replace swaps every
        // occurrence for the chosen model name; for a heart-rate device each ZeRound becomes the
        // zewatch4hr_choose text. If the placeholder is absent the text is shown unchanged.
        tip = isHeartRate ? tip.replace("ZeRound", getContext().getString(R.string.zewatch4hr_choose)) :
                tip.replace("ZeRound", getContext().getString(R.string.zewatch4_choose));
        step2Tip.setText(tip);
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
                //进入下步操作
                PageManager.getInstance().openPage(SettingConnResultStep2Tip.class);
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingConnStep2Tip.class);
    }
}
