package cn.torromex.appscomm.pedometer.command;

import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.bluetooth.DeviceStatus;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求多条记录的命令: the watch answers with one 0x80 frame per record, each starting with the
 * record id (2 bytes, 1 to total). Index 0 asks for all records, any other index for that record
 * only. The received ids are listed in DeviceStatus.dataCache and kept per command type, since
 * the sync clears DeviceStatus.dataCache whenever one type is saved.
 */
public abstract class RecordRequestCommand extends Command {

	/** Ids received per command type **/
	private static final Map<Byte, List<Integer>> receivedIds = new HashMap<Byte, List<Integer>>();

	private final int index;
	private final int total;
	/**
	 * The first reply of a full request (index 0) resets the stored ids and the records, then sets
	 * this.
	 */
	private boolean started = false;

	protected RecordRequestCommand( BluetoothCallback bluetoothCallback , byte cmdType , int dataLength , int index , int total ){
		super( bluetoothCallback , cmdType , (byte) 112 );
		this.index = index;
		this.total = total;
		super.setParam( MiscUtils.intToBytes( dataLength , 2 ) );
		super.setData( MiscUtils.intToBytes( index , dataLength ) );
	}

	/** Setting form of a command that also asks for records: the watch answers with a result **/
	protected RecordRequestCommand( BluetoothCallback bluetoothCallback , byte cmdType ){
		super( bluetoothCallback , cmdType , (byte) 113 );
		this.index = 0;
		this.total = 0;
	}

	/**
	 * Stores one record.
	 *
	 * @return false if the record is malformed
	 */
	protected abstract boolean parseRecord( int id , int replyRealDataLength , byte[] replyRealData );

	/** Empties the list the records go to **/
	protected abstract void clearRecords();

	/**
	 * Remembers the total for the requests of lost records.
	 *
	 * @return false if lost records can't be asked for one by one (BluetoothUtil.resendRemaining)
	 */
	protected abstract boolean requestLost( int total );

	@Override
	public int parseReply(int replyRealDataLength, byte[] replyRealData) {
		List<Integer> received;
		synchronized( receivedIds ){
			received = receivedIds.get( getCmdType() );
			// A new request for all records starts from empty lists.
			if( received == null || ( index == 0 && !started ) ){
				received = new ArrayList<Integer>();
				receivedIds.put( getCmdType() , received );
			}
		}
		// This runs before the length check, so even a malformed first reply empties the records.
		if( index == 0 && !started ){
			started = true;
			DeviceStatus.lostPacketIndexes.clear();
			clearRecords();
		}
		if( replyRealDataLength < 2 ){
			return -1;
		}
		int id = (int) MiscUtils.bytesToLong( replyRealData , 0 , 1 );
		// A repeated id is counted once and not stored again.
		if( !received.contains( id ) ){
			if( !parseRecord( id , replyRealDataLength , replyRealData ) ){
				return -1;
			}
			received.add( id );
			DeviceStatus.dataCache.add( id );
		}
		LogUtil.info(super.logTag, "收到第" + id + "条,共" + received.size() + "/" + total + "条");
		// A total of 0 or less returns 0 on the first valid reply.
		if( received.size() >= total ){
			return 0;
		}
		// Still waiting for the records of a full request until the last one has come.
		if( index == 0 && id < total ){
			return 3;
		}
		// Records are missing: they are asked for one at a time.
		int lost = 1;
		while( received.contains( lost ) ){
			lost++;
		}
		if( !requestLost( total ) ){
			LogUtil.info(super.logTag, "数据不完整,重新获取全部数据");
			// For a full request, clearing started makes the next reply reset the lists again.
			started = false;
			return 5;
		}
		DeviceStatus.lostPacketIndexes.clear();
		DeviceStatus.lostPacketIndexes.add( lost );
		// Only one lost id is asked for at a time.
		return 4;
	}
}
