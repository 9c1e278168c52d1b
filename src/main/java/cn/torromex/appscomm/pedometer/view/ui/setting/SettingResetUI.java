/*
 * Factory-reset page. On resume it creates a Handler once and picks an illustration for the two
 * named device types, leaving the image as it is for any other type. Tapping the reset text checks
 * for a Bluetooth adapter and a device response, then asks for confirmation before showing
 * progress and sending the reset command. On success the reminder store is cleared at once. After
 * a five-second delay on the handler, the command sender is reset, the progress dialog is closed,
 * the "unit" pref is set to 1 and a success toast is shown.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

/**
 * 设置－恢复出厂设置UI
 */
public class SettingResetUI extends BaseUI {
    private final static Class TAG=SettingResetUI.class;
    @Override
    public Page getID() {
        return Page.SETTING_RESET;
    }

    private ImageView iv_setting_reset_img;
    private TextView tv_setting_reset;
    public SettingResetUI(Context context) {
        super(context);
    }

    @Override
    public void init() {
        middle=(ViewGroup) View.inflate(context, R.layout.ui_setting_reset, null);
        iv_setting_reset_img=(ImageView) findViewById(R.id.iv_setting_reset_img);
        tv_setting_reset=(TextView) findViewById(R.id.tv_setting_reset);
    }

    private void initData(){
        // The Handler is created lazily and reused. onBluetoothSuccessCallBack posts to it, and it
        // is only built here, so onResume must have run before a reset can succeed.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // A switch on a String matches with equals. Any other deviceType keeps whatever background
        // the layout already set.
        switch(AppConfig.deviceType){
            case "ZeWatch4":
                iv_setting_reset_img.setBackgroundResource(R.mipmap.setting_connect_start_zewatch4_img);
                break;
            case "ZeWatch4 HR":
                iv_setting_reset_img.setBackgroundResource(R.mipmap.setting_connect_start_zewatch4hr_img);
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
        tv_setting_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_setting_reset:
                BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                // A null adapter means the phone has no Bluetooth. This is checked before the
                // response flag, so that case gets its own message.
                if (mBluetoothManager.getAdapter() == null) {
                    Toast.makeText(context, R.string.s_public_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                }else if(!BluetoothUtil.getInstance().isResponseReceived()){
                    Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
                }else{
                    // The reset command is sent only from onClickOK, so a reset always needs the
                    // user's confirmation.
                    DialogUtil.showOkCancelDialog(context, R.string.s_setting_reset_tip, new DialogUtil.OkCallback() {
                        @Override
                        public void onClickOK() {
                            DialogUtil.showProgress(context, R.string.s_public_connect);
                            CommandSender.getInstance().resetDevice(SettingResetUI.this);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }

    @Override
    public void onBluetoothSuccessCallBack(Object obj) {
        // Reminders are deleted right away, before the delayed block runs.
        reminderDB.deleteAll();
        // 5000 ms delay; the progress dialog stays visible for that time and is closed inside the
        // Runnable.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommandSender.getInstance().reset();
                DialogUtil.dismissProgress();
                SharedPrefs.put("unit", 1);
                    Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
            }
        }, 5000);
    }

    @Override
    public void onBluetoothFailedCallBack(Object obj) {
        // On failure no local state has changed yet, so only the dialog is closed and a toast is
        // shown.
        DialogUtil.dismissProgress();
        Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
    }
}
