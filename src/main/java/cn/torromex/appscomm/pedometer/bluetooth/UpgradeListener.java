/*
 * Receives firmware upgrade events: a maximum, progress values and a final success flag.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

/**
 * 升级监听接口
 */
public interface UpgradeListener {

	public void curUpgradeMax(int max);
	
	public void curUpgradeProgress(int progress);
	
	public void upgradeResult(boolean isSuccess);
}
