/*
 * Builds command 96 in one of two forms. An int third argument gives the 112 form, whose payload
 * is built from settings and dataLength. A byte third argument gives the 113 form, with a one-byte
 * payload. parseReply copies a one-byte reply into the static DeviceStatus.wristMode field.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class DeviceSettingCommand extends Command {
	
	/**
	 * 查询指令
	 */
	public DeviceSettingCommand( BluetoothCallback bluetoothCallback , int dataLength , int settings ){
		super( bluetoothCallback , (byte) 96 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( settings , dataLength );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	/**
	 * 数据传输指令
	 */
	public DeviceSettingCommand( BluetoothCallback bluetoothCallback , int dataLength , byte wristMode ){
		// Java picks this overload only when the third argument has type byte. A plain int literal
		// such as 1 selects the int form, so a caller must write (byte) 1 to reach this one.
		super( bluetoothCallback , (byte) 96 , (byte) 113 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = new byte[1];
		arrayCommandData[0] = wristMode;
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	/**
	 * 下位机回复
	 */
	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		// Only a one-byte reply is accepted; any other length returns -1 without touching
		// DeviceStatus.wristMode.
		if( replyRealDataLength == 1 ){
			DeviceStatus.wristMode = replyRealData[0];
		} else {
			result = -1;
		}
		return result;
	}

}
