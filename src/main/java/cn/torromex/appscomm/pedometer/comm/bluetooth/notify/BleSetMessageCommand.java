/*
 * Builds the 0x96 switch request, whose reply carries nothing to parse.
 */
package cn.torromex.appscomm.pedometer.comm.bluetooth.notify;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 消息提醒开关 (0x96): 0 turns the message alerts off. The watch answers with a result.
 */
public class BleSetMessageCommand extends Command {

	/**
	 * value is written in dataLength bytes, and that length is also sent as the two-byte param.
	 */
	public BleSetMessageCommand( BluetoothCallback bluetoothCallback , int dataLength , int value ){
		super( bluetoothCallback , (byte) 0x96 , (byte) 113 );
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( MiscUtils.intToBytes( value , dataLength ) );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		// The reply holds no data to store, so the result is 0 in every case.
		return 0;
	}

}
