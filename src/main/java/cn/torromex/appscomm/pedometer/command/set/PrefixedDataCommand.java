/*
 * Frames a key byte plus caller data into a len-byte payload with 0x71 as the second header byte,
 * and reports every reply as success.
 */
package cn.torromex.appscomm.pedometer.command.set;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/***
 * Sends a key byte followed by the data (command 0x74).
 *
 */
public class PrefixedDataCommand extends Command {
    public PrefixedDataCommand(BluetoothCallback callback, int len, byte key,
            byte[] dat) {
        super(callback, (byte) 0x74, (byte) 0x71);
        byte[] param = MiscUtils.intToBytes(len, 2);
        // len must be at least dat.length + 1 or the copy throws; with len 5 and a 3-byte dat, the
        // last byte stays zero.
        byte[] data = new byte[len];
        data[0] = key;
        System.arraycopy(dat, 0, data, 1, dat.length);
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        return 0;
    }
}
