/*
 * Shutter callback held by CameraManager that only logs when the shutter fires; it stores its
 * owner but never uses it.
 */
package cn.torromex.appscomm.pedometer.camera;

import android.hardware.Camera;

import cn.torromex.appscomm.pedometer.util.LogUtil;

class ShutterCallbackImpl implements Camera.ShutterCallback {

	final CameraManager owner;
	ShutterCallbackImpl(CameraManager owner) {
		this.owner=owner;
	}

	@Override
	public void onShutter() {
		LogUtil.infoClass(CameraManager.TAG, "myShutterCallback:onShutter...");
	}
}
