/*
 * Sends caller-built data as command 0x0E with 0x71 and reduces the reply to a status: 0 when the
 * first byte is zero, 1 when it is non-zero.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 升级模式设置
 *
 */
public class UpgradeModeCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public UpgradeModeCommand(BluetoothCallback callback, int len, byte[] dat) {
        super(callback, (byte) 0x0E, (byte) 0x71);
        super.setParam(MiscUtils.intToBytes(len, 2));
        super.setData(dat);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = 0;
        LogUtil.info(logTag, "解析升级模式的80:" + paramValue[0]);
        if (paramLength > 0) {
            // any non-zero status byte is reported as 1
            if (paramValue[0] != 0)
            {
                ret = 1;
            }
        } else {
            // A reply with paramLength 0 also yields 1, the same result as a non-zero status byte.
            ret = 1;
        }
        return ret;
    }
}
