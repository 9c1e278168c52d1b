/*
 * Builds command 93 either as a 112 form taking one int, or as a 113 form carrying a maximum, a
 * minimum and an enabled flag. parseReply unpacks a three-byte reply into the DeviceStatus
 * heart-rate max, min and range-alert fields, and returns -1 for any other length.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class ReminderSettingCommand extends Command {
	
	/**
	 * 查询指令
	 */
	public ReminderSettingCommand( BluetoothCallback bluetoothCallback , int dataLength , int settings ){
		super( bluetoothCallback , (byte) 93 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( settings , dataLength );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	/**
	 * The setting form sends three bytes: max, min, then 1 or 0 for enabled.
	 */
	public ReminderSettingCommand( BluetoothCallback bluetoothCallback , int dataLength , byte max , byte min , boolean enabled  ){
		super( bluetoothCallback , (byte) 93 , (byte) 113 );
		// The param comes from dataLength while the payload is always three bytes, so the two
		// agree only when dataLength is 3.
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte inputEnabled = 0x00;
		if( enabled ){
			inputEnabled = 0x01;
		}
		byte[] arrayCommandData = { max , min , inputEnabled };
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		if( replyRealDataLength == 3 ){
			// Masking with 0xFF yields 0 to 255, so a raw byte of -56 is stored as 200.
			DeviceStatus.heartRateMax = replyRealData[0] & 0xFF;
			DeviceStatus.heartRateMin = replyRealData[1] & 0xFF;
			// Only a byte exactly equal to 1 turns the alert on; 0, 2 or 255 all give false.
			DeviceStatus.heartRateRangeAlert = ( (replyRealData[2] & 0xFF) == 1 )? true : false;
		} else {
			result = -1;
		}
		return result;
	}

}
