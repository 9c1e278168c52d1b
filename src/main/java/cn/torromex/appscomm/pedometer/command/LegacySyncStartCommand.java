/*
 * Queries the device (command 82, action 112) for how many sport and sleep records it holds. It
 * stores the two counts in the static fields DeviceStatus.sportCount and DeviceStatus.sleepCount,
 * where other code can read them.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class LegacySyncStartCommand extends Command {

	public LegacySyncStartCommand( BluetoothCallback bluetoothCallback , int dataLength , int num ){
		super( bluetoothCallback , (byte) 82 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		// num is sent on dataLength bytes, and that length also goes into the two-byte param.
		byte[] arrayCommandData = MiscUtils.intToBytes( num , dataLength );
		LogUtil.info(super.logTag, "查询 : 准备获取运动和睡眠条数...");
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		// Two counts of two bytes each: sport records, then sleep records.
		if( replyRealDataLength == 4 ){
			// Bytes 0 to 1 hold the sport count and bytes 2 to 3 the sleep count, both inclusive
			// ranges. A reply of any other length leaves both counts unchanged and returns -1.
			DeviceStatus.sportCount = (int) MiscUtils.bytesToLong( replyRealData , 0 , 1 );
			DeviceStatus.sleepCount = (int) MiscUtils.bytesToLong( replyRealData , 2 , 3 );
			LogUtil.info(super.logTag, "查询返回 : 运动数据" + DeviceStatus.sportCount + "条,睡眠数据" + DeviceStatus.sleepCount + "条!!!");
		} else {
			result = -1;
		}
		return result;
	}

}
