package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.HeartRateSyncManager;
import cn.torromex.appscomm.pedometer.util.Logger;

public class DeleteHeartRateDataCommand extends Command {

	public DeleteHeartRateDataCommand( BluetoothCallback bluetoothCallback , int dataLength , int deleteAll ){
		// Uses code 113 only; deleteAll is encoded into dataLength bytes. There is no query form.
		super( bluetoothCallback , (byte) 90 ,
				(byte) 113 );
		byte[] arrayDataLength = HeartRateSyncManager.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = HeartRateSyncManager.intToBytes( deleteAll , dataLength );
		super.setDataLength( arrayDataLength );
		super.setData( arrayCommandData );
		Logger.info(super.logTag, "修改 : 准备删除设备中的心率数据...");
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		// The reply is never checked; any reply counts as success.
		return 0;
	}

}
