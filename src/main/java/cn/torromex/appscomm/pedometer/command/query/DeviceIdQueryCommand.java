/*
 * Queries the watch ID with command 0x02 and 0x70, sending value encoded in len bytes, and decodes
 * the reply as US-ASCII into the shared static DeviceStatus.watchId.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.util.Arrays;

/**
 * 查询ID号命令
 */
public class DeviceIdQueryCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public DeviceIdQueryCommand(BluetoothCallback callback, int len, int value) {
        super(callback, (byte) 0x02, (byte) 0x70);
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = MiscUtils.intToBytes(value, len);
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = 0;
        // An empty reply returns 1 and leaves watchId unchanged; an exception while decoding
        // returns -1.
        if (paramLength > 0) {
            try {
                // Only the first paramLength bytes are decoded, so trailing bytes in paramValue
                // are ignored; if paramLength exceeds the array length, copyOfRange pads the copy
                // with zero bytes.
                String watchID = DeviceStatus.watchId = new String((Arrays.copyOfRange(paramValue, 0, paramLength)), "US-ASCII");
                LogUtil.info(this.logTag, "watchID : " + watchID);
            } catch (Exception e) {
                ret = -1;
            }
        } else {
            ret = 1;
        }

        return ret;
    }
}
