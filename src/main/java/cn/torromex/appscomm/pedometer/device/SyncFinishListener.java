package cn.torromex.appscomm.pedometer.device;

/**
 * 同步完成监听: may be called off the UI thread.
 */
public interface SyncFinishListener {

	/**
	 * Handlers that touch views must post to the UI thread first.
	 */
	public void syncFinish(boolean success);
}
