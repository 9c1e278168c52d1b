package cn.torromex.appscomm.pedometer.bluetooth.command.packet;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.util.LogUtil;

public class ShortPayloadCommand extends Command {
    public ShortPayloadCommand(byte[] dat) {
        super(null, (byte) 0xd0, (byte) 0x80, new byte[] {}, dat);
        LogUtil.info(this.logTag, "");
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        return 0;
    }
}
