package cn.torromex.appscomm.pedometer.bluetooth;

/**
 * 蓝牙协议常量
 */
public class BleConstants {

	/** A result frame is always 8 bytes: 6F 01 81 02 00 cmd status 8F **/
	public static final int RESULT_PACKET_LENGTH = 8;

	/** 歌名最大字节数 (a 0xD0 frame holds the state byte plus the name, at most 140 bytes) **/
	public static final int MAX_SONG_NAME_BYTES = 100;

	/** 来电/短信姓名最大字节数 **/
	public static final int MAX_NAME_LENGTH = 30;

	/** 短信内容最大字节数 **/
	public static final int MAX_CONTENT_LENGTH = 120;

	/** 0x72 types: missed calls, unread SMS, screen mode **/
	public static final byte MISSED_CALL_NOTIFICATION = 0x01;
	/**
	 * The three 0x72 type bytes stay below 0x80, so they compare the same as signed bytes and as
	 * unsigned wire values.
	 */
	public static final byte SMS_NOTIFICATION = 0x02;
	public static final byte TWO_BYTE_SCREEN = 0x03;
}
