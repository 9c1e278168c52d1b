/*
 * Builds command 94 either as a 112 form carrying isAutomatic, or as a 113 form that lays out the
 * auto flag, reminder start and end times, a duration and extraSetting in one array. parseReply
 * decodes an eight-byte reply into the sleep fields of DeviceStatus and returns -1 for any other
 * length.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class SleepSettingCommand extends Command {
	
	/**
	 * 查询指令
	 */
	public SleepSettingCommand( BluetoothCallback bluetoothCallback , int dataLength , int isAutomatic ){
		super( bluetoothCallback , (byte) 94 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( isAutomatic , dataLength );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	/**
	 * 数据传输指令
	 */
	public SleepSettingCommand( BluetoothCallback bluetoothCallback , 
			int dataLength , 
			int isAutomatic , 
			int remindStartHour , int remindStartMinute , 
			int remindEndHour , int remindEndMinute ,
			int duration , int extraSetting ){
		super( bluetoothCallback , (byte) 94 , (byte) 113 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		// The array is sized by dataLength, but bytes 0 to 5 and the extraSetting bytes from
		// offset 6 are always written. A dataLength too small to hold them throws an
		// index-out-of-bounds exception, and any bytes past them stay 0.
		byte[] arrayCommandData = new byte[dataLength];
		// Each int is narrowed by a byte cast that keeps only its low 8 bits, so 300 would be sent
		// as 44.
		arrayCommandData[0] = (byte)isAutomatic;
		arrayCommandData[1] = (byte)remindStartHour;
		arrayCommandData[2] = (byte)remindStartMinute;
		arrayCommandData[3] = (byte)remindEndHour;
		arrayCommandData[4] = (byte)remindEndMinute;
		arrayCommandData[5] = (byte)duration;
		// 最后两个字节
		byte[] arrayExtraSetting = MiscUtils.intToBytes( extraSetting , 2 );
		System.arraycopy( arrayExtraSetting , 0 , arrayCommandData , 6 , arrayExtraSetting.length );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		if( replyRealDataLength == 8 ){
			// 第一个字节：最高位为开关，低7位为数值
			DeviceStatus.sleepAutoEnabled = ( (replyRealData[0] & 0x80) > 0 )? true : false;
			// A first byte of 0x85 gives enabled true and value 5, while 0x05 gives false and 5.
			DeviceStatus.sleepAutoValue = replyRealData[0] & 0x7F;
			DeviceStatus.sleepRemindStartHour = replyRealData[1] & 0xFF;
			DeviceStatus.sleepRemindStartMinute = replyRealData[2] & 0xFF;
			DeviceStatus.sleepRemindEndHour = replyRealData[3] & 0xFF;
			DeviceStatus.sleepRemindEndMinute = replyRealData[4] & 0xFF;
			DeviceStatus.sleepDuration = replyRealData[5] & 0xFF;
		} else {
			result = -1;
		}
		return result;
	}

}
