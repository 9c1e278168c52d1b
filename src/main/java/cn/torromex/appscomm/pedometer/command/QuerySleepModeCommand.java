package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.HeartRateSyncManager;
import cn.torromex.appscomm.pedometer.util.Logger;

public class QuerySleepModeCommand extends Command {

	public QuerySleepModeCommand( BluetoothCallback bluetoothCallback , int dataLength , int mode ){
		super( bluetoothCallback , (byte) 81 , 
				(byte) 112 );
		byte[] arrayDataLength = HeartRateSyncManager.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = HeartRateSyncManager.intToBytes( mode , dataLength );
		Logger.info(super.logTag, "查询 : 获取运动睡眠模式...");
		super.setDataLength( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		// This starts as failure and becomes 0 only for a one-byte reply.
		int result = -1;
		if( replyRealDataLength == 1 ){
			DeviceStatus.l = (int)(replyRealData[0] & 0xFF);
			// The log treats 0 as sport mode and any other value as sleep mode.
			Logger.info(super.logTag, "查询返回 : 设备处于" + ( (DeviceStatus.l == 0 )? "运动模式" : "睡眠模式" ) );
			result = 0;
		}
		return result;
	}

}
