/*
 * Builds the personal information setting command 0x30 (action 113) by packing four values into a
 * dataLength-byte array; every reply is accepted as it is.
 */
package cn.torromex.appscomm.pedometer.comm.bluetooth.params;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 个人信息 (0x30): gender, age, height in cm, and weight in tenths of a kg on two bytes.
 */
public class IntParamsCommand extends Command {

	public IntParamsCommand( BluetoothCallback bluetoothCallback , int dataLength , int gender , int age , int height , int weight ){
		super( bluetoothCallback , (byte) 0x30 , (byte) 113 );
		// dataLength must be at least 5 because bytes 0 to 4 are written below. A smaller value
		// throws ArrayIndexOutOfBoundsException, and any bytes past 4 stay zero.
		byte[] arrayCommandData = new byte[dataLength];
		arrayCommandData[0] = (byte) gender;
		arrayCommandData[1] = (byte) age;
		// The cast keeps only the low 8 bits, so a height of 300 is sent as 44.
		arrayCommandData[2] = (byte) height;
		// Weight takes bytes 3 and 4, in the byte order that MiscUtils.intToBytes produces.
		System.arraycopy( MiscUtils.intToBytes( weight , 2 ) , 0 , arrayCommandData , 3 , 2 );
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		return 0;
	}

}
