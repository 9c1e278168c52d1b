/*
 * Requests a version string (command 0x03 with 0x70) and files the reply into one of several
 * shared static DeviceStatus fields. The first reply byte selects the field and the remaining
 * bytes are the version text, decoded as US-ASCII. Returns 0 once stored, 1 for an empty reply and
 * -1 if decoding or storing throws.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.util.Arrays;

/**
 * 硬件固件版本查询命令
 */
public class FirmwareVersionQuery extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public FirmwareVersionQuery(BluetoothCallback callback, int len, int value) {
        super(callback, (byte) 0x03, (byte) 0x70);
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = MiscUtils.intToBytes(value, len);
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = 0;
        if (paramLength > 0) {
            String version;
            try {
                // Byte 0 is left out of the text, so a reply of 0x01 followed by the bytes of
                // "1.2" yields version "1.2", which the switch stores in firmwareVersion.
                version = new String(Arrays.copyOfRange(paramValue, 1, paramLength), "US-ASCII");
                switch (paramValue[0]) {
                    case 0x00:
                        DeviceStatus.versionType0 = version;
                        break;
                    case 0x01:
                        DeviceStatus.firmwareVersion = version;
                        break;
                    case 0x02:
                        DeviceStatus.versionType2 = version;
                        break;
                    case 0x03:
                        DeviceStatus.versionType3 = version;
                        break;
                    case 0x04:
                        DeviceStatus.versionType4 = version;
                        break;
                    // Selectors above 0x04, and negative ones since paramValue[0] is a signed
                    // byte, all share versionTypeOther.
                    default:
                        DeviceStatus.versionTypeOther = version;
                        break;
                }
            } catch (Exception e) {
                return -1;
            }

            // Logging has its own try block so that a logging failure cannot change the return
            // value after the field is stored.
            try {
                LogUtil.info(this.logTag, "version : " + version);
            } catch (Exception e) {
            }
        } else {
            ret = 1;
        }

        return ret;
    }

}
