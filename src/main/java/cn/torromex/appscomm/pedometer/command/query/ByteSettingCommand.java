/*
 * Sends a single byte as command 0xD with 0x71 and treats every reply as success.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 字节参数设置
 */
public class ByteSettingCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public ByteSettingCommand(BluetoothCallback callback, int len, byte value) {
        super(callback, (byte) 0xD, (byte) 0x71);
        // The length field is encoded from len as given and does not depend on the data array,
        // which always holds exactly one byte.
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = new byte[] {
            value
        };
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        return 0;
    }
}
