package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.HeartRateSyncManager;
import cn.torromex.appscomm.pedometer.util.Logger;

public class DeleteSleepDataCommand extends Command {
	
	public DeleteSleepDataCommand( BluetoothCallback bluetoothCallback , int dataLength , int deleteAll ){
		// Code 85 with 113; deleteAll fills dataLength bytes, and the log line records the
		// request.
		super( bluetoothCallback , (byte) 85 ,
				(byte) 113 );
		byte[] arrayDataLength = HeartRateSyncManager.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = HeartRateSyncManager.intToBytes( deleteAll , dataLength );
		super.setDataLength( arrayDataLength );
		super.setData( arrayCommandData );
		Logger.info(super.logTag, "修改 : 准备删除设备中的睡眠数据...");
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		// The reply content is ignored and this always returns 0.
		return 0;
	}

}
