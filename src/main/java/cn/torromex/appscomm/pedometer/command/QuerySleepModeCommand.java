/*
 * Builds command 81 with 112, whose payload comes from mode and dataLength. It reads a one-byte
 * reply into DeviceStatus.sleepState and logs which of two modes that value names.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.LogUtil;

public class QuerySleepModeCommand extends Command {

	public QuerySleepModeCommand( BluetoothCallback bluetoothCallback , int dataLength , int mode ){
		super( bluetoothCallback , (byte) 81 , 
				(byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( mode , dataLength );
		LogUtil.info(super.logTag, "查询 : 获取运动睡眠模式...");
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		// Starts at -1, so any reply that is not exactly one byte fails; only the one-byte branch
		// sets 0.
		int result = -1;
		if( replyRealDataLength == 1 ){
			DeviceStatus.sleepState = replyRealData[0] & 0xFF;
			// Only 0 is logged as sport mode; every other value, such as 2, is logged as sleep
			// mode.
			LogUtil.info(super.logTag, "查询返回 : 设备处于" + ( (DeviceStatus.sleepState == 0 )? "运动模式" : "睡眠模式" ) );
			result = 0;
		}
		return result;
	}

}
