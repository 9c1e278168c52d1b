/*
 * Bind/unbind page for the watch: a non-empty stored watch_ID means a watch is bound, and this
 * decides both the button text and the image shown. Every click first requires Bluetooth to be on.
 * When no watch is bound, the button leads to the setup steps. When one is bound and a network is
 * available, confirming clears the device fields in AppConfig and the stored device preferences,
 * submits the unpairing, resets CommandSender and empties the firmware folder, then opens the
 * device chooser.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.FirmwareManager;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.DialogUtil.OkCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

import java.io.File;

/**
 * 绑定/解绑
 *
 */
public class SettingConnBindUnbindUI extends BaseUI {

	static final Class TAG = SettingConnBindUnbindUI.class;
	/**
	 * Shows the chosen model's setup image, or the bound model's unpair image.
	 */
	private ImageView iv_setting_conn_bind_img; // 图片
	/**
	 * Its text switches between the start-setup tip and the unbind label.
	 */
	private TextView tv_setting_conn_setup_next; // 下一步&解绑

	public SettingConnBindUnbindUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.SETTING_CONNECT_BIND_UNBIND;
	}

	@Override
	public void init() {
		middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_bind_unbind, null);
		// 初始化图片
		iv_setting_conn_bind_img = (ImageView) middle.findViewById(R.id.iv_setting_conn_start_setup_img);
		// 初始化下一步
		tv_setting_conn_setup_next = (TextView) middle.findViewById(R.id.tv_setting_conn_setup_next);
	}

	@Override
	public void setListener() {
		tv_setting_conn_setup_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click is ignored unless checkBluetoothEnabled passes.
		if (!AppConfig.checkBluetoothEnabled(context, false)) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_setting_conn_setup_next: // 下一步
			// isEmpty also refreshes the view to match the current bind state.
			if(isEmpty()){ // 没绑定
				PageManager.getInstance().openPage(SettingConnSteps.class);
			} else { // 绑定了
				// The unbind dialog is offered only when HttpRequester reports a network;
				// otherwise a network-error dialog is shown.
				if(HttpRequester.getInstance().isNetworkAvailable()){ // 如果有网络的话
					String unbindTip = getContext().getString(R.string.s_setting_conn_unbind_tip);
					DialogUtil.showOkCancelDialog(context, unbindTip, new OkCallback() {
						@Override
						public void onClickOK() {
							// 恢复默认语言同步成功的标识
							AppConfig.isUpdateFirmware = false;
							// 手表状态，非连接或断开
							AppConfig.isUpdateLanguage = false;
							// 设置连接编号
							AppConfig.deviceId = 0;
							AppConfig.deviceType = "";
							FirmwareManager.getInstance().submitUnpairing();
							// 清空mac地址
							SharedPrefs.put("mac", "");
							SharedPrefs.put("device_name", "");
							SharedPrefs.put("watch_ID", "");
							SharedPrefs.put("device_version", "");
							SharedPrefs.put("device_type", "");
							SharedPrefs.put("device_cur_language", "");
							SharedPrefs.put("device_ota_language", "");
							SharedPrefs.put("device_ota_language_version", "");
							SharedPrefs.put("last_sync_time", "");
							SharedPrefs.put("last_sync_date", "");
							// Each key is reset with a value of its own type: int 0 for battery,
							// long 0 for experience time, and true for the contacts flag.
							SharedPrefs.put("sp_last_sync_battery", 0);
							SharedPrefs.put("sp_last_experience_time", 0L);
							SharedPrefs.put("sp_is_send_contacts", true);
							CommandSender.getInstance().reset();
							// 手表初始化第一次连接,必须把本地缓存的升级文件以及升级信息清空
							File[] filesBefore = AppConfig.filesDir.listFiles();
							// File counts before and after clearing are logged so the
							// firmware-folder cleanup can be checked.
							LogUtil.error(TAG, "length1:" + filesBefore.length);
							for (File file : filesBefore) {
								LogUtil.infoClass(TAG,"file name1 : " + file.getName());
							}
							MiscUtils.clearFirmwareDir();// 删除文件夹里面的所有固件
							File [] filesAfter = AppConfig.filesDir.listFiles();
							LogUtil.error(TAG, "length2:" + filesAfter.length);
							Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
							// After unbinding, the user goes to the chooser to pick a model again.
							PageManager.getInstance().openPage(SettingConnChooseDeviceUI.class);
						}
					});
				}else{
					DialogUtil.showDialogAsync(context, context.getString(R.string.s_public_networkerror));
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void goBack() {
		// Unbound returns to the device chooser and bound returns to settings; isEmpty also
		// refreshes the view.
		if(isEmpty()){ // 没绑定
			PageManager.getInstance().openPage(SettingConnChooseDeviceUI.class);
		}else{ // 绑定
			PageManager.getInstance().openPage(SettingUI.class);
		}
	}
	
    /**
     * 判断是否未绑定手表,并刷新绑定/解绑视图
     * @return 未绑定返回true
     */ 
    private boolean isEmpty() { 
    	// A null or empty watch_ID both count as unbound.
    	boolean isEmpty = TextUtils.isEmpty((String)SharedPrefs.get("watch_ID", 1));
    	showBindUnbindView(!isEmpty);
        return isEmpty;
    } 

	/**
	 * 显示绑定/解绑
	 */
	private synchronized void showBindUnbindView(boolean isBind){
		LogUtil.infoClass(TAG, "isBind : " + isBind);
		// Unbound uses the model chosen on the chooser page. "ZeWatch4 HR" is matched ignoring
		// case, and any other choice shows the ZeWatch4 image.
		if(isBind == false){ // 显示绑定视图
			tv_setting_conn_setup_next.setText(R.string.s_setting_conn_start_tip_text);
			if("ZeWatch4 HR".equalsIgnoreCase(AppConfig.selectedDeviceType)){ // HR
				iv_setting_conn_bind_img.setImageResource(R.mipmap.setting_connect_setup_zecircle4hr_img);
			} else {
				iv_setting_conn_bind_img.setImageResource(R.mipmap.setting_connect_setup_zecircle4_img);
			}
		} else { // 解绑
			// Bound uses the stored device type with exact matches only; any other value leaves
			// the previous image in place.
			switch (AppConfig.deviceType) {
				case "ZeWatch4": // ZeWatch4
					iv_setting_conn_bind_img.setImageResource(R.mipmap.setting_connect_unpair_zewatch4_img);
					break;
				case "ZeWatch4 HR": // ZeWatch4HR
					iv_setting_conn_bind_img.setImageResource(R.mipmap.setting_connect_unpair_zewatch4hr_img);
					break;
				default:
					break;
			}
			tv_setting_conn_setup_next.setText(R.string.s_setting_connect_unbind_caps);
		}
	}

	@Override
	public void onResume() {
		// Same check as isEmpty, so the view matches the stored bind state each time the page is
		// shown.
		boolean isBind = !TextUtils.isEmpty((String)SharedPrefs.get("watch_ID", 1));
		showBindUnbindView(isBind);
	}


}
