/*
 * Base class for device commands, framed as header 0x6F, type, subtype, two parameter bytes, data
 * and trailer 0x8F. The constructor picks mode 0 or 1, and send passes that mode with the built
 * frame to the service. Subclasses supply reply parsing through parseReply.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

/**
 * 命令基类
 */
public abstract class Command {

	private byte header = (byte) 0x6F;
	/** 命令类型 **/
	private byte cmdType;
	/** 子类型: 具体命令 **/
	private byte subType;
	/**
	 * Only the first two bytes are copied into the frame, so any param set later needs at least
	 * two bytes.
	 */
	private byte[] param = new byte[2];
	/**
	 * Left null by the mode-0 constructor; it must be set through setData before send or getPacket
	 * builds a frame.
	 */
	private byte[] data;
	private byte trailer = (byte) 0x8F;
	
	private byte[] buffer;
	
	/** 发送模式 **/
	protected int mode;
	
	private BluetoothCallback sender;
	
	/** 模式 0 **/
	public Command(BluetoothCallback sender, byte cmdType, byte subType) {
		this.sender = sender;
		this.cmdType = cmdType;
		this.subType = subType;
		this.mode = 0;
	}
	
	/** 模式 1 **/
	public Command(BluetoothCallback sender, byte cmdType, byte subType, 
			byte[] param, byte[] data) {
		this.sender = sender;
		this.cmdType = cmdType;
		this.subType = subType;
		this.param = param;
		this.data = data;
		this.mode = 1;
	}

	/**
	 * With a null service nothing is built or written.
	 */
	public void send(BluetoothLeServiceNew service) {
		if(service!=null){
			buildPacket();
			LogUtil.warn(logTag, "发送的命令 : " + MiscUtils.bytesToHexSpaced(buffer));
			service.writeCommand(buffer, mode);
		}
	}
	
	/** 组装指令包: 头 + 类型 + 子类型 + 参数 + 数据 + 尾 **/
	private void buildPacket() {
		// Example: 3 data bytes give a 9-byte frame, with header, type and subtype at 0 to 2,
		// param at 3 to 4, data at 5 to 7 and the trailer at 8.
		int len = data.length + 6;
		buffer = new byte[len];
		
		buffer[0] = header;
		buffer[1] = cmdType;
		buffer[2] = subType;
		buffer[len - 1] = trailer;
		
		System.arraycopy(param, 0, buffer, 3, 2); //拷贝参数
		System.arraycopy(data, 0, buffer, 5, data.length); //数据部分
	}
	
	/** 得到指令包 **/
	public byte[] getPacket() {
		buildPacket();
		// The frame is at least 6 bytes long, so this returns the buffer rather than null.
		return buffer.length > 0 ? buffer : null;
	}

	/** 解析命令返回状态 **/
	public int parseResult(byte result) {
		// Result bytes other than 0, 1 and 2 yield -1.
		int feedback = -1;
		switch (result) {
		case (byte) 0x00:
			feedback = 0;
			LogUtil.infoClass(logTag, "修改返回 : 上一条命令执行成功!!!");
			break;

		case (byte) 0x01:
			feedback = 1;
			LogUtil.infoClass(logTag, "修改返回 : 上一条命令执行失败!!!");
			break;
			
		case (byte) 0x02:
			feedback = 2;
			LogUtil.infoClass(logTag, "修改返回 : 上一条命令出错:协议解析错误!!!");
			break;
			
		default:
			break;
		}
		return feedback;
	}

	/**
	 * the method for parsing reply command
	 * 
	 * @param cmdType cmd type
	 * @param packet packet content
	 * @return parse result
	 */
	public abstract int parseReply(int cmdType, byte[] packet);

	public byte getCmdType() {
		return cmdType;
	}

	public byte getSubType() {
		return subType;
	}
	
	public void setParam(byte[] param) {
		this.param = param;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public BluetoothCallback getSender() {
		return sender;
	}
	
	public final Class logTag = BluetoothUtil.class;
}
