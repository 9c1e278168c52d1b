package cn.torromex.appscomm.pedometer.device;

/**
 * 蓝牙命令回调: the argument is the Command that finished.
 */
public interface BluetoothCallback {

	/**
	 * The argument is typed Object, so receivers cast it back before use.
	 */
	public void onBluetoothSuccessCallBack(Object command);

	public void onBluetoothFailedCallBack(Object command);
}
