/*
 * Sleep record request (command 86) built on RecordRequestCommand. The base class filters
 * duplicate ids and decides when the request is complete. This class turns each 7-byte record into
 * a SleepData in DeviceStatus.sleepDataList, clears that list when a full request starts, and lets
 * lost records be asked for one by one.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 获取睡眠数据. Record: id (2), time in seconds (4), type (1: 0 deep, 1 light, 2-4 awake, 16
 * begin, 17 end).
 */
public class RequestSleepCountCommand extends RecordRequestCommand {

	public RequestSleepCountCommand( BluetoothCallback bluetoothCallback , int dataLength , int index , int total ){
		super( bluetoothCallback , (byte) 86 , dataLength , index , total );
	}

	@Override
	protected boolean parseRecord( int id , int replyRealDataLength , byte[] replyRealData ){
		// Any length but 7 is rejected, and the base class then returns -1 without recording the
		// id.
		if( replyRealDataLength != 7 ){
			return false;
		}
		long timestamp = MiscUtils.bytesToLong( replyRealData , 2 , 5 );
		int type = replyRealData[6] & 0xFF;
		// The record id is not kept in SleepData; duplicate ids never reach this method because
		// the base class checks them first.
		DeviceStatus.sleepDataList.add( new SleepData( type , timestamp ) );
		return true;
	}

	@Override
	protected void clearRecords(){
		DeviceStatus.sleepDataList.clear();
	}

	@Override
	protected boolean requestLost( int total ){
		// Storing the total and returning true makes the base class ask for the lowest missing id
		// (result 4) instead of the whole list again.
		DeviceStatus.sleepPacketTotal = total;
		return true;
	}
}
