/*
 * Builds command 88 as a 112 form taking one int, or as a 113 form sending five bytes in the order
 * year, month, day, height, weight. parseReply copies a five-byte reply into DeviceStatus.ad
 * through ah and returns -1 for any other length.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

public class UserInfoCommand extends Command {

	public UserInfoCommand( BluetoothCallback bluetoothCallback , int dataLength , int height ){
		super( bluetoothCallback , (byte) 88 , (byte) 112 );
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = MiscUtils.intToBytes( height , dataLength );
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	/**
	 *  传输命令
	 */
	public UserInfoCommand( BluetoothCallback bluetoothCallback , int dataLength , byte year , byte month , byte day , byte height , byte weight  ){
		super( bluetoothCallback , (byte) 88 , (byte) 113 );
		// The payload is always these five bytes in this order while the param comes from
		// dataLength, so the two agree only when dataLength is 5.
		byte[] arrayDataLength = MiscUtils.intToBytes( dataLength , 2 );
		byte[] arrayCommandData = {
				year , month , day , height , weight
		};
		super.setParam( arrayDataLength );
		super.setData( arrayCommandData );
	}
	
	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		if( replyRealDataLength == 5 ){
			// Each byte is masked to 0 to 255 before it is stored, so a raw -1 is kept as 255.
			DeviceStatus.ad = replyRealData[0] & 0xFF;
			DeviceStatus.ae = replyRealData[1] & 0xFF;
			DeviceStatus.af = replyRealData[2] & 0xFF;
			DeviceStatus.ag = replyRealData[3] & 0xFF;
			DeviceStatus.ah = replyRealData[4] & 0xFF;
		} else {
			result = -1;
		}
		return result;
	}

}
