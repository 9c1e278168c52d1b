/*
 * Shows step two of pairing: a fixed title plus a guide image chosen by
 * AppConfig.selectedDeviceType. setStep2 fills both and runs from init, onStart and onResume, so
 * the image follows a device chosen on another page. Next opens SettingConnStep2DeviceTip; back
 * opens the Bluetooth pairing result page.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

/**
 * 描述:配对完成后的步骤二
 */

public class SettingConnStep2Tip extends BaseUI {
    private TextView next, step2Tip;
    private ImageView step2Img;

    public SettingConnStep2Tip(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_STEP_2;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_step2_tip, null);
        next = (TextView) middle.findViewById(R.id.tv_next);
        step2Tip = (TextView) middle.findViewById(R.id.step2_tip);
        step2Img = (ImageView) middle.findViewById(R.id.step2_img);
        setStep2();
    }

    private void setStep2() {
        String tip = getContext().getString(R.string.step2_ui_title);
        step2Tip.setText(tip);
        // The size is in scaled pixels, the TextView default unit, and overrides the size in the
        // layout this page shares with SettingConnStep2DeviceTip.
        step2Tip.setTextSize(20);
        // A switch on a String throws NullPointerException when selectedDeviceType is null. Any
        // value other than these two exact, case-sensitive names leaves the image set by the
        // layout or by an earlier call.
        switch (AppConfig.selectedDeviceType) {
            case "ZeWatch4":
                //根据选择跳转不同的引导图
                step2Img.setImageResource(R.mipmap.setting_connect_start_step2_zewatch4_img);
                break;
            case "ZeWatch4 HR":
                //根据选择跳转不同的引导图
                step2Img.setImageResource(R.mipmap.setting_connect_start_step2_zewatch4hr_img);
                break;
        }
    }

    @Override
    public void onStart() {
        // setStep2 only resets the same text and image, so running it here and again in onResume
        // gives the same result.
        setStep2();

    }

    @Override
    public void setListener() {
        next.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        setStep2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                PageManager.getInstance().openPage(SettingConnStep2DeviceTip.class);
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingConnPairBluetoothResultUI.class);
    }
}
