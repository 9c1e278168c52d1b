package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.HeartRateSyncManager;
import cn.torromex.appscomm.pedometer.util.Logger;

public class SportDataCommand extends Command {

	public SportDataCommand( BluetoothCallback bluetoothCallback , int dataLength , int getConfig ){
		super( bluetoothCallback , (byte) 80 , (byte) 112 );
		byte[] arrayDataLength = HeartRateSyncManager.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = HeartRateSyncManager.intToBytes( getConfig , dataLength );
		super.setDataLength( arrayDataLength );
		super.setData( arrayCommandData );
	}

	public SportDataCommand( BluetoothCallback bluetoothCallback , int dataLength , byte configType , int third , byte fourth ){
		super( bluetoothCallback , (byte) 80 , (byte) 113 );
		byte[] arrayDataLength = HeartRateSyncManager.intToBytes( dataLength , 2 );
		// The payload is allocated at dataLength, and bytes 0 to 3 are written, so dataLength must
		// be at least 4.
		byte[] arrayCommandData = new byte[dataLength];
		byte[] arrayThird = HeartRateSyncManager.intToBytes( third , 2 );
		arrayCommandData[0] = configType;
		arrayCommandData[3] = fourth;
		// Bytes 1 and 2 hold third as two bytes; configType goes at byte 0 and fourth at byte 3.
		System.arraycopy( arrayThird , 0 , arrayCommandData , 1 , 2 );
		super.setDataLength( arrayDataLength );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		// The reply is a list of three-byte records, a two-byte value then a one-byte unit; empty
		// or uneven lengths return -1.
		if( replyRealDataLength > 0 && replyRealDataLength%3 == 0 ){
			int count = replyRealDataLength / 3;
			for( int i = 0 ; i < count ; i++ ){
				// Record i sits at offset i*3; for example, record 2 reads value bytes 6 and 7 and
				// unit byte 8.
				int data = (int) HeartRateSyncManager.bytesToLong(replyRealData, i * 3, i * 3 + 1);
				int unit = replyRealData[i * 3 + 2] & 0xff ;
				switch( i ){
				case 0 :
					// The first record is multiplied by 100, so a raw 25 is stored as 2500.
					DeviceStatus.q = data * 100;
					DeviceStatus.r = unit;
					Logger.info(super.logTag, "步数:"+DeviceStatus.q);
					break;
				case 1 :
					DeviceStatus.s = data;
					DeviceStatus.t = unit;
					Logger.info(super.logTag, "卡路里:"+DeviceStatus.s);
					break;
				case 2 :
					DeviceStatus.w = data;
					DeviceStatus.x = unit;
					Logger.info(super.logTag, "距离:"+DeviceStatus.w);
					break;
				case 3 :
					DeviceStatus.y = data;
					DeviceStatus.z = unit;
					Logger.info(super.logTag, "睡眠时间:"+DeviceStatus.y);
					break;
				case 4 :
					DeviceStatus.u = data;
					DeviceStatus.v = unit;
					Logger.info(super.logTag, "活动时长:"+DeviceStatus.u);
					break;
				// Records after the fifth are read but then dropped.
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
