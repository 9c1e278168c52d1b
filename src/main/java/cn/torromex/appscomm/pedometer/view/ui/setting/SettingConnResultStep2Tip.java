/*
 * Shows the second setup tip after a successful pairing, with a picture that matches the selected
 * watch type. The picture is chosen in onResume, so it follows AppConfig.selectedDeviceType each
 * time the page is shown. Types other than the two ZeWatch4 models keep the layout's default
 * image. Next opens SettingConnSuccessTip and back returns to SettingConnStep2Tip.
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

public class SettingConnResultStep2Tip extends BaseUI {
    private ImageView step2Selete;
    private TextView next;

    public SettingConnResultStep2Tip(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_RESULT_STEP2;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_step2_result_tip, null);
        // The views are looked up on the inflated middle layout, which init must create before
        // setListener or onResume run.
        next = (TextView) middle.findViewById(R.id.tv_next);
        step2Selete = (ImageView) middle.findViewById(R.id.iv_step2_selete);
    }

    @Override
    public void setListener() {
        next.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        initIv();
    }

    private void initIv() {
        switch (AppConfig.selectedDeviceType) {
            case "ZeWatch4":
                step2Selete.setImageResource(R.mipmap.setting_step_2_zewatch4_img);
                break;
            case "ZeWatch4 HR":
                step2Selete.setImageResource(R.mipmap.setting_step_2_zewatch4hr_img);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the next button is registered, so every other id falls through to the empty
        // default.
        switch (v.getId()) {
            case R.id.tv_next:
                PageManager.getInstance().openPage(SettingConnSuccessTip.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingConnStep2Tip.class);
    }
}
