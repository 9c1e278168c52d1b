/*
 * Builds command 89 with 112, whose payload comes from num and dataLength. On a two-byte reply it
 * stores the decoded count in the static DeviceStatus.heartRateCount. Any other reply length
 * returns -1 and leaves the count as it was.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.LogUtil;

public class QueryHeartRateCountCommand extends Command {

	public QueryHeartRateCountCommand( BluetoothCallback bluetoothCallback , int dataLength , int num ){
		super( bluetoothCallback , (byte) 89 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( num , dataLength );
		LogUtil.info(super.logTag, "查询 : 准备获取心率条数...");
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		if( replyRealDataLength == 2 ){
			DeviceStatus.heartRateCount = (int) MiscUtils.bytesToLong( replyRealData , 0 , 1);
			LogUtil.info(super.logTag, "查询返回 : 心率数据" + DeviceStatus.heartRateCount + "条!!!");
			// 0xFFFF (65535) is turned into 0, but only after the log line, so the log shows 65535
			// while DeviceStatus.heartRateCount ends up as 0.
			if( DeviceStatus.heartRateCount == 0xFFFF ){
				DeviceStatus.heartRateCount = 0;
			}
		} else {
			result = -1;
		}
		return result;
	}

}
