/*
 * Sport record request (command 84) built on RecordRequestCommand. Each 14-byte record becomes a
 * SportCacheData appended to DeviceStatus.sportDataList, which is cleared when a full request
 * starts. The total is kept in DeviceStatus.stepPacketTotal so lost records can be asked for one
 * at a time.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.contact.SportCacheData;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 获取运动数据. Record: id (2), time in seconds (4), steps (2), distance (2), calories (2),
 * active minutes (2).
 */
public class RequestStepCountCommand extends RecordRequestCommand {

	public RequestStepCountCommand( BluetoothCallback bluetoothCallback , int dataLength , int index , int total ){
		super( bluetoothCallback , (byte) 84 , dataLength , index , total );
	}

	@Override
	protected boolean parseRecord( int id , int replyRealDataLength , byte[] replyRealData ){
		// 14 bytes = 2 for the id, 4 for the time and 2 each for four values. Any other length
		// makes the base class return -1.
		if( replyRealDataLength != 14 ){
			return false;
		}
		SportCacheData data = new SportCacheData();
		data.id = id;
		// MiscUtils.bytesToLong takes inclusive byte indexes, so 2 to 5 covers the four time
		// bytes.
		data.timestamp = MiscUtils.bytesToLong( replyRealData , 2 , 5 );
		data.steps = (int) MiscUtils.bytesToLong( replyRealData , 6 , 7 );
		data.distance = (int) MiscUtils.bytesToLong( replyRealData , 8 , 9 );
		data.calories = (int) MiscUtils.bytesToLong( replyRealData , 10 , 11 );
		data.duration = (int) MiscUtils.bytesToLong( replyRealData , 12 , 13 );
		// The date string is derived from the record time, using the format MiscUtils selects for
		// type 14.
		data.date = MiscUtils.formatTimestampByType( data.timestamp , 14 );
		DeviceStatus.sportDataList.add( data );
		return true;
	}

	@Override
	protected void clearRecords(){
		DeviceStatus.sportDataList.clear();
	}

	@Override
	protected boolean requestLost( int total ){
		// Returning true lets the base class request the lowest missing id instead of restarting
		// the whole request.
		DeviceStatus.stepPacketTotal = total;
		return true;
	}
}
