package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class WristModeCommand extends Command {
	
	/**
	 * 查询指令
	 */
	public WristModeCommand( BluetoothCallback bluetoothCallback , int dataLength , int frequency ){
		// Uses command code 92 with 112, the same value every query constructor here passes; the
		// payload is frequency written into dataLength bytes.
		super( bluetoothCallback , (byte) 92 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( frequency , dataLength );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	/**
	 * 数据传输指令
	 */
	public WristModeCommand( BluetoothCallback bluetoothCallback , int dataLength , byte frequency ){
		// Code 112 here becomes 113 for the setting; the payload is always one byte, so dataLength
		// should be 1 to match it.
		super( bluetoothCallback , (byte) 92 , (byte) 113 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = new byte[1];
		arrayCommandData[0] = frequency;
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	/**
	 * 下位机回复
	 */
	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		// Any reply length other than exactly one byte returns -1 and leaves DeviceStatus.heartRateFrequency
		// unchanged.
		if( replyRealDataLength == 1 ){
			DeviceStatus.heartRateFrequency = replyRealData[0];
		} else {
			result = -1;
		}
		return result;
	}

}
