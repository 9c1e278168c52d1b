/*
 * Watches for a device reply that never comes: each run resets the shared tick count while no
 * reply is awaited, and advances it while one is. The timeout fires on the run that starts with 20
 * ticks, which the log shows as 20 * 500 / 1000.0 = 10.0 seconds. That run then clears the waiting
 * flag, counts the timeout, disconnects and broadcasts timeoutAction.
 */
package cn.torromex.appscomm.pedometer.service;

import java.util.TimerTask;

import cn.torromex.appscomm.pedometer.util.LogUtil;

/**向设备发送数据的超时处理任务
 */
class ResponseTimeoutTask extends TimerTask {
    final BluetoothLeServiceNew service;
     ResponseTimeoutTask(BluetoothLeServiceNew bluetoothLeServiceNew) {
        this.service=bluetoothLeServiceNew;
    }

    @Override
    public void run() {
        // The waiting flag and the timeout counter are static on BluetoothLeServiceNew, while the
        // tick count lives on the service instance passed in.
        if (!BluetoothLeServiceNew.waitingResponse) {
            //未发送数据,不需要检测超时,所以超时计数重置为0
            service.timeoutTicks = 0;
        } else {
            // 每次计数按半秒计算
            LogUtil.info("service_timeout",
                    "距离上次发送数据，已经用时:"
                            + (service.timeoutTicks * 500 / 1000.0f) + "秒...!!!");
            // 向设备端发送命令之后，超时计数+1
            service.timeoutTicks++;
            // 是否超时
            if (service.timeoutTicks > 20) {
                //发送的数据已经超时
                // 停止等待响应
                BluetoothLeServiceNew.waitingResponse = false;
                BluetoothLeServiceNew.timeoutCount++;
                // Setting the count to -2 only matters if a new send sets waitingResponse again
                // before the next run. Counting then restarts from -2, giving two extra ticks.
                // Otherwise the next run resets it to 0.
                service.timeoutTicks = -2;
                LogUtil.info("service_timeout",
                        "---发送的数据已超时("
                                + service.timeoutTicks + "秒)，超时次数是:" + BluetoothLeServiceNew.timeoutCount);
                // 标记为因超时断开连接
                service.disconnectedByTimeout = true;
                // 断开连接
                service.disconnect();
                service.broadcastUpdate(BluetoothLeServiceNew.timeoutAction, null);
            }
        }
    }
}
