/*
 * Shows the pairing steps overview. It builds the step-one line and the total-steps line from two
 * string resources around a superscripted model suffix. Both lines are rebuilt in init and again
 * in onResume, so they follow AppConfig.selectedDeviceType. Next opens the open-Bluetooth tip
 * page; back opens the bind/unbind page.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

/**
 * 描述:配对步骤提示
 */

public class SettingConnSteps extends BaseUI {
    private TextView next, step1, total_step;

    public SettingConnSteps(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_STEP;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_pair_step, null);
        next = (TextView) middle.findViewById(R.id.next);
        step1 = (TextView) middle.findViewById(R.id.step1);
        total_step = (TextView) middle.findViewById(R.id.total_step);
        setStep1();
        setTotalStep();

    }

    @Override
    public void onResume() {
        setStep1();
        setTotalStep();
    }

    private void setTotalStep() {
        total_step.setText("");
        // setText replaces the old content, so each rebuild starts from the first part of the text
        // instead of piling more appends onto the text from the previous resume.
        total_step.setText(getContext().getString(R.string.pair_total_step_content1));
        // This is an exact match, and null or any other value counts as the plain model. For
        // example, "ZeWatch4 HR" yields content1, then superscript 4HR, then a space and content2.
        if ("ZeWatch4 HR".equals(AppConfig.selectedDeviceType)) {
            total_step.append(MiscUtils.superscriptHtml("4HR"));
        } else {
            total_step.append(MiscUtils.superscriptHtml("4"));
        }
        total_step.append(" " + getContext().getString(R.string.pair_total_step_content2));
    }

    /**
     * Built the same way as setTotalStep, but from the step1 strings and into the step-one line.
     */
    private void setStep1() {
        step1.setText("");
        step1.setText(getContext().getString(R.string.step1_content1));
        if ("ZeWatch4 HR".equals(AppConfig.selectedDeviceType)) {
            step1.append(MiscUtils.superscriptHtml("4HR"));
        } else {
            step1.append(MiscUtils.superscriptHtml("4"));
        }
        step1.append(" " + getContext().getString(R.string.step1_content2));
    }

    @Override
    public void setListener() {
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // 下一步
                PageManager.getInstance().openPage(SettingConnOpenBluetoothTipUI.class);
                break;
        }
    }


    @Override
    public void goBack() {
        // 返回
        PageManager.getInstance().openPage(SettingConnBindUnbindUI.class);
    }
}
