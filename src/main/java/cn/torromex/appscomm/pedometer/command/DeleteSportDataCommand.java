/*
 * Builds a Command with codes 83 and 113 whose param comes from dataLength and whose payload comes
 * from deleteAll, and logs a notice about deleting the device's sport data; parseReply reports
 * success for every reply.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.LogUtil;

public class DeleteSportDataCommand extends Command {

	public DeleteSportDataCommand( BluetoothCallback bluetoothCallback , int dataLength , int deleteAll ){
		super( bluetoothCallback , (byte) 83 ,
				(byte) 113 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( deleteAll , dataLength );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
		LogUtil.info(super.logTag, "修改 : 准备删除设备中的运动数据...");
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		// Returns 0 without reading the reply, so no reply length or content can make this command
		// fail.
		return 0;
	}

}
