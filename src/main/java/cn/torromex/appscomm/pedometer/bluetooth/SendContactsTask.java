/*
 * Runs ten seconds after services are discovered. It starts contact sending only when the stored
 * preference enables it, a device version string is stored and non-empty, and AppConfig reports a
 * bound device. If any of these fails, it does nothing.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.service.SendContactsService;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

/**
 * 发送通信录任务
 */
class SendContactsTask implements Runnable {

	final BluetoothEventReceiver owner;
	
	SendContactsTask(BluetoothEventReceiver eventReceiver) {
        this.owner = eventReceiver;
    }

	@Override
	public void run() {
		// The cast result is unboxed, so the stored value must be a non-null Boolean.
		boolean isSendContacts = (Boolean) SharedPrefs.get("sp_is_send_contacts", 4);

		LogUtil.info(BluetoothUtil.TAG, "isSendContacts=" + isSendContacts);
		
		// 已开启通信录发送、有设备版本且已绑定设备时才发送
		String deviceVersion = (String) SharedPrefs.get("device_version", 1);
		if (isSendContacts && !TextUtils.isEmpty(deviceVersion) && AppConfig.isDeviceBound(false)) {
			// The rebuilt version string is used only for the log line below.
			String version = "";
			if (!TextUtils.isEmpty(deviceVersion)) {
				version += deviceVersion;
			}
			LogUtil.info(BluetoothUtil.TAG, ">>>>>>>>>>>>>>>>>version=" + version);
			SendContactsService.sendContacts();
		}
	}
}
