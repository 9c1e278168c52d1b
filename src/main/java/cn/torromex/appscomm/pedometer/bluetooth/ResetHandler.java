/*
 * Handler that clears OtherFunction's needsRefresh flag for every message, since what value 1 and
 * the default case do the same thing.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.os.Handler;
import android.os.Message;

class ResetHandler extends Handler {

	final OtherFunction owner;

	ResetHandler(OtherFunction otherFunction) {
		this.owner = otherFunction;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			owner.needsRefresh = false;
			break;

		default:
			owner.needsRefresh = false;
			break;
		}
	}
}
