/*
 * Builds the switch command 0x90 in two forms and reads the query reply into the shared static
 * push flags of DeviceStatus. The first constructor is the query form (action 112) and sends one
 * value on dataLength bytes. The second is the setting form (action 113) and sends three fixed
 * bytes. parseReply is the only code here that writes those flags.
 */
package cn.torromex.appscomm.pedometer.comm.bluetooth.notify;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 开关 (0x90). The setting form sends 1, the switch id and 1 (on) or 0 (off). The query answers
 * one byte per switch id: 0 call, 2 sleep, 3 missed call, 4 SMS, 5 e-mail, 6 social, 7 calendar,
 * 8 anti-lost.
 */
public class BleSetSwitchCommand extends Command {

	public BleSetSwitchCommand( BluetoothCallback bluetoothCallback , int dataLength , int value ){
		super( bluetoothCallback , (byte) 0x90 , (byte) 112 );
		// The param carries the data length on two bytes, so dataLength must equal the length of
		// the data built on the next line.
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( MiscUtils.intToBytes( value , dataLength ) );
	}

	/**
	 * dataLength only goes into the param, while the data is always exactly three bytes, so
	 * callers pass 3 for the two to agree.
	 */
	public BleSetSwitchCommand( BluetoothCallback bluetoothCallback , int dataLength , byte first , byte switchId , byte enabled ){
		super( bluetoothCallback , (byte) 0x90 , (byte) 113 );
		byte[] arrayCommandData = { first , switchId , enabled };
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( arrayCommandData );
	}

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		int result = 0;
		// A reply shorter than 9 bytes changes no flag and returns -1. Indexes 1 and 2 are not
		// read here.
		if( replyRealDataLength >= 9 ){
			// Only a byte of exactly 1 counts as on; any other value turns the flag off.
			DeviceStatus.pushCall = replyRealData[0] == 1;
			DeviceStatus.pushMiscall = replyRealData[3] == 1;
			DeviceStatus.pushSms = replyRealData[4] == 1;
			DeviceStatus.pushEmail = replyRealData[5] == 1;
			DeviceStatus.pushSocial = replyRealData[6] == 1;
			DeviceStatus.pushCalendar = replyRealData[7] == 1;
			DeviceStatus.pushAnti = replyRealData[8] == 1;
		} else {
			result = -1;
		}
		return result;
	}

}
