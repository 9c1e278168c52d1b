/*
 * Sends either the 0x92 reminder query or a reminder setting. The query form passes its index and
 * total to RecordRequestCommand and supplies the hooks that clear and fill
 * DeviceStatus.reminderList and keep the expected count.
 */
package cn.torromex.appscomm.pedometer.comm.bluetooth.notify;

import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.command.RecordRequestCommand;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.nio.charset.Charset;

/**
 * 提醒 (0x92). The query answers one record per reminder: id (2), type, hour, minute, cycle,
 * switch, content (UTF-8). The setting form adds (op 0), modifies (op 1, old then new values) or
 * deletes (op 2) a reminder.
 */
public class BleSetNotificationCommand extends RecordRequestCommand {

	public BleSetNotificationCommand( BluetoothCallback bluetoothCallback , int dataLength , int index , int total ){
		super( bluetoothCallback , (byte) 0x92 , dataLength , index , total );
	}

	public BleSetNotificationCommand( BluetoothCallback bluetoothCallback , int dataLength , byte op ,
			byte type , byte hour , byte minute , byte cycle , byte enabled , byte[] content ,
			byte newType , byte newHour , byte newMinute , byte newCycle , byte newEnabled ){
		// dataLength must cover the header, which is 6 bytes for op 0 or 2 and 11 for op 1, plus
		// content.length, or the array writes throw; e.g. op 0 with 5 content bytes needs 11.
		super( bluetoothCallback , (byte) 0x92 );
		byte[] arrayCommandData = new byte[dataLength];
		arrayCommandData[0] = op;
		arrayCommandData[1] = type;
		arrayCommandData[2] = hour;
		arrayCommandData[3] = minute;
		arrayCommandData[4] = cycle;
		arrayCommandData[5] = enabled;
		int contentStart = 6;
		// A modification carries the new values behind the old ones.
		if( op == 0x01 ){
			arrayCommandData[6] = newType;
			arrayCommandData[7] = newHour;
			arrayCommandData[8] = newMinute;
			arrayCommandData[9] = newCycle;
			arrayCommandData[10] = newEnabled;
			contentStart = 11;
		}
		// With null content only the header is sent, and every byte up to dataLength stays 0.
		if( content != null ){
			System.arraycopy( content , 0 , arrayCommandData , contentStart , content.length );
		}
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( arrayCommandData );
	}

	@Override
	protected boolean parseRecord( int id , int replyRealDataLength , byte[] replyRealData ){
		// Content starts at byte 7, so a record of exactly 7 bytes still adds a reminder, with
		// empty content.
		if( replyRealDataLength < 7 ){
			return false;
		}
		String content = new String( replyRealData , 7 , replyRealDataLength - 7 , Charset.forName( "UTF-8" ) );
		// Bytes 2 to 5 are read unsigned, and only a switch byte of exactly 1 counts as on.
		DeviceStatus.reminderList.add( new ReminderData( replyRealData[2] & 0xFF , replyRealData[3] & 0xFF ,
				replyRealData[4] & 0xFF , replyRealData[5] & 0xFF , replyRealData[6] == 1 , content ) );
		return true;
	}

	@Override
	protected void clearRecords(){
		// parseRecord only appends to this shared list, so clearing it here drops the reminders of
		// an earlier query.
		DeviceStatus.reminderList.clear();
	}

	@Override
	protected boolean requestLost( int total ){
		// The total is kept so the resend of lost records knows the expected count, and the result
		// is true in every case.
		DeviceStatus.notificationPacketTotal = total;
		return true;
	}
}
