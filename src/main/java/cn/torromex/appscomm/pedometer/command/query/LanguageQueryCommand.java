/*
 * Reads or sets the device language through command 0x0B. The int constructor sends 0x70 with
 * value encoded in len bytes, the byte constructor sends 0x71 with one byte, and both share
 * parseReply, which writes the result into shared static DeviceStatus fields and returns 0, or -1
 * for an unexpected length.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/***
 * 查询设备当前语言
 *
 */
public class LanguageQueryCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public LanguageQueryCommand(BluetoothCallback callback, int len, byte value) {
        super(callback, (byte) 0x0B, (byte) 0x71);
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = new byte[] {
            value
        };
        super.setParam(param);
        super.setData(data);
    }

    public LanguageQueryCommand(BluetoothCallback callback, int len, int value) {
        super(callback, (byte) 0x0B, (byte) 0x70);
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = MiscUtils.intToBytes(value, len);
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = 0;

        // A 1-byte reply carries only the current language; a 4-byte reply adds the OTA language
        // and a two-part version, and any other length stores nothing.
        if (paramLength == 1) {
            DeviceStatus.currentLanguage = paramValue[0] & 0xFF;
        } else if (paramLength == 4) {
            DeviceStatus.currentLanguage = paramValue[0] & 0xFF;
            DeviceStatus.otaLanguage = paramValue[1] & 0xFF;
            // Bytes 2 and 3 are read unsigned and joined with a dot, so 0x01 then 0x0A gives
            // "1.10".
            DeviceStatus.otaLanguageVersion = (paramValue[2] & 0xFF) + "." + (paramValue[3] & 0xFF);
            LogUtil.error(logTag, "curLanguage=" + DeviceStatus.currentLanguage + "/otaLanguage="
                    + DeviceStatus.otaLanguage + "/otaVersion=" + DeviceStatus.otaLanguageVersion);
        } else {
            ret = -1;
        }
        return ret;
    }
}
