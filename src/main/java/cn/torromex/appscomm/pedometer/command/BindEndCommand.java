/*
 * Builds the bind end setting command 0x94 (action 113), with the value on dataLength bytes and
 * that length on two bytes as the param. parseReply reads nothing and returns 0 for any reply.
 */
package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 绑定结束 (0x94): the watch answers with a result.
 */
public class BindEndCommand extends Command {

	public BindEndCommand( BluetoothCallback bluetoothCallback , int dataLength , int value ){
		super( bluetoothCallback , (byte) 0x94 , (byte) 113 );
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		// The value is encoded on exactly dataLength bytes by MiscUtils.intToBytes, matching the
		// length sent in the param.
		super.setData( MiscUtils.intToBytes( value , dataLength ) );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		return 0;
	}

}
