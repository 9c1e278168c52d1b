/*
 * Puts two caller bytes into a len-byte payload sent as command 0x72 with 0x71, and treats every
 * reply as success.
 */
package cn.torromex.appscomm.pedometer.command.set;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * Sends two data bytes (command 0x72).
 */
public class TwoByteParamCommand extends Command {
    public TwoByteParamCommand(BluetoothCallback callback, int len,
            byte byte1, byte byte2) {
        super(callback, (byte) 0x72, (byte) 0x71);
        byte[] param = MiscUtils.intToBytes(len, 2);
        // A len below 2 makes the second write throw; bytes past index 1 stay zero, so len 4 sends
        // byte1, byte2, 0, 0.
        byte[] data = new byte[len];
        data[0] = byte1;
        data[1] = byte2;
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        return 0;
    }
}
