/*
 * Builds a battery query (command 0x08 with 0x70) whose data is value encoded in len bytes, and on
 * a one-byte reply stores the level in the shared static DeviceStatus.batteryLevel, returning 0,
 * or -1 for any other reply length.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 电量查询命令
 */
public class BatteryQueryCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public BatteryQueryCommand(BluetoothCallback callback, int len, int value) {
        super(callback, (byte) 0x08, (byte) 0x70);
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = MiscUtils.intToBytes(value, len);
        LogUtil.info(this.logTag, "");
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = 0;
        if (paramLength == 1) {
            // Masking with 0x0ff reads the byte as unsigned, so a raw byte of -56 becomes 200
            // rather than a negative level.
            int batteryLevel = (paramValue[0] & 0x0ff);
            DeviceStatus.batteryLevel = batteryLevel;
            LogUtil.info(logTag, "查询返回 : 电量值是" + batteryLevel);
        } else {
            ret = -1;
        }
        return ret;
    }
}
