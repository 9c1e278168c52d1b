/*
 * Reply parsing writes into the shared static DeviceStatus, so later readers of
 * DeviceStatus.configByte see the latest accepted reply; parseReply returns 0 when it stores and
 * -1 otherwise.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * Sends one config byte (command 0x0C) and stores the byte the device replies with.
 */
public class ConfigByteCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public ConfigByteCommand(BluetoothCallback callback, int len, byte value) {
        super(callback, (byte) 0x0C, (byte) 0x71);
        // The two-byte length comes from len alone, while data is always one byte.
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = new byte[] {
            value
        };
        LogUtil.info(this.logTag, "");
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = 0;
        // Any reply length other than 1 returns -1 and leaves the previous configByte unchanged;
        // the 0xFF mask makes byte -1 read as 255.
        if (paramLength == 1) {
            DeviceStatus.configByte = paramValue[0] & 0xFF;
        } else {
            ret = -1;
        }
        return ret;
    }
}
