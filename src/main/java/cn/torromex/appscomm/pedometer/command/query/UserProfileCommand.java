/*
 * Reads or writes a profile through command 0x05: the int constructor sends 0x70 with value
 * encoded in len bytes, and the byte constructor sends 0x71 with the profile bytes. parseReply
 * accepts 5- or 8-byte replies and copies them into watch-face fields of the shared static
 * DeviceStatus, returning 0, or -1 for any other length.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 获取用户资料
 */
public class UserProfileCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public UserProfileCommand(BluetoothCallback callback, int len, int value) {
        super(callback, (byte) 0x05, (byte) 0x70);
        byte[] param = MiscUtils.intToBytes(len, 2);
        byte[] data = MiscUtils.intToBytes(value, len);
        super.setParam(param);
        super.setData(data);
    }

    public UserProfileCommand(BluetoothCallback callback, int len,
            byte gender, byte age, byte height, byte weight,
            byte cycleMode, byte goal1, byte goal2, byte goal3) {
        super(callback, (byte) 0x05, (byte) 0x71);
        byte[] param = MiscUtils.intToBytes(len, 2);
        // len must be at least 5 for the first five writes; the goal bytes are written only when
        // len is exactly 8, so len 6 or 7 sends trailing zeros.
        byte[] data = new byte[len];
        data[0] = gender;//1
        data[1] = age;//1
        data[2] = height;//1
        data[3] = weight;//1
        data[4] = cycleMode;//1
        if (len == 8) {
            data[5] = goal1;
            data[6] = goal2;
            data[7] = goal3;
        }
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = -1;
        if (paramLength == 5 || paramLength == 8) {
            // Each byte is stored unsigned; a 5-byte reply fills the first five fields and leaves
            // the last three at their earlier values.
            DeviceStatus.watchFaceDateFormat = paramValue[0] & 0xFF;
            DeviceStatus.watchFaceTimeFormat = (paramValue[1] & 0xFF);
            DeviceStatus.watchFaceBatteryShow = paramValue[2] & 0xFF;
            DeviceStatus.watchFaceLunarFormat = (paramValue[3] & 0xFF);
            DeviceStatus.watchFaceScreenFormat = paramValue[4] & 0xFF;
            if (paramLength == 8) {
                DeviceStatus.watchFaceBackgroundStyle = paramValue[5] & 0xFF;
                DeviceStatus.watchFaceSportDataShow = paramValue[6] & 0xFF;
                DeviceStatus.watchFaceUsernameFormat = paramValue[7] & 0xFF;
            }
            ret = 0;
        }
        return ret;
    }
}
