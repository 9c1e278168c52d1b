/*
 * Builds command 80 as a 112 form taking one int or as a 113 form for one goal (type, two-byte
 * value, unit). parseReply reads replies made of three-byte entries into the DeviceStatus goals by
 * position: steps, calories, distance, sleep, then active time.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.LogUtil;

public class SportDataCommand extends Command {

	public SportDataCommand( BluetoothCallback bluetoothCallback , int dataLength , int getConfig ){
		super( bluetoothCallback , (byte) 80 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( getConfig , dataLength );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}

	public SportDataCommand( BluetoothCallback bluetoothCallback , int dataLength , byte configType , int value , byte unit ){
		super( bluetoothCallback , (byte) 80 , (byte) 113 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		// The array is sized by dataLength, yet bytes 0 to 3 are always written, so a dataLength
		// below 4 throws an index-out-of-bounds exception; any later bytes stay 0.
		byte[] arrayCommandData = new byte[dataLength];
		byte[] arrayValue = MiscUtils.intToBytes( value , 2 );
		arrayCommandData[0] = configType;
		arrayCommandData[3] = unit;
		// Bytes 1 and 2 hold value as two bytes; configType goes at byte 0 and unit at byte 3.
		System.arraycopy( arrayValue , 0 , arrayCommandData , 1 , 2 );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		// The length must be a positive multiple of 3; a reply of 0, 4 or 7 bytes returns -1 and
		// changes nothing.
		if( replyRealDataLength > 0 && replyRealDataLength%3 == 0 ){
			int count = replyRealDataLength / 3;
			for( int i = 0 ; i < count ; i++ ){
				// Entry i occupies bytes 3i to 3i+2: offsets 3i and 3i+1 decode to the value and
				// 3i+2 holds the unit, so entry 1 reads offsets 3, 4 and 5.
				int data = (int) MiscUtils.bytesToLong(replyRealData, i * 3, i * 3 + 1);
				int unit = replyRealData[i * 3 + 2] & 0xff ;
				switch( i ){
				case 0 :
					// The step value is multiplied by 100, so a decoded 100 sets goalStep to
					// 10000.
					DeviceStatus.goalStep = data * 100;
					DeviceStatus.goalStepUnit = unit;
					LogUtil.info(super.logTag, "步数:"+DeviceStatus.goalStep);
					break;
				case 1 :
					DeviceStatus.goalCalories = data;
					DeviceStatus.goalCaloriesUnit = unit;
					LogUtil.info(super.logTag, "卡路里:"+DeviceStatus.goalCalories);
					break;
				case 2 :
					DeviceStatus.goalDistance = data;
					DeviceStatus.goalDistanceUnit = unit;
					LogUtil.info(super.logTag, "距离:"+DeviceStatus.goalDistance);
					break;
				case 3 :
					DeviceStatus.goalSleep = data;
					DeviceStatus.goalSleepUnit = unit;
					LogUtil.info(super.logTag, "睡眠时间:"+DeviceStatus.goalSleep);
					break;
				case 4 :
					DeviceStatus.goalSportTime = data;
					DeviceStatus.goalSportTimeUnit = unit;
					LogUtil.info(super.logTag, "活动时长:"+DeviceStatus.goalSportTime);
					break;
				// Entries past the fifth are skipped, and a 6-byte reply updates only steps and
				// calories, leaving the other goals as they were.
				default :
					break;
				}
			}
		} else {
			result = -1;
		}
		return result;
	}

}
