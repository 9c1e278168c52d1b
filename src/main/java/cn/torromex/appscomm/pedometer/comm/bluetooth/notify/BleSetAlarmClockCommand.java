/*
 * Builds the 0x91 request and stores the one-byte count the watch sends back in
 * DeviceStatus.reminderCount.
 */
package cn.torromex.appscomm.pedometer.comm.bluetooth.notify;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 提醒条数 (0x91): the watch answers the number of reminders it holds.
 */
public class BleSetAlarmClockCommand extends Command {

	/**
	 * The two-byte param gives the data length, and value is written in that many bytes, e.g.
	 * length 1 and value 0 give the data byte 00.
	 */
	public BleSetAlarmClockCommand( BluetoothCallback bluetoothCallback , int dataLength , int value ){
		super( bluetoothCallback , (byte) 0x91 , (byte) 112 );
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( MiscUtils.intToBytes( value , dataLength ) );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		if( replyRealDataLength == 1 ){
			// Masked with 0xFF so counts from 128 to 255 are not read as negative.
			DeviceStatus.reminderCount = replyRealData[0] & 0xFF;
			LogUtil.info(super.logTag, "查询返回 : 提醒" + DeviceStatus.reminderCount + "条!!!");
		} else {
			// Any reply length other than 1 gives -1 and leaves the stored count unchanged.
			result = -1;
		}
		return result;
	}

}
