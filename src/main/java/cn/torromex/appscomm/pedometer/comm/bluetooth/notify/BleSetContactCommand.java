package cn.torromex.appscomm.pedometer.comm.bluetooth.notify;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 通讯录开关 (0x95): 1 lets the watch take the contacts push, 0 stops it. The watch answers
 * with a result.
 */
public class BleSetContactCommand extends Command {

	public BleSetContactCommand( BluetoothCallback bluetoothCallback , int dataLength , byte enabled ){
		super( bluetoothCallback , (byte) 0x95 , (byte) 113 );
		// The data is always this single byte, while the length parameter is sent as given.
		byte[] arrayCommandData = { enabled };
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		// The reply carries nothing to store, so 0 accepts any reply.
		return 0;
	}

}
