/*
 * Wraps a caller's byte array as a command with bytes 0x1 and 0x81, taking the two-byte length
 * from the array itself, and treats every reply as success.
 */
package cn.torromex.appscomm.pedometer.bluetooth.command.packet;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class EmptyPayloadCommand extends Command {
    public EmptyPayloadCommand(byte[] dat) {
        // dat.length is read before the base constructor runs, so a null dat throws here.
        super(null, (byte) 0x1, (byte) 0x81, MiscUtils.intToBytes(dat.length, 2), dat);
        LogUtil.info(this.logTag, "");
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        return 0;
    }
}
