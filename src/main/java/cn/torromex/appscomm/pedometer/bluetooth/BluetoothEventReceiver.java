/*
 * Drives the owning BluetoothUtil's link state from broadcasts sent by the BLE service and by the
 * system. A connected broadcast marks data ready. A services-discovered broadcast then marks the
 * link usable, starts OtherFunction, resumes the command queue and schedules contact sending. A
 * disconnect clears both flags, drops D5 commands, notifies CommandSender and reconnects. Write
 * callbacks advance the queue. Adapter on/off and location-provider changes reset the reconnect
 * counter and restart the connection unless an upgrade screen is showing. Because of the flags,
 * connected must arrive before services-discovered, or discovery triggers a restart instead.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingDFUResultUI;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingDFUUpdatingUI;

/** 系统消息广播接收器 **/
class BluetoothEventReceiver extends BroadcastReceiver {

    /**
     * Shared state holder: this receiver reads and writes its flags, service, mac, handler and
     * command list, and calls its connection methods.
     */
    final BluetoothUtil owner;

    BluetoothEventReceiver(BluetoothUtil bluetoothUtil) {
        super();
        this.owner = bluetoothUtil;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch compares a constant with equals, so a null action matches nothing and falls
        // through to the final logging branch.
        String action = intent.getAction();
        if (BluetoothLeServiceNew.ACTION_GATT_CONNECTED.equals(action)) { // Gatt连接上
            LogUtil.verbose(
                    BluetoothUtil.TAG,
                    "----------------------蓝牙消息 : 已连接(" + action
                            + ")----------------------------------");
            // A GATT connection alone does not allow sending; isGotResponse stays false until
            // services are discovered.
            owner.isDataReady = true;
            owner.isGotResponse = false;
        } else if (BluetoothLeServiceNew.ACTION_GATT_DISCONNECTED.equals(action)) { // Gatt断开连接
            LogUtil.verbose(
                    BluetoothUtil.TAG,
                    "----------------------蓝牙消息 : 断开连接(" + action
                            + ")-----------------------------");
            // Clearing both flags means sending stays blocked after a reconnect until a new
            // services-discovered broadcast arrives.
            owner.isDataReady = false;
            owner.isGotResponse = false;
            owner.removeD5Commands();
            CommandSender.getInstance().notifyLinkState(false, action);
            // Reconnection is attempted only while the service is bound; onlyStartService picks
            // between two connect paths that both use the stored mac.
            if (owner.service != null) {
                if (!owner.onlyStartService) {
                    owner.connectDevice(owner.mac);
                } else {
                    owner.setMacAndConnect(owner.mac);
                }
            }
        } else if (BluetoothLeServiceNew.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) { // 发现服务
            LogUtil.verbose(
                    BluetoothUtil.TAG,
                    "----------------------蓝牙消息 : 发现服务(" + action
                            + ")----------------------");
            LogUtil.info(
                    BluetoothUtil.TAG,
                    "发现蓝牙,"
                            + (owner.isDataReady ? "可以发送数据了!!!" : "还没有连接,还不可以发送数据!!!"));

            // 处于升级界面时不做处理
            if (AppConfig.activeUI.getClass() == SettingDFUUpdatingUI.class) {
                LogUtil.info(BluetoothUtil.TAG, "处于升级的界面,不进行断开重连...!!!");
                return;
            }

            // Discovery without a prior connected broadcast is treated as an inconsistent state
            // and resolved by a full restart.
            if (!owner.isDataReady) { // 未连接
                owner.isGotResponse = false;
                owner.restart(); // 重启
                return;
            }

            // The ready flags are set and the sending flag cleared before sendNext, so the queue
            // resumes with the link marked ready and no send in progress.
            owner.isGotResponse = true;
            BluetoothLeServiceNew.isReady = true;
            owner.isSendingFlag = false;
            OtherFunction.getInstance().start(); // 启动其他功能
            owner.sendNext();
            CommandSender.getInstance().notifyLinkState(true, action);

            LogUtil.info(BluetoothUtil.TAG, "10秒后启动通讯录发送服务");
            // The task runs on owner.handler 10000 ms later and checks its own conditions at that
            // time.
            owner.handler.postDelayed(new SendContactsTask(this), 10000L);

        } else if (BluetoothLeServiceNew.ACTION_DATA_WRITTEN.equals(action)) { // 写回调
            LogUtil.verbose(BluetoothUtil.TAG, "----------------------蓝牙消息 : 其他功能的写回调("
                    + action + ")----------------------");
            LogUtil.info(BluetoothUtil.TAG,
                    "其他功能的写回调" + " , 还有 " + owner.cmds.size() + " 个命令");
            // The logged count is taken before onCommandFinished, so it still includes the command
            // whose write just completed.
            owner.onCommandFinished();
        } else if (BluetoothLeServiceNew.ACTION_DATA_AVAILABLE.equals(action)) { // 接收数据
            LogUtil.verbose(BluetoothUtil.TAG,
                    "----------------------蓝牙消息 : 接收到数据(" + action
                            + ")------------------------------");
        } else if (BluetoothLeServiceNew.ACTION_HEART_RATE.equals(action)) {
            // If the extra is missing, 90 is stored; the log line reads the extra again with the
            // same default.
            AppConfig.lastHeartRate = intent.getIntExtra(
                    BluetoothLeServiceNew.EXTRA_DATA, 90);
            AppConfig.needsRefresh = true;
            LogUtil.warn("heartrate_real_time",
                    "目前心率值:" + intent.getIntExtra(BluetoothLeServiceNew.EXTRA_DATA, 90));
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) { // 蓝牙状态改变广播
            // The -1 default matches neither STATE_OFF nor STATE_ON, so a missing extra and the
            // transitional states are ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) { // 关闭蓝牙状态
                LogUtil.verbose(
                        BluetoothUtil.TAG,
                        "----------------------蓝牙消息 : 关闭蓝牙(" + action
                                + ")--------------------------------------------");
                LogUtil.info(BluetoothUtil.TAG, "关闭了蓝牙,因为关闭蓝牙后会有断开广播,这里不需要做任何处理...!!!");
                // Only the reconnect counter is reset here; reconnection is left to the disconnect
                // broadcast that follows.
                BluetoothLeServiceNew.reconnectCount = 0;
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) { // 开启蓝牙状态
                LogUtil.verbose(
                        BluetoothUtil.TAG,
                        "----------------------蓝牙消息 : 打开蓝牙(" + action
                                + ")--------------------------------------------");
                LogUtil.info(BluetoothUtil.TAG, "打开了蓝牙,准备尝试连接...!!!");

                // If checkGpsEnabled reports false, neither the counter is reset nor a restart is
                // attempted.
                if (!AppConfig.checkGpsEnabled(true)) {
                    return;
                }

                BluetoothLeServiceNew.reconnectCount = 0;

                // 处于升级界面时不重连
                if (AppConfig.activeUI.getClass() == SettingDFUUpdatingUI.class
                        || AppConfig.activeUI.getClass() == SettingDFUResultUI.class) {
                    return;
                }

                owner.restart();
            }
        } else if (("android.location.PROVIDERS_CHANGED").equals(action)) { // GPS状态改变广播
            // Any other combination, including an already connected device, leaves this broadcast
            // without effect.
            if (AppConfig.checkGpsEnabled(false) && AppConfig.isBluetoothEnabled() && !owner.isDataReady) {
                LogUtil.verbose(
                        BluetoothUtil.TAG,
                        "----------------------蓝牙消息 : 打开GPS(" + action
                                + ")--------------------------------------------");
                LogUtil.info(BluetoothUtil.TAG, "GPS和蓝牙都开启了,并且现在还没有连接,所以准备重启服务进行重连...");
                BluetoothLeServiceNew.reconnectCount = 0;

                // 处于升级界面时不重连
                if (AppConfig.activeUI.getClass() == SettingDFUUpdatingUI.class
                        || AppConfig.activeUI.getClass() == SettingDFUResultUI.class) {
                    return;
                }

                // The restart is posted to run 6 s later, so the thread delivering the broadcast is not held.
                owner.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        owner.restart();
                    }
                }, 6000L);
            }
        } else {
            LogUtil.verbose(
                    BluetoothUtil.TAG,
                    "----------------------蓝牙消息 : 其他消息(" + action
                            + ")----------------------");
        }
    }
}
