/*
 * Packs a date and time into a fixed byte layout and sends it as command 0x04 with 0x71; a 7-byte
 * reply is turned into text by MiscUtils.bytesToDateTime and only logged, never stored.
 */
package cn.torromex.appscomm.pedometer.command.query;

import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 设置时间
 */
public class SetTimeCommand extends cn.torromex.appscomm.pedometer.bluetooth.Command {
    public SetTimeCommand(BluetoothCallback callback, int len,
            int year, int month, int day,
            int hour, int minute, int second, int weekDay) {
        super(callback, (byte) 0x04, (byte) 0x71);
        byte[] param = MiscUtils.intToBytes(len, 2);
        // data is sized by len but written at offsets 0 through 7, so len must be at least 8 or
        // arraycopy throws; any bytes past index 7 stay zero.
        byte[] data = new byte[len];
        byte[] yearValue = MiscUtils.intToBytes(year, 2);//2
        byte[] monthValue = MiscUtils.intToBytes(month, 1);
        byte[] dayValue = MiscUtils.intToBytes(day, 1);
        byte[] hourValue = MiscUtils.intToBytes(hour, 1);
        byte[] minuteValue = MiscUtils.intToBytes(minute, 1);
        byte[] secondValue = MiscUtils.intToBytes(second, 1);
        byte[] weekDayValue = MiscUtils.intToBytes(weekDay, 1);
        // Layout: year in bytes 0 and 1, then month, day, hour, minute, second and weekday one
        // byte each at offsets 2 through 7.
        System.arraycopy(yearValue, 0, data, 0, 2);
        System.arraycopy(monthValue, 0, data, 2, 1);
        System.arraycopy(dayValue, 0, data, 3, 1);
        System.arraycopy(hourValue, 0, data, 4, 1);
        System.arraycopy(minuteValue, 0, data, 5, 1);
        System.arraycopy(secondValue, 0, data, 6, 1);
        System.arraycopy(weekDayValue, 0, data, 7, 1);
        LogUtil.info(this.logTag, "设置 : 准备同步时间到设备...");
        super.setParam(param);
        super.setData(data);
    }

    @Override
    public int parseReply(int paramLength, byte[] paramValue) {
        int ret = 0;
        // The accepted reply is 7 bytes, one shorter than the 8 written; any other length returns
        // -1.
        if (paramLength == 7) {
            String time = MiscUtils.bytesToDateTime(paramValue, 0);
            LogUtil.info(logTag, "查询返回 : 设备的时间是:" + time);
        } else {
            ret = -1;
        }
        return ret;
    }
}
