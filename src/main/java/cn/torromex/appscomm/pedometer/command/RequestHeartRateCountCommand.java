package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 获取心率数据. Record: id (2), time in seconds (4), heart rate (1).
 */
public class RequestHeartRateCountCommand extends RecordRequestCommand {

	/**
	 * Type 91. A record must be exactly 7 bytes or parseReply returns -1.
	 */
	public RequestHeartRateCountCommand( BluetoothCallback bluetoothCallback , int dataLength , int index , int total ){
		super( bluetoothCallback , (byte) 91 , dataLength , index , total );
	}

	@Override
	protected boolean parseRecord( int id , int replyRealDataLength , byte[] replyRealData ){
		if( replyRealDataLength != 7 ){
			return false;
		}
		long timestamp = MiscUtils.bytesToLong( replyRealData , 2 , 5 );
		// Read unsigned, so a rate of 200 is not read as -56.
		int heartRate = replyRealData[6] & 0xFF;
		DeviceStatus.heartRateDataList.add( new HeartRateData( id , heartRate , timestamp ) );
		return true;
	}

	@Override
	protected void clearRecords(){
		DeviceStatus.heartRateDataList.clear();
	}

	/** BluetoothUtil asks for lost records of 0x54, 0x56 and 0x92 only: the request is sent again **/
	@Override
	protected boolean requestLost( int total ){
		// Returning false makes parseReply answer 5 when records are missing.
		return false;
	}
}
