package cn.torromex.appscomm.pedometer.comm.serial;

import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 串口命令帧: 6F | cmd | action | length (2, little-endian) | data | 8F, as on the Bluetooth link.
 */
public class SerialCommandFactory {

	/** Query frame of a command **/
	public static byte[] create(int cmdType) {
		// A query carries one data byte 0, so its length field is 1.
		return buildFrame(cmdType, 0x70, new byte[] { 0x00 });
	}

	/** Set-time frame: year (2), month, day, hour, minute, second **/
	public static byte[] createTime(int year, int month, int day, int hour, int minute, int second) {
		// The year takes two bytes and the other fields one each, so the time frame is always 13
		// bytes.
		byte[] data = new byte[7];
		System.arraycopy(MiscUtils.intToBytes(year, 2), 0, data, 0, 2);
		data[2] = (byte) month;
		data[3] = (byte) day;
		data[4] = (byte) hour;
		data[5] = (byte) minute;
		data[6] = (byte) second;
		return buildFrame(0x04, 0x71, data);
	}

	private static byte[] buildFrame(int cmdType, int action, byte[] data) {
		// The frame is the data plus 6 bytes: header, cmd, action, two length bytes and trailer.
		byte[] frame = new byte[data.length + 6];
		frame[0] = (byte) 0x6F;
		frame[1] = (byte) cmdType;
		frame[2] = (byte) action;
		System.arraycopy(MiscUtils.intToBytes(data.length, 2), 0, frame, 3, 2);
		System.arraycopy(data, 0, frame, 5, data.length);
		frame[frame.length - 1] = (byte) 0x8F;
		return frame;
	}
}
